/*
 * Builds and shows a level result popup for the current game mode. buildContent reads the mode
 * from preferences and loads the level with LevelLoader. It then lays out a coin counter, three
 * stars, the level's goal (through buildMissionInfo), play and close buttons and a friends
 * leaderboard, all in fixed 640-wide design coordinates inside content. The per-mode coin total in
 * preferences is shared state: it is shown on coinLabel at build time, raised once by the
 * leaderboard callback, and then shown again by flyCoinReward when its animated coin reaches
 * coinIcon. showContent fades content in before activating the dialog, and the slideOut override
 * makes both buttons' actions wait for a fade-out.
 */
package app.dialog;

import app.graphics.ActionEffects;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.level.Board;
import app.level.LevelLoader;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.board.effects.AnimatedSprite;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.FriendsLeaderboard;
import app.ui.widget.ImageActor;
import app.ui.widget.RegionImage;
import com.galravo.sweetwonderland.SweetWonderlandGame;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class ResultScreen extends PopupDialog {

    /**
     * Target of the flying coin in flyCoinReward; assigned only in buildContent, so flyCoinReward
     * must not run before buildContent.
     */
    private ImageActor coinIcon;
    private FittingLabel coinLabel;
    /**
     * Read from the "CurrentMode" preference in buildContent and used as a prefix of the coin and
     * star preference keys, so each mode keeps its own totals.
     */
    private int mode;
    /**
     * Passed with mode to LevelLoader.loadLevel; the number shown on screen comes from
     * loader.levelId instead.
     */
    private int level;

    /**
     * buildMissionInfo places its labels relative to this actor's X and width, so it must be
     * assigned before buildMissionInfo runs, as buildContent does.
     */
    ImageActor dialogBg;

    /**
     * Only the level is stored here; all layout happens in buildContent, which calls getStage()
     * for sizes, so the dialog must be on a stage by then.
     */
    public ResultScreen(int level, Stage stage) {
        this.level = level;
    }

    /**
     * The origin is set to the region's center so that rotateBy tilts the star about its middle
     * rather than its bottom-left corner; the outer stars are given 10 and -10 degrees.
     */
    private void addActiveStar(float x, float y, float delay, float rotate) {
        RegionImage star = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("win_star_active"));
        star.setOrigin(star.getWidth()/2, star.getHeight()/2);
        star.rotateBy(rotate);
        star.setPosition(x, y);
        content.addActor(star);
    }

    /**
     * Same as addActiveStar with the grey region, but its parameters come in the order rotation
     * then delay, so a call such as addGreyStar(127, 559, 10, 0) gives the same 10-degree tilt as
     * the matching active star.
     */
    private void addGreyStar(float x, float y, float rotate, float delay) {
        RegionImage star = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("win_star_grey"));
        star.setOrigin(star.getWidth()/2, star.getHeight()/2);
        star.rotateBy(rotate);
        star.setPosition(x, y);
        content.addActor(star);
    }

    /**
     * Creates an invisible coin at (fromX, fromY) in content coordinates and plays the coin sound.
     * It then runs one sequence: fade in over 0.1 s, move to coinIcon over 0.5 s, fade out over
     * 0.1 s, and finally remove the coin and write the stored total to coinLabel. The label
     * changes only when the coin arrives, 0.7 s after the call.
     */
    private void flyCoinReward(float fromX, float fromY) {
        final ImageActor coin = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("coin"));
        coin.setPosition(fromX, fromY);
        coin.setColor(1, 1, 1, 0);
        content.addActor(coin);

        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetCoin);

        // Read once, before the animation starts; the caller has already stored the raised total,
        // so a total of 35 becomes 55 and 55 is what the label shows at the end.
        final int coins = SweetWonderlandGame.getPreferences().getIntOr(mode + "_Coin", 0);
        // coinIcon and the coin are both children of content, so moveTo can use coinIcon's
        // position as the target without converting coordinates.
        coin.addAction(Actions.sequence(
            Actions.alpha(1.0f, 0.1f),
            Actions.moveTo(coinIcon.getX(), coinIcon.getY(), 0.5f),
            Actions.alpha(0, 0.1f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Removes the finished coin so it does not stay in content.
                    coin.remove();
                    coinLabel.setText("" + coins);
                }
            })

        ));
    }

    @Override
    protected void showContent() {
        // activate is called from the action chained after the fade, so it runs only when the
        // fade-in completes.
        ActionEffects.fadeIn(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                ResultScreen.this.activate();
            }
        }));
    }

    @Override
    protected void buildContent() {
        super.buildContent();

        // Uses getInt with no default, unlike the coin and star reads, which fall back to 0
        // through getIntOr.
        mode = SweetWonderlandGame.getPreferences().getInt("CurrentMode");

        LevelLoader loader = new LevelLoader();
        // buildMissionInfo and the labels below read the loader's fields (levelId, goalType and
        // the goal counts).
        loader.loadLevel(level, mode);

        Board board = new Board();
        board.loadLevel(loader, true);

        // Centers the 640-wide layout horizontally and puts two thirds of the spare height below
        // it. For example, a 720x1280 stage gives x = 40 and y = (1280 - 960) * 2 / 3 = 213.33.
        content.setPosition((getStage().getWidth() - 640) / 2, (getStage().getHeight() - 960)*2/3);

        Actor background = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("congra_bg"));
        background.setColor(1, 0.8f, 0.2f, 1);
        background.setPosition(0, 641);
        content.addActor(background);

        // Converts "10 pixels below the stage top" into content-local y. With the 1280-high stage
        // above, top = 1280 - 10 - 213.33 = 1056.67, so the coin bar stays pinned near the screen
        // top whatever the content offset is.
        float top = getStage().getHeight() - 10 - content.getY();
        // Starting value of the counter; flyCoinReward later overwrites it after a reward.
        int coins = SweetWonderlandGame.getPreferences().getIntOr(mode + "_Coin", 0);

        Actor coinBg = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("coin_bg"));
        coinBg.setPosition(15, top - 60);
        content.addActor(coinBg);

        coinIcon = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("coin"));
        coinIcon.setPosition(5, top - 67);
        content.addActor(coinIcon);

        BitmapFont coinFont = FontManager.getInstance().getFont("play_target");
        coinLabel = new FittingLabel("" + coins, coinFont);
        coinLabel.setPosition(95, top - 41);
        content.addActor(coinLabel);

        Actor people = new RegionImage(TextureCache.bossAtlas.findRegion("congra_people_perfect"));
        // With a bottom-center origin, the 0.8 scale shrinks the figure toward its base at y 785
        // and keeps it horizontally centered, even though the position is computed from the
        // unscaled width.
        people.setOrigin(Align.bottom);
        people.setScale(0.8f);
        people.setPosition((640-people.getWidth())/2, 785);
        content.addActor(people);

        dialogBg = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("dialog_bg"));
        dialogBg.setPosition(42, 281);
        content.addActor(dialogBg);

        Actor dialogStarBg = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("dialog_star_bg"));
        dialogStarBg.setPosition(47, 679);
        dialogStarBg.setSize(541, 118);
        content.addActor(dialogStarBg);

        BitmapFont font = FontManager.getInstance().getFont("win_level");
        // The label spans the full 640 width with center alignment, so the level text is centered
        // on the layout.
        FittingLabel levelLabel = new FittingLabel("Level " + loader.levelId, font);
        levelLabel.setWidth(640);
        levelLabel.setAlignment(Align.center);
        levelLabel.setPosition(0, 730);
        content.addActor(levelLabel);

        // The saved rating is keyed by mode and level id; for mode 1 and level 12 the key is
        // "1_Star12". A level with no saved rating reads 0 and shows three grey stars.
        int starCount = SweetWonderlandGame.getPreferences().getIntOr(mode + "_Star" + loader.levelId, 0);

        // Each slot compares starCount on its own. A rating of 2 shows two active stars and a grey
        // third one, and any value above 3 shows three active stars.
        if (starCount>=1) {
            addActiveStar(127, 559, 0, 10);
        } else {
            addGreyStar(127, 559, 10, 0);
        }

        if (starCount>=2) {
            addActiveStar(261, 580, 0.8f, 0);
        } else {
            addGreyStar(261, 580, 0, 0.8f);
        }

        if (starCount>=3) {
            addActiveStar(390, 559, 1.6f, -10);
        } else {
            addGreyStar(390, 559, -10, 1.6f);
        }

        buildMissionInfo(loader);

        ButtonWidget playButton = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_play2"));
        // Centered horizontally on the 640-wide layout.
        playButton.setPosition((640 - playButton.getWidth())/2, 239);
        content.addActor(playButton);
        playButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Both buttons send their action through slideOut. This class overrides it to
                // pass the action to ActionEffects.fadeOutThen with content, instead of running it
                // directly.
                ResultScreen.this.slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog closes first and the arcade game screen is shown next; both
                        // happen only after the fade-out from slideOut.
                        ResultScreen.this.close();
                        ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.ARCADE_GAME);
                    }
                }));
            }
        }));

        ButtonWidget btn = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("close_icon"));
        // The close icon sits at the right end of the level label's row (y 730).
        btn.setPosition(470, 730);
        content.addActor(btn);
        btn.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ResultScreen.this.slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ResultScreen.this.close();
                    }
                }));
            }
        }));

        final FriendsLeaderboard leaderboard = new FriendsLeaderboard(mode, loader.levelId);
        // The negative x cancels content's horizontal offset, so the leaderboard starts at the
        // stage's left edge and spans the full stage width. On a 720-wide stage it is placed at x
        // = -40 with width 720.
        leaderboard.setPosition(-(getStage().getWidth() - 640)/2, 72);
        leaderboard.setSize(getStage().getWidth(), 162);
        content.addActor(leaderboard);

        // populate receives a callback whose onComplete may grant the one-time bonus and reload
        // scores.
        leaderboard.populate(true, new BoardListener.Animatable() {
            @Override
            public void onComplete() {
                // One-time coin bonus, granted the first time this callback fires
                if (!SweetWonderlandGame.getPreferences().getBooleanOr("PlusFBLogin", false)) {
                    SweetWonderlandGame.getPreferences().putBoolean("PlusFBLogin", true);
                    // Adds 20 to the coin total of the current mode only.
                    int coins = SweetWonderlandGame.getPreferences().getIntOr(mode + "_Coin", 0) + 20;
                    SweetWonderlandGame.getPreferences().putInt(mode + "_Coin", coins);
                    SweetWonderlandGame.getPreferences().flush();

                    // The coins are saved even when the dialog has already been removed; only the
                    // flying-coin animation is skipped.
                    if (ResultScreen.this.hasParent()) {
                        // Start point in content coordinates, near the bottom of the layout below
                        // the leaderboard band.
                        flyCoinReward(430, 60);
                    }
                }

                // The leaderboard call is also guarded by hasParent, so nothing is done to it
                // after the dialog has closed.
                if (ResultScreen.this.hasParent()) {
                    leaderboard.loadScores();
                }
            }
        });

        // A logged-in player gets scores loaded right away; otherwise loading waits for the
        // populate callback.
        if (ScreenManager.getInstance().getGame().isLoggedIn()) {
            leaderboard.loadScores();
        }
    }

    /**
     * Adds the goal description for loader.goalType to content. Most branches put a goal line at y
     * 460 with an icon at y 470, placed just after the label's preferred width, and a limit line
     * below it. Limit lines get width 420 and fitText. A goal type that matches no branch adds
     * nothing.
     */
    private void buildMissionInfo(LevelLoader loader) {
        BitmapFont font = FontManager.getInstance().getFont("fntMission");
        FittingLabel label = null;
        FittingLabel label2 = null;

        LevelLoader.GoalType goalType = loader.goalType;

        // Score goals use centered 420-wide lines, with the first line built from loader.star1.
        if (goalType==LevelLoader.GoalType.Score) {
            label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_score"), loader.star1), font);
            label.setFontScale(0.8f);
            label.setWidth(420);
            label.setAlignment(Align.center);
            label.setPosition(dialogBg.getX()+(dialogBg.getWidth()-label.getWidth())/2, 460);
            label.fitText();
            content.addActor(label);

            // Read after fitText, so the second line copies whatever reduced scale the first line
            // needed and both lines match in size.
            float scale = label.getFontScaleX();

            // A positive move count chooses the move-limit text; otherwise the time limit is
            // shown.
            if (loader.initialMoves>0) {
                label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), loader.initialMoves), font);
            } else {
                label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_time"), loader.time), font);
            }

            label2.setFontScale(scale);
            label2.setWidth(420);
            label2.setAlignment(Align.center);
            label2.setPosition(dialogBg.getX()+(dialogBg.getWidth()-label2.getWidth())/2, 405);
            label2.fitText();
            content.addActor(label2);

        } else if (goalType==LevelLoader.GoalType.CellType) {
            // CellType and Star take their clear count from cracksLeft, while Block uses
            // chainsLeft.
            label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_clear"), loader.cracksLeft), font);
            label.setFontScale(0.8f);
            label.setPosition(dialogBg.getX()+80, 460);
            content.addActor(label);

            Actor icon = new ImageActor(TextureCache.getMainIconAtlas().findRegion("icon_ice1"));
            // The icon follows the label's text length. With dialogBg at x 42, the label starts at
            // 122, and a preferred width of 200 puts the icon at 337.
            icon.setPosition(label.getX() + label.getPrefWidth() + 15, 470f);
            icon.setSize(50, 50);
            content.addActor(icon);

            label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), loader.initialMoves), font);
            label2.setFontScale(0.8f);
            label2.setPosition(dialogBg.getX()+80, 405);
            label2.setWidth(420);
            label2.fitText();
            content.addActor(label2);

        } else if (goalType==LevelLoader.GoalType.Block) {
            // Block goals show chainsLeft next to the chain icon, in the same layout as the
            // CellType branch.
            label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_clear"), loader.chainsLeft), font);
            label.setFontScale(0.8f);
            label.setPosition(dialogBg.getX()+80, 460);
            content.addActor(label);

            Actor icon = new ImageActor(TextureCache.getMainIconAtlas().findRegion("chain1"));
            icon.setPosition(label.getX() + label.getPrefWidth() + 15, 470f);
            icon.setSize(50, 50);
            content.addActor(icon);

            label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), loader.initialMoves), font);
            label2.setFontScale(0.8f);
            label2.setPosition(dialogBg.getX()+80, 405);
            label2.setWidth(420);
            label2.fitText();
            content.addActor(label2);

        } else if (goalType==LevelLoader.GoalType.Fall) {
            // Both counts positive shows keys and boats on one line; keys alone shows only the key
            // pair; otherwise, including when both are zero, the boat pair is shown.
            if (loader.keys>0 && loader.boats>0) {
                label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), loader.keys), font);
                label.setFontScale(0.8f);
                label.setPosition(dialogBg.getX()+80, 460);
                content.addActor(label);

                Actor icon = new ImageActor(TextureCache.getMainIconAtlas().findRegion("fall1"));
                icon.setPosition(label.getX() + label.getPrefWidth() + 10, 470f);
                icon.setSize(50, 50);
                content.addActor(icon);

                // Only the number is formatted here; the "& " prefix joins it to the keys text
                // before it.
                label2 = new FittingLabel("& " + loader.boats, font);
                label2.setFontScale(0.8f);
                label2.setPosition(icon.getX() + icon.getWidth() + 20, 460);
                content.addActor(label2);

                icon = new ImageActor(TextureCache.getMainIconAtlas().findRegion("fall2"));
                // Placed after the "& n" label's preferred width, so a longer boat count pushes
                // this icon right.
                icon.setPosition(label2.getX() + label2.getPrefWidth() + 10, 470);
                icon.setSize(50, 50);
                content.addActor(icon);

            } else if (loader.keys>0) {
                label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), loader.keys), font);
                label2.setFontScale(0.8f);
                label2.setPosition(dialogBg.getX()+80, 460);
                content.addActor(label2);

                Actor icon = new ImageActor(TextureCache.getMainIconAtlas().findRegion("fall1"));
                icon.setPosition(label2.getX() + label2.getPrefWidth() + 10, 470f);
                icon.setSize(50, 50);
                content.addActor(icon);
            } else {
                label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), loader.boats), font);
                label2.setFontScale(0.8f);
                label2.setPosition(dialogBg.getX()+80, 460);
                content.addActor(label2);

                Actor icon = new ImageActor(TextureCache.getMainIconAtlas().findRegion("fall2"));
                icon.setPosition(label2.getX() + label2.getPrefWidth() + 10, 470f);
                icon.setSize(50, 50);
                content.addActor(icon);
            }

            // In this branch the move line is held in label, because label2 may already hold the
            // goal line.
            label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), loader.initialMoves), font);
            label.setFontScale(0.8f);
            label.setPosition(dialogBg.getX()+80, 405);
            label.setWidth(420);
            label.fitText();
            content.addActor(label);

        } else if (goalType==LevelLoader.GoalType.Star) {
            // Star goals use three lines (460, 400 and 340) and end with a time limit rather than
            // a move limit.
            label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_clear"), loader.cracksLeft), font);
            label.setPosition(dialogBg.getX()+80, 460);
            label.setFontScale(0.8f);
            content.addActor(label);

            Actor icon = new ImageActor(TextureCache.getMainIconAtlas().findRegion("icon_ice1"));
            icon.setPosition(label.getX() + label.getPrefWidth() + 15, 470f);
            // Icons here are 45 pixels, smaller than the 50 used elsewhere, to fit the three
            // tighter rows.
            icon.setSize(45, 45);
            content.addActor(icon);

            // loader.starCount is the level's collection target and is unrelated to the saved star
            // rating read in buildContent.
            label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), loader.starCount), font);
            label2.setFontScale(0.8f);
            label2.setPosition(dialogBg.getX()+80, 400);
            content.addActor(label2);

            icon = new ImageActor(TextureCache.getMainIconAtlas().findRegion("CookieStar"));
            icon.setPosition(label2.getX() + label2.getPrefWidth() + 15, 410);
            icon.setSize(45, 45);
            content.addActor(icon);

            // Reassigning label2 leaves the earlier label in content; the variable is only a
            // handle.
            label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_time"), loader.time), font);
            label2.setFontScale(0.8f);
            label2.setPosition(dialogBg.getX()+80, 340);
            label2.setWidth(420);
            label2.fitText();
            content.addActor(label2);

        } else if (goalType==LevelLoader.GoalType.Kill) {
            // monstersLeft is paired with the monster2 sprite, and kills with monster1. When only
            // one count is positive, only that pair is shown. With neither positive, the kills
            // pair is shown.
            if (loader.kills>0 && loader.monstersLeft>0) {
                label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), loader.monstersLeft), font);
                label.setFontScale(0.8f);
                label.setPosition(dialogBg.getX()+80, 460);
                content.addActor(label);

                // The icon is an animation built from the "monster2" frames at 0.07 s per frame.
                Actor monsterIcon = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("monster2"), 0.07f);
                monsterIcon.setPosition(label.getX()+label.getPrefWidth()+15, 470f);
                monsterIcon.setSize(50, 50);
                content.addActor(monsterIcon);

                label2 = new FittingLabel("&  " + loader.kills, font);
                label2.setFontScale(0.8f);
                // The 30-pixel gap after the first icon is wider than the usual 15 and leaves room
                // before the "&" text.
                label2.setPosition(monsterIcon.getX()+monsterIcon.getWidth()+30, 460);
                content.addActor(label2);

                monsterIcon = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("monster1"), 0.07f);
                monsterIcon.setPosition(label2.getX()+label2.getPrefWidth()+15, 470);
                monsterIcon.setSize(50, 50);
                content.addActor(monsterIcon);
            } else if (loader.monstersLeft>0) {
                label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), loader.monstersLeft), font);
                label.setFontScale(0.8f);
                label.setPosition(dialogBg.getX()+80, 460);
                content.addActor(label);

                Actor monsterIcon = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("monster2"), 0.07f);
                monsterIcon.setPosition(label.getX()+label.getPrefWidth()+15, 470f);
                monsterIcon.setSize(50, 50);
                content.addActor(monsterIcon);
            } else {
                label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), loader.kills), font);
                label.setFontScale(0.8f);
                label.setPosition(dialogBg.getX()+80, 460);
                content.addActor(label);

                Actor monsterIcon = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("monster1"), 0.07f);
                monsterIcon.setPosition(label.getX()+label.getPrefWidth()+15, 470f);
                monsterIcon.setSize(50, 50);
                content.addActor(monsterIcon);
            }

            label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), loader.initialMoves), font);
            label2.setFontScale(0.8f);
            label2.setPosition(dialogBg.getX()+80, 405);
            label2.setWidth(420);
            label2.fitText();
            content.addActor(label2);

        } else if (goalType==LevelLoader.GoalType.KillCookie) {
            label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_catch"), loader.kills), font);
            label.setFontScale(0.8f);
            label.setPosition(dialogBg.getX()+80, 460);
            content.addActor(label);

            // Frames advance every 0.3 s, slower than the 0.07 s used for the monster icons.
            Actor icon = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("Monster_Type1"), 0.3f);
            icon.setPosition(label.getX()+label.getPrefWidth()+10, 470f);
            icon.setSize(50, 50);
            content.addActor(icon);

            label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), loader.initialMoves), font);
            label2.setFontScale(0.8f);
            label2.setPosition(dialogBg.getX()+80, 405);
            label2.setWidth(420);
            label2.fitText();
            content.addActor(label2);

        } else if (goalType==LevelLoader.GoalType.Collect) {
            // The header is translated without arguments. Its fitted scale is reused for the
            // target numbers and the move line, so all three rows match.
            label = new FittingLabel(LanguageManager.getInstance().translate("mission_get_jelly"), font);
            label.setFontScale(0.8f);
            label.setWidth(420);
            label.setPosition(dialogBg.getX()+80, 480);
            label.fitText();
            float scale = label.getFontScaleX();
            content.addActor(label);

            float posX = dialogBg.getX()+80;
            // Column step between collect targets: 135 by default and 150 for exactly two types.
            // With dialogBg at x 42, two types give columns at 122 and 272, and three give 122,
            // 257 and 392.
            float x = 135;

            if (loader.collectTypes.size()==2) {
                x = 150;
            }

            for (int i=0; i<loader.collectTypes.size(); i++) {
                // collectTargets is read with the same index as collectTypes, so target i belongs
                // to type i and the list needs at least as many entries.
                label2 = new FittingLabel("" + loader.collectTargets.get(i), font);
                label2.setFontScale(scale);
                label2.setPosition(i*x+posX, 430);
                content.addActor(label2);

                // The atlas region is looked up by the collect type's toString value.
                ImageActor icon = new ImageActor(TextureCache.getMainIconAtlas().findRegion(loader.collectTypes.get(i).toString()));
                icon.setPosition(label2.getX() + label2.getPrefWidth() + 10, 440f);
                icon.setSize(50, 50);
                content.addActor(icon);
            }

            label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), loader.initialMoves), font);
            label2.setFontScale(scale);
            label2.setPosition(dialogBg.getX()+80, 380);
            label2.setWidth(420);
            label2.fitText();
            content.addActor(label2);

        } else if (goalType==LevelLoader.GoalType.KillBoss) {
            label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), loader.kills), font);
            label.setFontScale(0.8f);
            label.setPosition(dialogBg.getX()+80, 460);
            content.addActor(label);

            // No setSize is called, so the boss icon keeps its region's own size, unlike the
            // 50-pixel icons of the other branches.
            Actor icon = new ImageActor(TextureCache.bossAtlas.findRegion("boss"));
            icon.setPosition(label.getX()+label.getPrefWidth()+15, 470f);
            content.addActor(icon);

            label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), loader.initialMoves), font);
            label2.setFontScale(0.8f);
            label2.setPosition(dialogBg.getX()+80, 405);
            label2.setWidth(420);
            label2.fitText();
            content.addActor(label2);

        } else if (goalType==LevelLoader.GoalType.KillBullet) {
            label = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_catch"), loader.kills), font);
            label.setFontScale(0.8f);
            label.setPosition(dialogBg.getX()+80, 460);
            content.addActor(label);

            Actor icon = new ImageActor(TextureCache.bossAtlas.findRegion("boss_cat"));
            icon.setPosition(label.getX()+label.getPrefWidth()+15, 470f);
            content.addActor(icon);

            label2 = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), loader.initialMoves), font);
            label2.setFontScale(0.8f);
            label2.setPosition(dialogBg.getX()+80, 405);
            label2.setWidth(420);
            label2.fitText();
            content.addActor(label2);
        }


    }

    /**
     * Every action sent through slideOut waits on the fade-out of content. Because of this, the
     * close and the screen change happen only after the fade.
     */
    @Override
    protected void slideOut(RunnableAction action) {
        // Only content fades out; the action passed in runs after the fade through fadeOutThen.
        ActionEffects.fadeOutThen(content, action);
    }
}
