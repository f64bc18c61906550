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
    private ImageActor coinTag;
    private int shownScore;
    private int finalScore;
    private int starCount;
    private int bestScore;
    private FriendsLeaderboard levelStars;
    private DialogState state2;
    private int levelId;
    private boolean newRecord = false;
    private int coinCount;
    private Group helpPanel;
    private ButtonWidget shareButton;

    private LevelLoader levelData;
    private PlayScreen game;

    public WinDialog(PlayScreen playScreen) {
        // The sound and the "WinDlg" event fire as soon as the dialog is constructed, before any
        // content is built.
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.WinDialog);
        ScreenManager.getInstance().getGame().logEvent("WinDlg");
        game = playScreen;
    }

    private void addScoreLabels() {
        Actor label = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("txt_best_score"));
        label.d(180, 508);
        content.c(label);

        FittingLabel bestLabel = new FittingLabel("" + bestScore, FontManager.getInstance().getFont("win_score"));
        bestLabel.f(640);
        bestLabel.e(Align.center);
        bestLabel.d(0, 470);
        content.c(bestLabel);

        label = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("txt_current_score"));
        label.d(149, 397);
        content.c(label);

        scoreLabel = new FittingLabel("0", FontManager.getInstance().getFont("win_score"));
        scoreLabel.f(640);
        scoreLabel.e(Align.center);
        scoreLabel.d(0, 362);
        content.c(scoreLabel);
    }

    private void showRateDialog() {
        RateDialog rateDialog = new RateDialog();
        c(rateDialog);
    }

    @Override
    protected void activate() {
        // The count-up in a(float) runs only while state2 is IncreasePoint.
        state2 = DialogState.IncreasePoint;
    }

    @Override
    protected void buildContent() {
        super.buildContent();
        levelData = game.getLevel();
        // levelId holds the category id, while levelData.levelId is the level number. Preference
        // keys join both: category 2, level 5 gives "2_Score5".
        levelId = LevelLoader.LevelCategory.getCategoryId(levelData.category);

        content.d(0, (game.A() - 960) * 2f / 3);

        Actor bg1 = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("congra_bg"));
        bg1.d(0, 960 - 339);
        content.c(bg1);

        float ypos = game.A() - 10 - content.E();
        coinCount = SweetWonderlandGame.getPreferences().getIntOr(levelId + "_Coin", 0);
        Actor icon = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("coin_bg"));
        icon.d(15, ypos - 60);
        content.c(icon);

        coinIcon = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("coin"));
        coinIcon.d(5, ypos - 67);
        content.c(coinIcon);

        BitmapFont font = FontManager.getInstance().getFont("play_target");
        coinLabel = new FittingLabel("" + coinCount, font);
        coinLabel.d(95, ypos - 41);
        content.c(coinLabel);

        AnimatedSprite animatedSprite = new AnimatedSprite(TextureCache.atlasD.getFrames("crab_win"), 0.08f);
        animatedSprite.a(Animation.PlayMode.LOOP_PINGPONG);
        animatedSprite.d((640 - animatedSprite.C()) / 2, 785);
        content.c(animatedSprite);

        Actor actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("dialog_bg"));
        actor.d(42, 281);
        content.c(actor);

        actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("dialog_star_bg"));
        actor.d(47, 679);
        actor.f(541, 118);
        content.c(actor);

        FittingLabel label = new FittingLabel("Level " + levelData.levelId, FontManager.getInstance().getFont("win_level"));
        label.f(640);
        label.e(Align.center);
        label.d(0, 730);
        label.V();
        content.c(label);

        bestScore = 0;

        finalScore = game.getScore();

        // bestScore is read before the new score is stored, so it keeps the previous best. The
        // comparisons here, at 158 and in the count-up all rely on that. Reading it after the
        // write would make finalScore > bestScore never true.
        bestScore = SweetWonderlandGame.getPreferences().getIntOr(levelId + "_Score" + levelData.levelId, 0);
        if (finalScore > bestScore) {
            SweetWonderlandGame.getPreferences().putInt(levelId + "_Score" + levelData.levelId, finalScore);
            SweetWonderlandGame.getPreferences().flush();
        }

        // A win always gives at least one star. The thresholds are inclusive, so a score equal to
        // star2 gives two stars.
        if (finalScore >= levelData.star3) {
            starCount = 3;
        } else if (finalScore >= levelData.star2) {
            starCount = 2;
        } else {
            starCount = 1;
        }

        // newRecord needs three stars, an earlier non-zero best that this score beats, and a score
        // more than 9% above the three-star threshold. For example, with star3 = 10000 the score
        // must exceed 10900.
        if (starCount >= 3 && bestScore > 0 && finalScore > bestScore && finalScore > levelData.star3 * 1.09) {
            newRecord = true;
        }

        // Coins for the stars are credited here at once and persisted by the flush below. The star
        // animation later only raises the displayed count, one per active star, so display and
        // storage end equal.
        SweetWonderlandGame.getPreferences().putInt(levelId + "_Coin", coinCount + starCount);

        boolean isNewLevel = false;
        // The fail counter is read before it is reset to 0, so the logged value is the count of
        // failures before this win.
        int failCount = SweetWonderlandGame.getPreferences().getIntOr(levelId + "_Fail" + levelData.levelId, 0);
        SweetWonderlandGame.getPreferences().putInt(levelId + "_Fail" + levelData.levelId, 0);
        ScreenManager.getInstance().getGame().logLevelResult(levelData.levelId, game.getMoveCount(), finalScore, failCount, levelId);

        // This unlocks the next level. isNewLevel is true only on the first win that unlocks it.
        if (!SweetWonderlandGame.getPreferences().getBoolean(levelId + "_Active" + (levelData.levelId + 1))) {
            SweetWonderlandGame.getPreferences().putBoolean(levelId + "_Active" + (levelData.levelId + 1), true);
            isNewLevel = true;
        }

        // The stored star count for a level is only ever raised, never lowered by a weaker replay.
        if (SweetWonderlandGame.getPreferences().getInt(levelId + "_Star" + levelData.levelId) < starCount) {
            SweetWonderlandGame.getPreferences().putInt(levelId + "_Star" + levelData.levelId, starCount);
        }

        // This local shadows the starCount field. From here on the field is reached as
        // this.starCount. The sum covers levels 1 to 200 of this category only.
        int starCount = 0;
        for (int i = 1; i <= 200; i++) {
            starCount += SweetWonderlandGame.getPreferences().getIntOr(levelId + "_Star" + i, 0);
        }
        ScreenManager.getInstance().getGame().logStarTotal(starCount, levelId);
        if (ScreenManager.getInstance().getGame().isReady()) {
            ScreenManager.getInstance().getGame().logWinDetails(finalScore, levelData.levelId, isNewLevel, this.starCount, levelId, this);
            if (Settings.isTripleType(levelId)) {
                ScreenManager.getInstance().getGame().logWinDetails(finalScore, levelData.levelId, !SweetWonderlandGame.getPreferences().isLevelActive(levelId, levelData.levelId + 1 + 1), this.starCount, levelId, this);
            } else {
                ScreenManager.getInstance().getGame().logWinSimple(finalScore, levelId, this);
            }
        }
        ScreenManager.getInstance().getGame().logLevelEnd(levelData.levelId, levelId);
        if (this.starCount >= 3) {
            ScreenManager.getInstance().getGame().logThreeStars();
        }
        // One flush persists the coin, fail, unlock and star writes above.
        SweetWonderlandGame.getPreferences().flush();

        addScoreLabels();

        ButtonWidget button = new ButtonWidget(TextureCache.getAllAtlas().findRegion("btn_home"));
        button.d(111, 239);
        content.c(button);

        button.a(Actions.a(new Runnable() {
            @Override
            public void run() {
                a(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        ScreenManager.getInstance().getGame().logEvent("WinDlg", levelData.category + "_Home");
                        ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
                    }
                }));
            }
        }));

        button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_retry"));
        button.d(223, 239);
        content.c(button);
        button.a(Actions.a(new Runnable() {
            @Override
            public void run() {
                a(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        ScreenManager.getInstance().getGame().logEvent("WinDlg", levelData.category + "_Retry");
                        game.startLevel();
                        ScreenManager.getInstance().getGame().logEvent(LevelLoader.LevelCategory.getCategoryId(levelData.category));
                    }
                }));
            }
        }));

        shareButton = new ButtonWidget(TextureCache.getAllAtlas().findRegion("btn_share"));
        shareButton.d(335, 239);
        content.c(shareButton);
        shareButton.a(Actions.a(new Runnable() {
            @Override
            public void run() {
                if (levelId == 0 || levelId == 1)
                    ScreenManager.getInstance().getGame().logShareBasic(finalScore, levelId);
                else ScreenManager.getInstance().getGame().logShare(finalScore, levelId, levelData.levelId, WinDialog.this.starCount);
                // sharing pays one coin while the coin tag is still shown
                if (coinTag != null) {
                    SweetWonderlandGame.getPreferences().putInt(levelId + "_Coin", SweetWonderlandGame.getPreferences().getIntOr(levelId + "_Coin", 0) + 1);
                    SweetWonderlandGame.getPreferences().flush();
                    coinCount++;
                    flyCoin(coinTag.D() - 20, coinTag.E() - 20);
                    coinTag.K();
                    coinTag = null;
                }
                ScreenManager.getInstance().getGame().logEvent("WinDlg", levelData.category + "_SharedFB");
            }
        }));

        coinTag = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("tag_coin"));
        // The tag is placed relative to the share button, so the button must be positioned first.
        coinTag.d(shareButton.D() + 71, shareButton.E() - 11);
        content.c(coinTag);

        // The help panel is only built for level 1 here. It is added to the dialog after the score
        // count-up, unless a touch has cleared it first.
        if (levelData.levelId == 1) {
            ArrayList<String> help = new ArrayList<String>();
            help.add(LanguageManager.getInstance().translate("help_share"));
            addHelpPanel(200, shareButton.E() + 350, help);
        }

        button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_next"));
        button.d(447, 239);
        content.c(button);

        button.a(Actions.a(new Runnable() {
            @Override
            public void run() {
                a(Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        // The next level number is stored as this category's current level and
                        // flushed before the level screen is shown.
                        SweetWonderlandGame.getPreferences().putInt(LevelLoader.LevelCategory.getCategoryId(levelData.category) + "_CurrentLevel", levelData.levelId + 1);
                        SweetWonderlandGame.getPreferences().putBoolean("IsNextLevel", true);
                        SweetWonderlandGame.getPreferences().flush();
                        ScreenManager.getInstance().getGame().logEvent("WinDlg", levelData.category + "_NextLevel");
                        ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.LEVEL);
                    }
                }));
            }
        }));

        // After a login, the callback credits the one-time bonus and logs the win details again.
        levelStars = new FriendsLeaderboard(levelId, levelData.levelId);
        levelStars.d(-(z().F() - 640) / 2, 72);
        levelStars.f(640, 162);
        content.c(levelStars);

        levelStars.a(true, new BoardListener.Animatable() {
            @Override
            public void a() {
                // one-time bonus of 20 coins for the first login
                if (!SweetWonderlandGame.getPreferences().getBooleanOr("PlusFBLogin", false)) {
                    SweetWonderlandGame.getPreferences().putBoolean("PlusFBLogin", true);
                    SweetWonderlandGame.getPreferences().putInt(levelId + "_Coin", SweetWonderlandGame.getPreferences().getIntOr(levelId + "_Coin", 0) + 20);
                    SweetWonderlandGame.getPreferences().flush();
                    coinCount += 20;
                    if (G()) flyCoin(430, 60);
                    ScreenManager.getInstance().getGame().logEvent("WinDlg", "Login FB");
                }
                if (Settings.isTripleType(levelId)) {
                    ScreenManager.getInstance().getGame().logWinDetails(finalScore, levelData.levelId, false, WinDialog.this.starCount, levelId, WinDialog.this);
                } else {
                    ScreenManager.getInstance().getGame().logWinSimple(finalScore, levelId, WinDialog.this);
                }
            }
        });

        // Any touch on the dialog drops the help panel. With helpPanel then null, the delayed step
        // in the count-up skips it.
        a(new InputListener() {
            @Override
            public boolean a(InputEvent event, float x, float y, int pointer, int button) {
                if (helpPanel != null) {
                    helpPanel.K();
                    helpPanel = null;
                }
                return true;
            }
        });
    }

    @Override
    protected void onDismissed() {
        // Dismissing returns to the main screen whenever a play screen was given.
        if (this.game != null) ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
    }

    /**
     * Each active star flies one coin and adds 1 to the displayed coinCount. This matches the
     * starCount coins already stored.
     */
    private void addStarActive(final float x, final float y, float delay, float angle) {
        final Actor star = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("win_star_active"));
        star.c(star.C() / 2, star.r() / 2);
        star.b(angle);
        star.d(x, y);
        star.c(1.0f, 1.0f, 1.0f, 0.0f);
        star.e(4, 4);

        AnimatedSprite animatedSprite = new AnimatedSprite(TextureCache.atlasB.getFrames("star_bg"), 0.07f, 1);
        animatedSprite.c(animatedSprite.C() / 2, animatedSprite.r() / 2);
        animatedSprite.d((star.C() - animatedSprite.C()) / 2 + x, (star.r() - animatedSprite.r()) / 2 + y);
        animatedSprite.i(delay + 0.5f);
        content.c(animatedSprite);
        content.c(star);

        star.a(Actions.a(Actions.b(delay), Actions.a(1.0f, 0.1f),
                Actions.d(1, 1, 0.5f, Interpolation.n), Actions.a(new Runnable() {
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
     * The parameter order is (angle, delay), the reverse of addStarActive.
     */
    private void addStarGrey(final float x, final float y, float angle, float delay) {
        final Actor star = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("win_star_grey"));
        star.c(star.C() / 2, star.r() / 2);
        star.b(angle);
        star.d(x, y);
        star.c(1.0f, 1.0f, 1.0f, 0.0f);
        content.c(star);
        star.a(Actions.b(Actions.b(delay), Actions.a(1.0f, 0.2f)));
    }

    /**
     * The coin label shows coinCount as it stands when this coin lands, so several coins in flight
     * each refresh it.
     */
    private void flyCoin(float x, float y) {
        ImageActor coin = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("coin"));
        coin.d(x, y);
        coin.c(1.0f, 1.0f, 1.0f, 0.0f);
        content.c(coin);
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetCoin);
        coin.a(Actions.a(
                Actions.a(1, 0.1f),
                Actions.b(coinIcon.D(), coinIcon.E(), 0.5f),
                Actions.a(0, 0.1f),
                Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        coin.K();
                        coinLabel.a("" + coinCount);
                    }
                })
        ));
    }

    @Override
    public void a(float delta) {
        super.a(delta);
        if (state2 == DialogState.IncreasePoint) {
            // The count-up step is 10% of the remaining gap, but never below 5. From 0 toward 1000
            // the steps are 100, 90, 81 and so on. Once the gap is 50 or less, each step is 5. The
            // last step snaps to finalScore.
            int increase = (int) ((finalScore - shownScore) * 0.1);
            if (increase < 5) increase = 5;
            if (shownScore + increase < finalScore) {
                shownScore += increase;
            } else {
                shownScore = finalScore;
                // Switching to Active makes the end-of-count block below run only once.
                state2 = DialogState.Active;

                // The badge is never shown for category id 1. bestScore is the previous best here.
                if (levelId != 1 && finalScore > bestScore) {
                    final Actor newScore = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("new_high_score"));
                    newScore.d(471, 611);
                    newScore.e(4);
                    newScore.c(1.0f, 1.0f, 1.0f, 0.0f);
                    content.c(newScore);

                    newScore.a(Actions.a(Actions.b(2.5f), Actions.a(1.0f, 0.2f), Actions.d(1, 1, 0.5f, Interpolation.n), Actions.a(new Runnable() {
                        @Override
                        public void run() {
                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetBackplane);
                        }
                    })));
                }

                // The stars appear 0, 0.8 and 1.6 seconds apart. Missing stars are shown grey at
                // the same spots.
                if (starCount >= 1) addStarActive(127, 559, 0, 10);
                if (starCount >= 2) addStarActive(261, 580, 0.8f, 0);
                else addStarGrey(261, 580, 0, 0.8f);
                if (starCount >= 3) addStarActive(390, 559, 1.6f, -10);
                else addStarGrey(390, 559, -10, 1.6f);
                // Two seconds later, at most one follow-up opens. The rate prompt comes first and
                // is limited to 3 showings in total. Otherwise the help panel opens, or else the
                // share dialog on a new record.
                a(Actions.b(Actions.b(2), Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        if (Settings.shouldShowPrompt() && SweetWonderlandGame.getPreferences().getIntOr("ShowRateCount", 0) < 3) {
                            SweetWonderlandGame.getPreferences().putInt("ShowRateCount", SweetWonderlandGame.getPreferences().getIntOr("ShowRateCount", 0) + 1);
                            SweetWonderlandGame.getPreferences().flush();
                            showRateDialog();
                        } else if (helpPanel != null) {
                            content.c(helpPanel);
                            shareButton.O();
                            coinTag.O();
                        } else if (newRecord) {
                            openLevel(finalScore, levelData.levelId);
                        }
                    }
                })));
            }
            scoreLabel.a("" + shownScore);
        }
    }

    private void addHelpPanel(float posX, float posY, ArrayList<String> content) {
        this.helpPanel = ActionEffects.buildMissionPanel(posX, posY, content);
        helpPanel.d(-(z().F() - 640) / 2, 0);
        helpPanel.c(1.0f, 1.0f, 1.0f, 0.0f);
        helpPanel.a(Actions.b(Actions.a(0), Actions.a(1, 0.2f)));
    }

    private void openLevel(int score, int level) {
        ShareDialog shareDialog = new ShareDialog(score, level);
        c(shareDialog);
    }
}
