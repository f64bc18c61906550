/*
 * Shows the result popup after a level is won, on top of the play screen it is given. buildContent
 * reads the level and score from that screen and saves the previous best, stars, coins, the reset
 * fail count and the next level's unlock flag to preferences. It then submits the results through
 * the game object and lays out the banner, labels, buttons and leaderboard. After activate, act
 * counts the score label up each frame; at the end it reveals the stars, may add a new-high-score
 * badge, and two seconds later opens at most one of a rate prompt, the help panel or a share
 * dialog. coinCount, coinLabel and coinIcon are shared by every path that pays coins, and each
 * payment lands through flyCoin.
 */
package app.dialog;

import app.arcade.PlayScreen;
import app.board.effects.AnimatedSprite;
import app.graphics.ActionEffects;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.level.LevelLoader;
import app.level.Settings;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.FriendsLeaderboard;
import app.ui.widget.ImageActor;
import app.ui.widget.RegionImage;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class WinDialog extends PopupDialog implements BoardListener.Selectable {
    private FittingLabel scoreLabel;
    private FittingLabel coinLabel;
    private ImageActor coinIcon;
    /**
     * Stays non-null until the share reward is paid once, then is removed and set to null, so
     * later share taps pay nothing.
     */
    private ImageActor coinTag;
    /**
     * Score drawn on scoreLabel; act moves it from 0 up to finalScore.
     */
    private int shownScore;
    private int finalScore;
    private int starCount;
    /**
     * The best score read before this win is saved, so finalScore > bestScore means the old record
     * was beaten.
     */
    private int bestScore;
    private FriendsLeaderboard leaderboard;
    private DialogState countState;
    private int categoryId;
    private boolean newRecord = false;
    /**
     * Coin count shown on coinLabel. Preferences get the star coins at once in buildContent, while
     * this field catches up one coin per star as each star lands.
     */
    private int coinCount;
    /**
     * Built only for level 1; shown by act's delayed step unless a touch has already cleared it.
     */
    private Group helpPanel;
    private ButtonWidget shareButton;

    private LevelLoader levelData;
    private PlayScreen screen;

    public WinDialog(PlayScreen playScreen) {
        // Only sound and logging happen here; the layout is built later in buildContent, which
        // needs the screen stored on the next line.
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.WinDialog);
        ScreenManager.getInstance().getGame().logDialogView("WinDlg");
        screen = playScreen;
    }

    /**
     * Must run after bestScore is loaded, because the best label copies it once as text; the
     * current label starts at "0" for act to count up.
     */
    private void addScoreLabels() {
        Actor label = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("txt_best_score"));
        label.setPosition(180, 508);
        content.addActor(label);

        FittingLabel bestLabel = new FittingLabel("" + bestScore, FontManager.getInstance().getFont("win_score"));
        bestLabel.setWidth(640);
        bestLabel.setAlignment(Align.center);
        bestLabel.setPosition(0, 470);
        content.addActor(bestLabel);

        label = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("txt_current_score"));
        label.setPosition(149, 397);
        content.addActor(label);

        scoreLabel = new FittingLabel("0", FontManager.getInstance().getFont("win_score"));
        scoreLabel.setWidth(640);
        scoreLabel.setAlignment(Align.center);
        scoreLabel.setPosition(0, 362);
        content.addActor(scoreLabel);
    }

    private void showRateDialog() {
        RateDialog rateDialog = new RateDialog();
        addActor(rateDialog);
    }

    @Override
    protected void activate() {
        // The count-up in act(float) runs only while countState is IncreasePoint.
        countState = DialogState.IncreasePoint;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        levelData = screen.getLevel();
        // categoryId holds the category id, while levelData.levelId is the level number. Preference
        // keys join both: category 2, level 5 gives "2_Score5".
        categoryId = LevelLoader.LevelCategory.indexOf(levelData.category);

        // The layout uses a 960-unit-high design; two thirds of the spare height goes below it,
        // e.g. height 1140 gives y = 120.
        content.setPosition(0, (screen.getHeight() - 960) * 2f / 3);

        Actor banner = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("congra_bg"));
        banner.setPosition(0, 960 - 339);
        content.addActor(banner);

        // Top of the screen minus 10, in content coordinates, keeping the coin widgets pinned near
        // the top whatever the offset: height 1140 with content y 120 gives 1010.
        float ypos = screen.getHeight() - 10 - content.getY();
        coinCount = SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Coin", 0);
        Actor coinBg = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("coin_bg"));
        coinBg.setPosition(15, ypos - 60);
        content.addActor(coinBg);

        coinIcon = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("coin"));
        coinIcon.setPosition(5, ypos - 67);
        content.addActor(coinIcon);

        BitmapFont font = FontManager.getInstance().getFont("play_target");
        coinLabel = new FittingLabel("" + coinCount, font);
        coinLabel.setPosition(95, ypos - 41);
        content.addActor(coinLabel);

        AnimatedSprite animatedSprite = new AnimatedSprite(TextureCache.crabAtlas.createSprites("crab_win"), 0.08f);
        animatedSprite.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        // Centres the crab horizontally in the 640-wide layout.
        animatedSprite.setPosition((640 - animatedSprite.getWidth()) / 2, 785);
        content.addActor(animatedSprite);

        Actor actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("dialog_bg"));
        actor.setPosition(42, 281);
        content.addActor(actor);

        actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("dialog_star_bg"));
        actor.setPosition(47, 679);
        actor.setSize(541, 118);
        content.addActor(actor);

        FittingLabel label = new FittingLabel("Level " + levelData.levelId, FontManager.getInstance().getFont("win_level"));
        label.setWidth(640);
        label.setAlignment(Align.center);
        label.setPosition(0, 730);
        label.fitText();
        content.addActor(label);

        bestScore = 0;

        finalScore = screen.getScore();

        // Read before the write below, so bestScore keeps the old record; a new record is written
        // and flushed at once.
        bestScore = SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Score" + levelData.levelId, 0);
        if (finalScore > bestScore) {
            SweetWonderlandGame.getPreferences().putInt(categoryId + "_Score" + levelData.levelId, finalScore);
            SweetWonderlandGame.getPreferences().flush();
        }

        // Every win earns at least one star. With star2 = 1000 and star3 = 2000, a score of 1500
        // gives 2 stars and 2000 gives 3.
        if (finalScore >= levelData.star3) {
            starCount = 3;
        } else if (finalScore >= levelData.star2) {
            starCount = 2;
        } else {
            starCount = 1;
        }

        // A new record needs three stars, an earlier saved best above 0, a score above it and a
        // score more than 9% above star3: with star3 = 2000 the score must exceed 2180.
        if (starCount >= 3 && bestScore > 0 && finalScore > bestScore && finalScore > levelData.star3 * 1.09) {
            newRecord = true;
        }

        // Stars are paid as coins here, one per star; the visible count reaches this total only as
        // each active star's coin lands.
        SweetWonderlandGame.getPreferences().putInt(categoryId + "_Coin", coinCount + starCount);

        boolean isNewLevel = false;
        // The failures counted for this level are reported with the win, then reset to 0 for the
        // next attempt.
        int failCount = SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Fail" + levelData.levelId, 0);
        SweetWonderlandGame.getPreferences().putInt(categoryId + "_Fail" + levelData.levelId, 0);
        ScreenManager.getInstance().getGame().submitWinLevel(levelData.levelId, screen.getMoveCount(), finalScore, failCount, categoryId);

        // isNewLevel is true only when this win sets the next level's Active flag, not when the
        // level is replayed after that.
        if (!SweetWonderlandGame.getPreferences().getBoolean(categoryId + "_Active" + (levelData.levelId + 1))) {
            SweetWonderlandGame.getPreferences().putBoolean(categoryId + "_Active" + (levelData.levelId + 1), true);
            isNewLevel = true;
        }

        // Only a better result is kept, so replaying for fewer stars never lowers the saved count.
        if (SweetWonderlandGame.getPreferences().getInt(categoryId + "_Star" + levelData.levelId) < starCount) {
            SweetWonderlandGame.getPreferences().putInt(categoryId + "_Star" + levelData.levelId, starCount);
        }

        // Unlike the starCount field (this level's stars), totalStars sums levels 1 to 200 of
        // this category only.
        int totalStars = 0;
        // Levels with no saved entry add 0.
        for (int i = 1; i <= 200; i++) {
            totalStars += SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Star" + i, 0);
        }
        ScreenManager.getInstance().getGame().submitStarScore(totalStars, categoryId);
        // Score submissions that take this dialog as callback target happen only when logged in;
        // the leaderboard callback below submits again.
        if (ScreenManager.getInstance().getGame().isLoggedIn()) {
            ScreenManager.getInstance().getGame().submitLevelScore(finalScore, levelData.levelId, isNewLevel, this.starCount, categoryId, this);
            if (Settings.isTripleType(categoryId)) {
                // The flag passed here is true when the level two past this one is not yet active.
                ScreenManager.getInstance().getGame().submitLevelScore(finalScore, levelData.levelId, !SweetWonderlandGame.getPreferences().isLevelActive(categoryId, levelData.levelId + 1 + 1), this.starCount, categoryId, this);
            } else {
                ScreenManager.getInstance().getGame().submitScore(finalScore, categoryId, this);
            }
        }
        ScreenManager.getInstance().getGame().unlockTripAchievement(levelData.levelId, categoryId);
        // Only three-star wins report a collected star.
        if (this.starCount >= 3) {
            ScreenManager.getInstance().getGame().onStarCollected();
        }
        SweetWonderlandGame.getPreferences().flush();

        addScoreLabels();

        ButtonWidget button = new ButtonWidget(TextureCache.getAllAtlas().findRegion("btn_home"));
        button.setPosition(111, 239);
        content.addActor(button);

        // The click only starts slideOut; closing, logging and the switch to the main screen are
        // in the run action handed to it.
        button.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        ScreenManager.getInstance().getGame().logClick("WinDlg", levelData.category + "_Home");
                        ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
                    }
                }));
            }
        }));

        button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_retry"));
        button.setPosition(223, 239);
        content.addActor(button);
        button.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        ScreenManager.getInstance().getGame().logClick("WinDlg", levelData.category + "_Retry");
                        // Retry restarts the level on the same play screen, then asks for an
                        // interstitial for this category's index.
                        screen.startLevel();
                        ScreenManager.getInstance().getGame().showInterstitial(LevelLoader.LevelCategory.indexOf(levelData.category));
                    }
                }));
            }
        }));

        shareButton = new ButtonWidget(TextureCache.getAllAtlas().findRegion("btn_share"));
        shareButton.setPosition(335, 239);
        content.addActor(shareButton);
        shareButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Categories 0 and 1 share a high score; the others share the level result, with
                // the star count passed for both star arguments.
                if (categoryId == 0 || categoryId == 1)
                    ScreenManager.getInstance().getGame().shareHighScore(finalScore, categoryId);
                else ScreenManager.getInstance().getGame().shareWinLevel(levelData.levelId, finalScore, WinDialog.this.starCount, WinDialog.this.starCount);
                // sharing pays one coin while the coin tag is still shown
                if (coinTag != null) {
                    SweetWonderlandGame.getPreferences().putInt(categoryId + "_Coin", SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Coin", 0) + 1);
                    SweetWonderlandGame.getPreferences().flush();
                    coinCount++;
                    // The coin starts 20 units left and below the tag and flies to the coin icon,
                    // where flyCoin refreshes the label.
                    flyCoin(coinTag.getX() - 20, coinTag.getY() - 20);
                    coinTag.remove();
                    coinTag = null;
                }
                ScreenManager.getInstance().getGame().logClick("WinDlg", levelData.category + "_SharedFB");
            }
        }));

        coinTag = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("tag_coin"));
        // The tag sits over the share button's top-right area, 71 units right and 11 below its
        // origin.
        coinTag.setPosition(shareButton.getX() + 71, shareButton.getY() - 11);
        content.addActor(coinTag);

        // The panel is only built here; act adds it to content after its two-second delay.
        if (levelData.levelId == 1) {
            ArrayList<String> help = new ArrayList<String>();
            help.add(LanguageManager.getInstance().translate("help_share"));
            addHelpPanel(200, shareButton.getY() + 350, help);
        }

        button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_next"));
        button.setPosition(447, 239);
        content.addActor(button);

        button.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        // Saves the next level as this category's current level and sets
                        // IsNextLevel, flushing before the level screen is shown so the screen can
                        // read them.
                        SweetWonderlandGame.getPreferences().putInt(LevelLoader.LevelCategory.indexOf(levelData.category) + "_CurrentLevel", levelData.levelId + 1);
                        SweetWonderlandGame.getPreferences().putBoolean("IsNextLevel", true);
                        SweetWonderlandGame.getPreferences().flush();
                        ScreenManager.getInstance().getGame().logClick("WinDlg", levelData.category + "_NextLevel");
                        ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.LEVEL);
                    }
                }));
            }
        }));

        leaderboard = new FriendsLeaderboard(categoryId, levelData.levelId);
        // Needs the dialog to be on a stage already. The x shifts left by half the stage's extra
        // width: a 720-wide stage gives -40.
        leaderboard.setPosition(-(getStage().getWidth() - 640) / 2, 72);
        leaderboard.setSize(640, 162);
        content.addActor(leaderboard);

        // When population completes, the login bonus is paid once across all categories but
        // credited to this category's coins, then the score is submitted again.
        leaderboard.populate(true, new BoardListener.Animatable() {
            @Override
            public void onComplete() {
                // one-time bonus of 20 coins for the first login
                if (!SweetWonderlandGame.getPreferences().getBooleanOr("PlusFBLogin", false)) {
                    SweetWonderlandGame.getPreferences().putBoolean("PlusFBLogin", true);
                    SweetWonderlandGame.getPreferences().putInt(categoryId + "_Coin", SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Coin", 0) + 20);
                    SweetWonderlandGame.getPreferences().flush();
                    coinCount += 20;
                    // The callback may come after the dialog has been closed, so the coin only
                    // flies while it still has a parent; the saved coins are added either way.
                    if (hasParent()) flyCoin(430, 60);
                    ScreenManager.getInstance().getGame().logClick("WinDlg", "Login FB");
                }
                if (Settings.isTripleType(categoryId)) {
                    ScreenManager.getInstance().getGame().submitLevelScore(finalScore, levelData.levelId, false, WinDialog.this.starCount, categoryId, WinDialog.this);
                } else {
                    ScreenManager.getInstance().getGame().submitScore(finalScore, categoryId, WinDialog.this);
                }
            }
        });

        // Any touch in the dialog clears the help panel for good; if that happens before act's
        // delayed step, the panel is never shown.
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (helpPanel != null) {
                    helpPanel.remove();
                    helpPanel = null;
                }
                return true;
            }
        });
    }

    @Override
    protected void onDismissed() {
        // Dismissing the dialog returns to the main screen when a play screen was given.
        if (this.screen != null) ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
    }

    /**
     * The star starts transparent at 4x scale. After the delay it fades in over 0.1 s and shrinks
     * to normal over 0.5 s, then plays a sound and pays one coin through flyCoin.
     */
    private void addStarActive(final float x, final float y, float delay, float angle) {
        final Actor star = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("win_star_active"));
        star.setOrigin(star.getWidth() / 2, star.getHeight() / 2);
        star.rotateBy(angle);
        star.setPosition(x, y);
        star.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        star.setScale(4, 4);

        // The burst is added before the star so it draws behind it. Its start offset of delay +
        // 0.5 s brings it in near the end of the star's 0.6 s entrance.
        AnimatedSprite animatedSprite = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("star_bg"), 0.07f, 1);
        animatedSprite.setOrigin(animatedSprite.getWidth() / 2, animatedSprite.getHeight() / 2);
        animatedSprite.setPosition((star.getWidth() - animatedSprite.getWidth()) / 2 + x, (star.getHeight() - animatedSprite.getHeight()) / 2 + y);
        animatedSprite.setStartOffset(delay + 0.5f);
        content.addActor(animatedSprite);
        content.addActor(star);

        star.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1.0f, 0.1f),
                Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetBackplane);
                        coinCount++;
                        flyCoin(x + 20, y + 20);
                    }
                })
        ));
    }

    /**
     * Arguments are angle then delay, the reverse of addStarActive; the grey star only fades in
     * over 0.2 s and pays nothing.
     */
    private void addStarGrey(final float x, final float y, float angle, float delay) {
        final Actor star = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("win_star_grey"));
        star.setOrigin(star.getWidth() / 2, star.getHeight() / 2);
        star.rotateBy(angle);
        star.setPosition(x, y);
        star.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        content.addActor(star);
        star.addAction(Actions.sequence(Actions.delay(delay), Actions.alpha(1.0f, 0.2f)));
    }

    /**
     * The coin fades in over 0.1 s, moves to coinIcon over 0.5 s and fades out, then the label
     * shows coinCount as it is at landing. Coins still in flight are therefore already included
     * when an earlier one lands.
     */
    private void flyCoin(float x, float y) {
        ImageActor coin = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("coin"));
        coin.setPosition(x, y);
        coin.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        content.addActor(coin);
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetCoin);
        coin.addAction(Actions.sequence(
                Actions.alpha(1, 0.1f),
                Actions.moveTo(coinIcon.getX(), coinIcon.getY(), 0.5f),
                Actions.alpha(0, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        coin.remove();
                        coinLabel.setText("" + coinCount);
                    }
                })
        ));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (countState == DialogState.IncreasePoint) {
            // Each frame adds 10% of the remaining gap, at least 5: from 0 to 1000 it adds 100,
            // then 90, and so on. Near the end the minimum of 5 applies until the next step would
            // reach finalScore and it snaps; a score of 0 snaps on the first frame.
            int increase = (int) ((finalScore - shownScore) * 0.1);
            if (increase < 5) increase = 5;
            if (shownScore + increase < finalScore) {
                shownScore += increase;
            } else {
                shownScore = finalScore;
                // Leaving IncreasePoint makes the reveal below run only once.
                countState = DialogState.Active;

                // Category 1 never gets the badge. Because bestScore is the old record, a first
                // clear with no saved best shows it for any score above 0.
                if (categoryId != 1 && finalScore > bestScore) {
                    final Actor newScore = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("new_high_score"));
                    newScore.setPosition(471, 611);
                    newScore.setScale(4);
                    newScore.setColor(1.0f, 1.0f, 1.0f, 0.0f);
                    content.addActor(newScore);

                    // The badge waits 2.5 s, after the last star's 1.6 s delay, fades in and
                    // shrinks from 4x like the stars.
                    newScore.addAction(Actions.sequence(Actions.delay(2.5f), Actions.alpha(1.0f, 0.2f), Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetBackplane);
                        }
                    })));
                }

                // Slots are at delays 0, 0.8 and 1.6 s, tilted 10, 0 and -10 degrees. Since
                // starCount is 1 to 3, the first slot is always active and exactly starCount coins
                // fly.
                if (starCount >= 1) addStarActive(127, 559, 0, 10);
                if (starCount >= 2) addStarActive(261, 580, 0.8f, 0);
                else addStarGrey(261, 580, 0, 0.8f);
                if (starCount >= 3) addStarActive(390, 559, 1.6f, -10);
                else addStarGrey(390, 559, -10, 1.6f);
                // After 2 s only one of these opens, in this order: the rate prompt, at most three
                // times in total through ShowRateCount, then the help panel, then the share dialog
                // for a new record.
                addAction(Actions.sequence(Actions.delay(2), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (Settings.shouldShowPrompt() && SweetWonderlandGame.getPreferences().getIntOr("ShowRateCount", 0) < 3) {
                            SweetWonderlandGame.getPreferences().putInt("ShowRateCount", SweetWonderlandGame.getPreferences().getIntOr("ShowRateCount", 0) + 1);
                            SweetWonderlandGame.getPreferences().flush();
                            showRateDialog();
                        } else if (helpPanel != null) {
                            content.addActor(helpPanel);
                            // Keeps the share button and its coin tag above the newly added panel
                            // so the help points at a reachable button.
                            shareButton.toFront();
                            coinTag.toFront();
                        } else if (newRecord) {
                            showShareDialog(finalScore, starCount);
                        }
                    }
                })));
            }
            // Runs on every counting frame, including the final one that sets the exact score.
            scoreLabel.setText("" + shownScore);
        }
    }

    private void addHelpPanel(float posX, float posY, ArrayList<String> lines) {
        // The panel is built transparent and its fade-in is queued now, so the 0.2 s fade plays
        // once act adds it to content.
        this.helpPanel = ActionEffects.buildMissionPanel(posX, posY, lines);
        // Offsets the panel by half the stage's extra width, as with the leaderboard.
        helpPanel.setPosition(-(getStage().getWidth() - 640) / 2, 0);
        helpPanel.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        helpPanel.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.2f)));
    }

    private void showShareDialog(int score, int stars) {
        // Added as a child of this dialog, like RateDialog, so it draws above the win content.
        ShareDialog shareDialog = new ShareDialog(score, stars);
        addActor(shareDialog);
    }
}
