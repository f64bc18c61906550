/*
 * Runs the arcade mode of the match game on top of PlayScreen. resetState builds the background
 * and a board group holding the HUD: shop button, five booster widgets, the moves or time panel,
 * the goal panel and a score panel with a progress bar and three star markers. It then calls
 * startLevel, which adds the board and fills the goal panel for the level's goal type. Board
 * callbacks fly a sprite into that panel, update the goal counters in level and the matching label
 * in targetLabels, and when isWin holds they show the target-complete effect and ask the board to
 * auto-play remainingCount moves. Most of these callbacks raise pendingActions before their
 * animation and lower it when it ends, and they find their target icon by its child index in
 * targetGroup. Boosters are dragged from the HUD onto a board cell, and their counts are stored in
 * preferences for each level category.
 */
package app.arcade;

import app.board.effects.AnimatedSprite;
import app.graphics.ActionEffects;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.level.LevelLoader;
import app.level.Position;
import app.level.Square;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.ui.widget.BoosterWidget;
import app.ui.widget.ButtonWidget;
import app.ui.widget.CookieActor;
import app.ui.widget.FittingLabel;
import app.ui.widget.GaugeGroup;
import app.ui.widget.ParticleActor;
import app.ui.widget.RegionImage;
import app.ui.widget.TiledGroup;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class ArcadeGameScreen extends PlayScreen {

    private FittingLabel scoreLabel;
    private FittingLabel levelLabel;
    private FittingLabel movesLabel;

    private RegionImage processBg;
    private GaugeGroup progressBar;

    private RegionImage star1;
    private RegionImage star2;
    private RegionImage star3;
    /**
     * How many star markers act has lit so far, from 0 to 3. Stars are lit in order, and
     * initLevelState sets this back to 0 for each level.
     */
    private int starsShown;

    /**
     * Idle chef animation, looped back and forth. It is hidden while chefHappyAnim plays, and on
     * KillBullet levels while the cat is shown.
     */
    private AnimatedSprite chefAnim;
    /**
     * Non-null only while the one-shot happy animation is playing, which keeps playChefHappy from
     * starting a second one.
     */
    private AnimatedSprite chefHappyAnim;
    /**
     * Created only on KillBullet levels, in clearDialogs. onBulletFired returns early while it is
     * null.
     */
    private AnimatedSprite catAnim;
    /**
     * One-shot animation played over the cat when a bullet lands. It is non-null only while it
     * plays, so hits do not stack.
     */
    private AnimatedSprite catFireAnim;

    /**
     * The five booster widgets. colorBooster and doubleThunderBooster share one HUD slot, and
     * loadBoosterCounts shows one of them depending on the goal type.
     */
    private BoosterWidget thunderBooster;
    private BoosterWidget boomBooster;
    private BoosterWidget hammerBooster;
    private BoosterWidget colorBooster;
    private BoosterWidget doubleThunderBooster;

    private FittingLabel movesTitle;

    /**
     * Goal panel. startLevel adds the title (unless a Collect level has 3 or more types) and then
     * a count label and its icon for each goal item, so callbacks can find icons by child index,
     * for example child 2 for the first icon after the title.
     */
    Group targetGroup;
    /**
     * Count labels of the goal panel from left to right. Index 0 is the first goal item, and
     * callbacks update these by index.
     */
    ArrayList<FittingLabel> targetLabels;

    private ButtonWidget shopButton;

    private Group boardGroup;
    /**
     * Booster picked by touchDown and held through the drag. touchUp applies it and sets this back
     * to null.
     */
    private BoosterWidget selectedBooster;
    /**
     * Dimming image and bubble group created by showHelpPopup. helpShowing is true while they are
     * on screen, and the next touch on boardGroup fades both out.
     */
    private RegionImage blurOverlay;
    private Group helpGroup;
    private boolean helpShowing;

    private Group scorePanel;
    private RegionImage movesPanel;

    /**
     * Latch for Score goals, so addScore runs the target-complete sequence only once.
     * initLevelState resets it for each level.
     */
    private boolean targetReached = false;

    /**
     * The screen view is reported once when the object is built, not on every resetState.
     */
    public ArcadeGameScreen() {
        ScreenManager.getInstance().getGame().logScreenView("ArcadeStage");
    }

    /**
     * Plays the happy chef once in place of the idle chef. It is skipped while the cat is on
     * screen, and while a happy animation is already playing, so a run of combos does not stack
     * sprites.
     */
    private void playChefHappy() {
        if (catAnim == null && chefHappyAnim == null) {
            chefHappyAnim = new AnimatedSprite(TextureCache.peopleAtlas.createSprites("chef_happy"), 0.08f, 1);
            // Takes the idle chef's position and size so the swap does not move the figure.
            chefHappyAnim.setPosition(chefAnim.getX(), chefAnim.getY());
            chefHappyAnim.setSize(chefAnim.getWidth(), chefAnim.getHeight());
            chefHappyAnim.setFinishListener(new BoardListener.Animatable() {
                @Override
                public void onComplete() {
                    // The idle loop restarts from its first frame. Clearing the field lets the
                    // next combo play the happy animation again.
                    ArcadeGameScreen.this.chefAnim.rewind();
                    ArcadeGameScreen.this.chefAnim.setVisible(true);
                    ArcadeGameScreen.this.chefHappyAnim = null;
                }
            });
            // Inserted right after the chef in draw order so it is drawn at the same depth in the
            // HUD.
            this.boardGroup.addActorAfter(this.chefAnim, this.chefHappyAnim);
            this.chefAnim.setVisible(false);
        }
    }

    /**
     * Reads booster counts from preferences under keys of the form "<category index>_<name>", with
     * 0 as the default. For a level whose category has index 2, the hammer count is read from
     * "2_Hammer". The same keys are written by touchUp when a booster is used.
     */
    private void loadBoosterCounts() {
        int categoryId = LevelLoader.LevelCategory.indexOf(this.level.category);
        hammerBooster.setCount(SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Hammer", 0));
        boomBooster.setCount(SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Boom", 0));
        thunderBooster.setCount(SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Thunder", 0));
        // Fall, Star and KillCookie levels get the color booster and others get the double thunder
        // booster. The hidden widget gets count 0, so a touch on it is dropped by the count check
        // in touchDown.
        if (this.level.goalType == LevelLoader.GoalType.Fall || this.level.goalType == LevelLoader.GoalType.Star || this.level.goalType == LevelLoader.GoalType.KillCookie) {
            colorBooster.setCount(SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Color", 0));
            colorBooster.setVisible(true);
            doubleThunderBooster.setCount(0);
            doubleThunderBooster.setVisible(false);
            return;
        }
        doubleThunderBooster.setCount(SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_DoubleThunder", 0));
        doubleThunderBooster.setVisible(true);
        colorBooster.setCount(0);
        colorBooster.setVisible(false);
    }


    /**
     * Rebuilds the whole screen. extraHeight is the height beyond a 960 design height; the HUD bar moves up
     * by two thirds of it and the score panel by one third. For a height of 1110: extraHeight = 150, HUD bar
     * y = 728, score panel y = 38.
     */
    @Override
    public void resetState() {
        float extraHeight;
        super.resetState();

        extraHeight = getHeight() - 960;

        RegionImage background = new RegionImage(new TextureRegion(SweetWonderlandGame.getAssetManager().get("backgrounds/play_bg.jpg", Texture.class)));
        background.setPosition(0.0f, 0.0f);
        addActor(background);

        this.boardGroup = new Group();


        // Centres a 640-wide layout horizontally and lifts it by 90. At a width of 720 the group
        // sits at x = 40, and every HUD child below is placed in these 640-wide coordinates.
        this.boardGroup.setPosition(((getWidth() - 640.0f) / 2.0f), 90.0f);
        addActor(this.boardGroup);
        this.boardGroup.setTouchable(Touchable.enabled);
        // Handles booster drag and drop. Because x and y arrive in boardGroup coordinates, they
        // can be compared directly with the booster widgets' positions.
        this.boardGroup.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Any touch first dismisses an open help popup with a 0.2 second fade, whatever
                // else the touch does.
                if (ArcadeGameScreen.this.helpShowing) {
                    ArcadeGameScreen.this.helpShowing = false;
                    ArcadeGameScreen.this.blurOverlay.addAction(Actions.sequence(Actions.alpha(0.0f, 0.2f), Actions.removeActor()));
                    ArcadeGameScreen.this.helpGroup.addAction(Actions.sequence(Actions.alpha(0.0f, 0.2f), Actions.removeActor()));
                }
                // The first widget hit wins. colorBooster also has to be visible, because it sits
                // at the same x as doubleThunderBooster and the hidden one of the pair must not
                // take the touch.
                if (ArcadeGameScreen.this.hammerBooster.isHit(x, y)) {
                    ArcadeGameScreen.this.selectedBooster = ArcadeGameScreen.this.hammerBooster;
                } else if (ArcadeGameScreen.this.boomBooster.isHit(x, y)) {
                    ArcadeGameScreen.this.selectedBooster = ArcadeGameScreen.this.boomBooster;
                } else if (ArcadeGameScreen.this.thunderBooster.isHit(x, y)) {
                    ArcadeGameScreen.this.selectedBooster = ArcadeGameScreen.this.thunderBooster;
                } else if (ArcadeGameScreen.this.colorBooster.isVisible() && ArcadeGameScreen.this.colorBooster.isHit(x, y)) {
                    ArcadeGameScreen.this.selectedBooster = ArcadeGameScreen.this.colorBooster;
                } else if (ArcadeGameScreen.this.doubleThunderBooster.isHit(x, y)) {
                    ArcadeGameScreen.this.selectedBooster = ArcadeGameScreen.this.doubleThunderBooster;
                }
                // Returning true claims the touch, so scene2d sends the following touchDragged and
                // touchUp to this listener. A booster is claimed only when it has a count above 0
                // and the board is waiting for input.
                if (ArcadeGameScreen.this.selectedBooster != null && ArcadeGameScreen.this.selectedBooster.getCount() > 0) {
                    if (ArcadeGameScreen.this.board.isWaiting()) {
                        // Stops any bump or other action on the widget so it does not fight the
                        // drag position.
                        ArcadeGameScreen.this.selectedBooster.clearActions();
                        // The board is added after the HUD, so the dragged icon would pass under it.
                        ArcadeGameScreen.this.selectedBooster.toFront();
                        return true;
                    }
                    // The board is busy, so the widget bumps without consuming the booster.
                    ArcadeGameScreen.this.selectedBooster.playBump();
                }
                // The selection is dropped: a busy board's or an empty booster's must not stay
                // selected for a later touch.
                ArcadeGameScreen.this.selectedBooster = null;
                return false;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (ArcadeGameScreen.this.selectedBooster != null) {
                    // Centres the icon under the finger. The icon is positioned inside the widget,
                    // so the widget's own x and y are subtracted. With the widget at x = 108, an
                    // icon 60 wide and the touch at x = 300, the icon's x is 300 - 108 - 30 = 162.
                    ArcadeGameScreen.this.selectedBooster.getIcon().setPosition(x - ArcadeGameScreen.this.selectedBooster.getX() - (ArcadeGameScreen.this.selectedBooster.getIcon().getWidth() / 2.0f), y - ArcadeGameScreen.this.selectedBooster.getY() - (ArcadeGameScreen.this.selectedBooster.getIcon().getHeight() / 2.0f));
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Turns the release point into board-local coordinates and asks the board for the
                // cell. A cell outside the rows and cols of levelState cancels the drop with a
                // bump, and no count is consumed.
                Position cellAt = ArcadeGameScreen.this.board.cellAt(x - ArcadeGameScreen.this.board.getX(), y - ArcadeGameScreen.this.board.getY());
                if (cellAt.row < 0 || cellAt.col < 0 || cellAt.row >= ArcadeGameScreen.this.levelState.rows || cellAt.col >= ArcadeGameScreen.this.levelState.cols) {
                    ArcadeGameScreen.this.selectedBooster.playBump();
                    ArcadeGameScreen.this.selectedBooster = null;
                    return;
                }
                if (ArcadeGameScreen.this.selectedBooster != null) {
                    // Each branch below saves the count read after consume, under the same key
                    // that loadBoosterCounts reads.
                    ArcadeGameScreen.this.selectedBooster.consume(true);
                }
                if (ArcadeGameScreen.this.selectedBooster == ArcadeGameScreen.this.hammerBooster) {
                    // The booster atlas is loaded on first use. finishLoadingAsset blocks until it
                    // is ready, because animateHammerAt reads boosterCandyAtlas right away.
                    if (TextureCache.boosterCandyAtlas == null) {
                        SweetWonderlandGame.getAssetManager().finishLoadingAsset("booster_candy.pak");
                        TextureCache.boosterCandyAtlas = SweetWonderlandGame.getAssetManager().get("booster_candy.pak", TextureAtlas.class);
                    }
                    // The hammer's board effect is not applied here. animateHammerAt starts it
                    // once the animation reaches its hit frame.
                    SweetWonderlandGame.getPreferences().putInt(LevelLoader.LevelCategory.indexOf(ArcadeGameScreen.this.level.category) + "_Hammer", ArcadeGameScreen.this.selectedBooster.getCount());
                    ArcadeGameScreen.this.animateHammerAt(cellAt);
                } else if (ArcadeGameScreen.this.selectedBooster == ArcadeGameScreen.this.boomBooster) {
                    SweetWonderlandGame.getPreferences().putInt(LevelLoader.LevelCategory.indexOf(ArcadeGameScreen.this.level.category) + "_Boom", ArcadeGameScreen.this.selectedBooster.getCount());
                    // Boom has no animation of its own and is applied to the board at once.
                    ArcadeGameScreen.this.board.useBooster(cellAt, Square.Booster.Boom);
                } else if (ArcadeGameScreen.this.selectedBooster == ArcadeGameScreen.this.thunderBooster) {
                    // The ant atlas is loaded before useBooster is called, in the same blocking
                    // way as the hammer's atlas.
                    if (TextureCache.boosterAntAtlas == null) {
                        SweetWonderlandGame.getAssetManager().finishLoadingAsset("booster_ant.pak");
                        TextureCache.boosterAntAtlas = SweetWonderlandGame.getAssetManager().get("booster_ant.pak", TextureAtlas.class);
                    }
                    SweetWonderlandGame.getPreferences().putInt(LevelLoader.LevelCategory.indexOf(ArcadeGameScreen.this.level.category) + "_Thunder", ArcadeGameScreen.this.selectedBooster.getCount());
                    ArcadeGameScreen.this.board.useBooster(cellAt, Square.Booster.ThunderH);
                } else if (ArcadeGameScreen.this.selectedBooster == ArcadeGameScreen.this.colorBooster) {
                    // The painter effect, like the hammer, is delayed by animatePainterAt until
                    // its animation reaches the right frame.
                    if (TextureCache.boosterPainterAtlas == null) {
                        SweetWonderlandGame.getAssetManager().finishLoadingAsset("booster_painter.pak");
                        TextureCache.boosterPainterAtlas = SweetWonderlandGame.getAssetManager().get("booster_painter.pak", TextureAtlas.class);
                    }
                    SweetWonderlandGame.getPreferences().putInt(LevelLoader.LevelCategory.indexOf(ArcadeGameScreen.this.level.category) + "_Color", ArcadeGameScreen.this.selectedBooster.getCount());
                    ArcadeGameScreen.this.animatePainterAt(cellAt);
                } else if (ArcadeGameScreen.this.selectedBooster == ArcadeGameScreen.this.doubleThunderBooster) {
                    // The double thunder widget sends Gun to the board through playGunAt, after
                    // its gun animation.
                    if (TextureCache.boosterGunAtlas == null) {
                        SweetWonderlandGame.getAssetManager().finishLoadingAsset("booster_gun.pak");
                        TextureCache.boosterGunAtlas = SweetWonderlandGame.getAssetManager().get("booster_gun.pak", TextureAtlas.class);
                    }
                    SweetWonderlandGame.getPreferences().putInt(LevelLoader.LevelCategory.indexOf(ArcadeGameScreen.this.level.category) + "_DoubleThunder", ArcadeGameScreen.this.selectedBooster.getCount());
                    ArcadeGameScreen.this.playGunAt(cellAt);
                }
                // A single flush covers whichever count was written above.
                SweetWonderlandGame.getPreferences().flush();
                ArcadeGameScreen.this.selectedBooster = null;
            }
        });

        // Every HUD item is placed relative to hudY, so on taller screens the whole bar moves up
        // together.
        float hudY = 628.0f + (2.0f * extraHeight / 3.0f);
        RegionImage targetBg = new RegionImage(TextureCache.playScreenAtlas.findRegion("target_bg"));
        targetBg.setPosition(124.0f, hudY + 118.0f);
        this.boardGroup.addActor(targetBg);

        this.targetGroup = new Group();
        this.targetGroup.setSize(targetBg.getWidth(), targetBg.getHeight());
        // The goal panel is inset 24 by 14 inside its background image.
        this.targetGroup.setPosition(targetBg.getX() + 24.0f, targetBg.getY() + 14.0f);

        this.boardGroup.addActor(this.targetGroup);
        this.targetLabels = new ArrayList<>();
        TiledGroup barBg = new TiledGroup(TextureCache.playScreenAtlas.findRegion("bar_bg"), getWidth(), 37.0f);
        // The bar is as wide as the screen and shifted left by boardGroup's x, so it starts at
        // screen x = 0. At a width of 720 that is x = -40.
        barBg.setPosition(-((getWidth() - 640.0f) / 2.0f), hudY);
        this.boardGroup.addActor(barBg);
        // 0.2 seconds per frame, played back and forth by LOOP_PINGPONG.
        this.chefAnim = new AnimatedSprite(TextureCache.peopleAtlas.createSprites("chef"), 0.2f);
        this.chefAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        this.chefAnim.setPosition(462.0f, 8.0f + hudY);
        this.boardGroup.addActor(this.chefAnim);
        this.shopButton = new ButtonWidget(TextureCache.playScreenAtlas.findRegion("btn_shop"));
        this.shopButton.setPosition(19.0f, hudY + 13.0f);
        this.shopButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ArcadeGameScreen.this.showShop();
            }
        }));
        this.boardGroup.addActor(this.shopButton);
        // Boosters sit 80 apart starting at x = 108: hammer 108, boom 188, thunder 268, and color
        // 348.
        this.hammerBooster = new BoosterWidget(TextureCache.playScreenAtlas.findRegion("btn_booster_hammer"));
        this.hammerBooster.setPosition(108.0f, hudY + 13.0f);
        this.boardGroup.addActor(this.hammerBooster);
        this.boomBooster = new BoosterWidget(TextureCache.playScreenAtlas.findRegion("btn_booster_boom"));
        this.boomBooster.setPosition(this.hammerBooster.getX() + 80.0f, hudY + 13.0f);
        this.boardGroup.addActor(this.boomBooster);
        this.thunderBooster = new BoosterWidget(TextureCache.playScreenAtlas.findRegion("btn_booster_thunderh"));
        this.thunderBooster.setPosition(this.boomBooster.getX() + 80.0f, hudY + 13.0f);
        this.boardGroup.addActor(this.thunderBooster);
        this.colorBooster = new BoosterWidget(TextureCache.playScreenAtlas.findRegion("btn_booster_color"));
        this.colorBooster.setPosition(this.thunderBooster.getX() + 80.0f, hudY + 13.0f);
        this.boardGroup.addActor(this.colorBooster);
        // Placed at the same x as colorBooster. loadBoosterCounts keeps only one of the two visible.
        this.doubleThunderBooster = new BoosterWidget(TextureCache.playScreenAtlas.findRegion("btn_booster_thunder"));
        this.doubleThunderBooster.setPosition(this.thunderBooster.getX() + 80.0f, hudY + 13.0f);
        this.boardGroup.addActor(this.doubleThunderBooster);
        this.movesPanel = new RegionImage(TextureCache.playScreenAtlas.findRegion("move_bg"));
        this.movesPanel.setPosition(12.0f, hudY + 117.0f);
        this.boardGroup.addActor(this.movesPanel);
        this.movesTitle = new FittingLabel(LanguageManager.getInstance().translate("play_move"), FontManager.getInstance().getFont("fntPlay"));
        this.movesTitle.alignTo(this.movesPanel, hudY + 170.0f);
        this.boardGroup.addActor(this.movesTitle);
        // Shows moves or whole seconds. clearDialogs, onMoveResult and updateHud set its text.
        this.movesLabel = new FittingLabel("0", FontManager.getInstance().getFont("score_move"));
        this.movesLabel.setWidth(this.movesPanel.getWidth());
        this.movesLabel.setAlignment(Align.center);
        this.movesLabel.setPosition(this.movesPanel.getX(), hudY + 131.0f);
        this.boardGroup.addActor(this.movesLabel);
        this.scorePanel = new Group();
        this.scorePanel.setPosition(0.0f, (extraHeight / 3.0f) + -12.0f);
        this.boardGroup.addActor(this.scorePanel);
        this.scorePanel.setSize(640.0f, 47.0f);
        RegionImage scoreBg = new RegionImage(TextureCache.playScreenAtlas.findRegion("score_arcade_bg"));
        scoreBg.setPosition(293.0f, 8.0f);
        this.scorePanel.addActor(scoreBg);
        FittingLabel scoreTitle = new FittingLabel(LanguageManager.getInstance().translate("play_score"), FontManager.getInstance().getFont("fntPlay"));
        scoreTitle.setAlignment(Align.bottomLeft);
        scoreTitle.setPosition(scoreBg.getX() + 5.0f, scoreBg.getY() + 1.0f);
        // The title is fitted into 90 units first. The score label is then placed 10 after the
        // title's preferred width, so a longer translated title pushes the score to the right.
        scoreTitle.setWidth(90.0f);
        scoreTitle.fitText();
        this.scorePanel.addActor(scoreTitle);
        this.scoreLabel = new FittingLabel("0", FontManager.getInstance().getFont("play_score"));
        this.scoreLabel.setPosition(scoreTitle.getX() + scoreTitle.getPrefWidth() + 10.0f, scoreBg.getY() + 5.0f);
        this.scorePanel.addActor(this.scoreLabel);
        RegionImage levelBg = new RegionImage(TextureCache.playScreenAtlas.findRegion("level_bg"));
        levelBg.setPosition(470.0f, 0.0f);
        this.scorePanel.addActor(levelBg);
        // Left empty here. clearDialogs sets "Level <id>" once a level is loaded.
        this.levelLabel = new FittingLabel("", FontManager.getInstance().getFont("play_level"));
        this.levelLabel.setFontScale(0.9f);
        this.levelLabel.setWidth(levelBg.getWidth());
        this.levelLabel.setAlignment(Align.center);
        this.levelLabel.setPosition(470.0f, levelBg.getY() + 28.0f);
        this.scorePanel.addActor(this.levelLabel);
        this.processBg = new RegionImage(TextureCache.playScreenAtlas.findRegion("score_process_bg"));
        this.processBg.setPosition(7.0f, 8.0f);
        this.scorePanel.addActor(this.processBg);
        this.progressBar = new GaugeGroup(new TextureRegion(TextureCache.playScreenAtlas.findRegion("score_process_active")));
        // The bar starts empty. act sets it each frame from displayedScore.
        this.progressBar.applyPercent(0.0f);
        this.progressBar.setPosition(31.0f, 10.0f);
        this.scorePanel.addActor(this.progressBar);
        // All three stars start grey and unpositioned. clearDialogs places them along the bar,
        // because their positions depend on the level's star scores.
        this.star1 = new RegionImage(TextureCache.playScreenAtlas.findRegion("start1_grey"));
        this.scorePanel.addActor(this.star1);
        this.star2 = new RegionImage(TextureCache.playScreenAtlas.findRegion("start1_grey"));
        this.scorePanel.addActor(this.star2);
        this.star3 = new RegionImage(TextureCache.playScreenAtlas.findRegion("start1_grey"));
        this.scorePanel.addActor(this.star3);
        ButtonWidget pauseButton = new ButtonWidget(TextureCache.playScreenAtlas.findRegion("btn_pause"));
        pauseButton.setPosition(590.0f, hudY + 194.0f);
        this.boardGroup.addActor(pauseButton);
        pauseButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ArcadeGameScreen.this.showPauseMenu();
            }
        }));
        // Runs last, because startLevel fills targetGroup and targetLabels and adds the board to
        // boardGroup, all of which must already exist.
        startLevel();
    }

    @Override
    public void hide() {
        // Drops every reference to HUD actors so resetState can rebuild them. act returns early
        // when scoreLabel is null, which is the case after this runs.
        super.hide();
        this.scoreLabel = null;
        this.levelLabel = null;
        this.movesLabel = null;
        this.processBg = null;
        this.progressBar = null;
        this.star1 = null;
        this.star2 = null;
        this.star3 = null;
        this.chefAnim = null;
        this.chefHappyAnim = null;
        this.catAnim = null;
        this.catFireAnim = null;
        this.thunderBooster = null;
        this.boomBooster = null;
        this.hammerBooster = null;
        this.colorBooster = null;
        this.doubleThunderBooster = null;
        this.movesTitle = null;
        this.targetGroup = null;
        this.targetLabels = null;
        this.shopButton = null;
        this.boardGroup = null;
        this.selectedBooster = null;
        this.blurOverlay = null;
        this.helpGroup = null;
        this.helpShowing = false;
        this.scorePanel = null;
        this.movesPanel = null;
    }


    @Override
    protected void onBoardSettled() {
        // The shop hint is shown at most once per install, when the player holds at least 10 coins
        // in this level's category and the level has no guide of its own.
        if (!SweetWonderlandGame.getPreferences().getBoolean("HelpShop")) {
            if (SweetWonderlandGame.getPreferences().getIntOr(LevelLoader.LevelCategory.indexOf(this.level.category) + "_Coin", 0) >= 10 && !this.level.hasGuide) {
                // The flag is saved and flushed before the popup appears, so the hint does not
                // come back even if play is cut short.
                SweetWonderlandGame.getPreferences().putBoolean("HelpShop", true);
                SweetWonderlandGame.getPreferences().flush();
                ArrayList<Actor> actors = new ArrayList<>();
                actors.add(this.shopButton);
                ArrayList<String> helpMessages = new ArrayList<>();
                helpMessages.add(LanguageManager.getInstance().translate("shop_help"));
                // Only the shop button is passed as the highlighted actor. The bubble is placed 60
                // to the right of the hammer widget.
                showHelpPopup(this.hammerBooster.getX() + 60.0F, this.hammerBooster.getY(), actors, helpMessages);
            }
        }
    }

    @Override
    public void startPlaying() {
        super.startPlaying();
    }

    @Override
    public void onShopClosed() {
        // Counts are reloaded because the shop may have changed them in preferences.
        super.onShopClosed();
        loadBoosterCounts();
        // Holds the count of whichever of the color and double thunder boosters this goal type
        // shows, so the hidden one cannot trigger the hint.
        int count = this.doubleThunderBooster.getCount();
        if (this.level.goalType == LevelLoader.GoalType.Fall || this.level.goalType == LevelLoader.GoalType.Star || this.level.goalType == LevelLoader.GoalType.KillCookie) {
            count = this.colorBooster.getCount();
        }
        // The booster hint is shown once, on the first shop close when any shown booster has a
        // count above 0. Only boosters with a count above 0 are highlighted; with hammer at 2 and
        // all others at 0, the list holds just the hammer.
        if (!SweetWonderlandGame.getPreferences().getBoolean("HelpBooster") && (this.hammerBooster.getCount() > 0 || this.boomBooster.getCount() > 0 || this.thunderBooster.getCount() > 0 || count > 0)) {
            SweetWonderlandGame.getPreferences().putBoolean("HelpBooster", true);
            SweetWonderlandGame.getPreferences().flush();
            ArrayList<Actor> actors = new ArrayList<>();
            if (this.hammerBooster.getCount() > 0) {
                actors.add(this.hammerBooster);
            }
            if (this.boomBooster.getCount() > 0) {
                actors.add(this.boomBooster);
            }
            if (this.thunderBooster.getCount() > 0) {
                actors.add(this.thunderBooster);
            }
            if (this.level.goalType == LevelLoader.GoalType.Fall || this.level.goalType == LevelLoader.GoalType.Star || this.level.goalType == LevelLoader.GoalType.KillCookie) {
                if (this.colorBooster.getCount() > 0) {
                    actors.add(this.colorBooster);
                }
            } else if (this.doubleThunderBooster.getCount() > 0) {
                actors.add(this.doubleThunderBooster);
            }
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(LanguageManager.getInstance().translate("booster_help"));
            // The bubble is placed 140 right of and 170 below the hammer widget.
            showHelpPopup(this.hammerBooster.getX() + 140.0F, this.hammerBooster.getY() - 170.0F, actors, helpMessages);
        }
    }

    /**
     * Once the goal is met, the countdown stays stopped after a resume.
     */
    @Override
    public void resumeGame() {
        super.resumeGame();
        if (isWin()) {
            this.countdownRunning = false;
        }
    }

    /**
     * Goal check for each goal type. Counters that count down (collect targets, chainsLeft,
     * cracksLeft, monstersLeft) are met at 0 or less. Counters that count up (killsDone, keysCollected,
     * boatsCollected, starsCollected) are met once they reach their target.
     */
    @Override
    protected boolean isWin() {
        switch (this.level.goalType) {
            case Score:
                // A Score level is won at star1, the lowest star threshold.
                return this.score >= this.level.star1;
            case Collect:
                // collectTargets is indexed like collectTypes. An empty list counts as met.
                for (int i = 0; i < this.level.collectTargets.size(); i++) {
                    if (this.level.collectTargets.get(i).intValue() > 0) {
                        return false;
                    }
                }
                return true;
            case Block:
                return this.level.chainsLeft <= 0;
            case CellType:
                return this.level.cracksLeft <= 0;
            case KillBoss:
            case KillCookie:
            case KillBullet:
                return this.level.killsDone >= this.level.kills;
            case Kill:
                // Both monster kinds must be done: killsDone must reach kills, and monstersLeft
                // must be 0 or less.
                return this.level.killsDone >= this.level.kills && this.level.monstersLeft <= 0;
            case Fall:
                // fall1 pieces count in keysCollected against keys, and fall2 pieces count in
                // boatsCollected against boats. This matches PieceScoreAction.
                return this.level.keysCollected >= this.level.keys && this.level.boatsCollected >= this.level.boats;
            case Star:
                return this.level.starsCollected >= this.level.starCount;
            // Goal types not listed here can never be won through this check.
            default:
                return false;
        }
    }

    @Override
    protected void prepareLevel() {
        // The level number comes from preferences under "<Arcade category index>_CurrentLevel",
        // with 1 as the default.
        int levelId = SweetWonderlandGame.getPreferences().getIntOr(LevelLoader.LevelCategory.indexOf(LevelLoader.LevelCategory.Arcade) + "_CurrentLevel", 1);
        this.level = new LevelLoader();
        this.level.loadLevel(levelId, 3);
    }

    @Override
    protected void updateHud() {
        // Whole seconds, rounded down: a displayedTime of 12.7 shows "12".
        this.movesLabel.setText("" + MathUtils.floor((float) this.displayedTime));
    }

    @Override
    public void startLevel() {
        // The board is added to boardGroup after all HUD actors, so it is drawn above them.
        super.startLevel();
        this.boardGroup.addActor(this.board);

        // The panel is rebuilt from scratch for each level. The order in which children are added
        // below fixes the child indexes that the board callbacks use.
        this.targetGroup.clear();
        this.targetLabels.clear();
        BitmapFont font = FontManager.getInstance().getFont("play_target");
        FittingLabel targetTitle = new FittingLabel(LanguageManager.getInstance().translate("play_target"), FontManager.getInstance().getFont("fntPlay"));
        // The default title spot above the count row. Score levels move it down to y = 5.
        targetTitle.setPosition(18.0f, 28.0f);
        targetTitle.setFontScale(0.9f);
        // A Score goal shows only the title and the star1 score. Nothing is added to targetLabels,
        // because no callback updates a label for this goal.
        if (this.level.goalType == LevelLoader.GoalType.Score) {
            targetTitle.setPosition(18.0f, 5.0f);
            this.targetGroup.addActor(targetTitle);
            FittingLabel star1Label = new FittingLabel("" + this.level.star1, font);
            star1Label.setFontScale(0.9f);
            star1Label.setPosition(125.0f, 16.0f);
            this.targetGroup.addActor(star1Label);
        } else if (this.level.goalType == LevelLoader.GoalType.Block) {
            this.targetGroup.addActor(targetTitle);
            FittingLabel chainCount = new FittingLabel("" + this.level.chainsLeft, font);
            chainCount.setFontScale(0.9f);
            chainCount.setWidth(40.0f);
            // The count starts 5 after the title's width, and its icon is drawn above it in the
            // same column, at y = 27.
            chainCount.setPosition(targetTitle.getX() + targetTitle.getWidth() + 5.0f, -2.0f);
            chainCount.setAlignment(Align.center);
            this.targetGroup.addActor(chainCount);
            this.targetLabels.add(chainCount);
            RegionImage chainIcon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("chain1"));
            chainIcon.setPosition(chainCount.getX(), 27.0f);
            chainIcon.setSize(40.0f, 40.0f);
            this.targetGroup.addActor(chainIcon);
        } else if (this.level.goalType == LevelLoader.GoalType.CellType) {
            this.targetGroup.addActor(targetTitle);
            FittingLabel iceCount = new FittingLabel("" + this.level.cracksLeft, font);
            iceCount.setFontScale(0.9f);
            iceCount.setWidth(40.0f);
            iceCount.setPosition(targetTitle.getX() + targetTitle.getWidth() + 5.0f, -2.0f);
            iceCount.setAlignment(Align.center);
            this.targetGroup.addActor(iceCount);
            this.targetLabels.add(iceCount);
            RegionImage iceIcon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("icon_ice1"));
            iceIcon.setPosition(iceCount.getX(), 27.0f);
            iceIcon.setSize(40.0f, 40.0f);
            this.targetGroup.addActor(iceIcon);
        } else if (this.level.goalType == LevelLoader.GoalType.Star) {
            this.targetGroup.addActor(targetTitle);
            FittingLabel iceCount = new FittingLabel("" + this.level.cracksLeft, font);
            iceCount.setFontScale(0.9f);
            iceCount.setWidth(40.0f);
            iceCount.setPosition(targetTitle.getX() + targetTitle.getWidth() + 5.0f, -2.0f);
            iceCount.setAlignment(Align.center);
            this.targetGroup.addActor(iceCount);
            this.targetLabels.add(iceCount);
            RegionImage iceIcon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("icon_ice1"));
            iceIcon.setPosition(iceCount.getX(), 27.0f);
            iceIcon.setSize(40.0f, 40.0f);
            this.targetGroup.addActor(iceIcon);
            FittingLabel cookieStarCount = new FittingLabel("" + this.level.starCount, font);
            cookieStarCount.setFontScale(0.9f);
            cookieStarCount.setWidth(44.0f);
            cookieStarCount.setPosition(iceIcon.getX() + iceIcon.getWidth() + 5.0f, -2.0f);
            cookieStarCount.setAlignment(Align.center);
            this.targetGroup.addActor(cookieStarCount);
            this.targetLabels.add(cookieStarCount);
            RegionImage cookieStarIcon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("CookieStar"));
            cookieStarIcon.setPosition(cookieStarCount.getX(), 27.0f);
            cookieStarIcon.setSize(44.0f, 44.0f);
            this.targetGroup.addActor(cookieStarIcon);
        } else if (this.level.goalType == LevelLoader.GoalType.Fall) {
            this.targetGroup.addActor(targetTitle);
            if (this.level.keys <= 0 || this.level.boats <= 0) {
                if (this.level.keys > 0) {
                    FittingLabel fall1Count = new FittingLabel("" + this.level.keys, font);
                    fall1Count.setFontScale(0.9f);
                    fall1Count.setWidth(42.0f);
                    fall1Count.setPosition(targetTitle.getX() + targetTitle.getWidth() + 5.0f, -2.0f);
                    fall1Count.setAlignment(Align.center);
                    this.targetGroup.addActor(fall1Count);
                    this.targetLabels.add(fall1Count);
                    RegionImage fall1Icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("fall1"));
                    fall1Icon.setPosition(fall1Count.getX(), 27.0f);
                    fall1Icon.setSize(42.0f, 42.0f);
                    this.targetGroup.addActor(fall1Icon);
                } else {
                    FittingLabel fall2Count = new FittingLabel("" + this.level.boats, font);
                    fall2Count.setFontScale(0.9f);
                    fall2Count.setWidth(42.0f);
                    fall2Count.setPosition(targetTitle.getX() + targetTitle.getWidth() + 5.0f, -2.0f);
                    fall2Count.setAlignment(Align.center);
                    this.targetGroup.addActor(fall2Count);
                    this.targetLabels.add(fall2Count);
                    RegionImage fall2Icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("fall2"));
                    fall2Icon.setPosition(fall2Count.getX(), 27.0f);
                    fall2Icon.setSize(42.0f, 42.0f);
                    this.targetGroup.addActor(fall2Icon);
                }
            } else {
                FittingLabel fall1Count = new FittingLabel("" + this.level.keys, font);
                fall1Count.setFontScale(0.9f);
                fall1Count.setWidth(42.0f);
                fall1Count.setPosition(targetTitle.getX() + targetTitle.getWidth() + 5.0f, -2.0f);
                fall1Count.setAlignment(Align.center);
                this.targetGroup.addActor(fall1Count);
                this.targetLabels.add(fall1Count);
                RegionImage fall1Icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("fall1"));
                fall1Icon.setPosition(fall1Count.getX(), 27.0f);
                fall1Icon.setSize(42.0f, 42.0f);
                this.targetGroup.addActor(fall1Icon);
                FittingLabel fall2Count = new FittingLabel("" + this.level.boats, font);
                fall2Count.setFontScale(0.9f);
                fall2Count.setWidth(42.0f);
                fall2Count.setPosition(fall1Icon.getX() + fall1Icon.getWidth() + 5.0f, -2.0f);
                fall2Count.setAlignment(Align.center);
                this.targetGroup.addActor(fall2Count);
                this.targetLabels.add(fall2Count);
                RegionImage fall2Icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("fall2"));
                fall2Icon.setPosition(fall2Count.getX(), 27.0f);
                fall2Icon.setSize(42.0f, 42.0f);
                this.targetGroup.addActor(fall2Icon);
            }
        } else if (this.level.goalType == LevelLoader.GoalType.Collect) {
            // With fewer than 3 types the title is shown and items start after it, 50 apart. With
            // 3 or more, the title is left out to make room and items start at x = 21, 70 apart,
            // giving 21, 91, 161 for three types. onPieceCollected picks icon children based on this
            // same split.
            float firstX = 21.0f;
            float spacing = 70.0f;
            if (this.level.collectTypes.size() < 3) {
                this.targetGroup.addActor(targetTitle);
                firstX = targetTitle.getX() + targetTitle.getWidth();
                spacing = 50.0f;
            }
            for (int i = 0; i < this.level.collectTypes.size(); i++) {
                // collectTargets.get(i) holds the starting amount for collectTypes.get(i), so
                // labels, icons and the targets list share one index.
                FittingLabel countLabel = new FittingLabel("" + String.valueOf(this.level.collectTargets.get(i)), font);
                countLabel.setFontScale(0.9f);
                countLabel.setWidth(52.0f);
                countLabel.setPosition((i * spacing) + firstX, -2.0f);
                countLabel.setAlignment(Align.center);
                this.targetGroup.addActor(countLabel);
                this.targetLabels.add(countLabel);
                // The icon region is looked up by the type's toString name and drawn as a square
                // 52 wide above its count.
                RegionImage typeIcon = new RegionImage(TextureCache.getMainIconAtlas().findRegion(this.level.collectTypes.get(i).toString()));
                typeIcon.setPosition(countLabel.getX(), 23.0f);
                typeIcon.setSize(countLabel.getWidth(), countLabel.getWidth());
                this.targetGroup.addActor(typeIcon);
            }
        } else if (this.level.goalType == LevelLoader.GoalType.Kill) {
            this.targetGroup.addActor(targetTitle);
            FittingLabel monster2Count = new FittingLabel("" + this.level.monstersLeft, font);
            monster2Count.setFontScale(0.9f);
            monster2Count.setWidth(44.0f);
            monster2Count.setPosition(targetTitle.getX() + targetTitle.getWidth() + 5.0f, -2.0f);
            monster2Count.setAlignment(Align.center);
            this.targetGroup.addActor(monster2Count);
            this.targetLabels.add(monster2Count);
            RegionImage monster2Icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("monster2"));
            monster2Icon.setPosition(monster2Count.getX(), 27.0f);
            monster2Icon.setSize(44.0f, 44.0f);
            this.targetGroup.addActor(monster2Icon);
            if (this.level.kills > 0) {
                FittingLabel monster1Count = new FittingLabel("" + this.level.kills, font);
                monster1Count.setFontScale(0.9f);
                monster1Count.setWidth(44.0f);
                monster1Count.setPosition(monster2Icon.getX() + monster2Icon.getWidth() + 5.0f, -2.0f);
                monster1Count.setAlignment(Align.center);
                this.targetGroup.addActor(monster1Count);
                this.targetLabels.add(monster1Count);
                RegionImage monster1Icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("monster1"));
                monster1Icon.setPosition(monster1Count.getX(), 27.0f);
                monster1Icon.setSize(44.0f, 44.0f);
                this.targetGroup.addActor(monster1Icon);
            }
        } else if (this.level.goalType == LevelLoader.GoalType.KillCookie) {
            this.targetGroup.addActor(targetTitle);
            FittingLabel killCount = new FittingLabel("" + this.level.kills, font);
            killCount.setFontScale(0.9f);
            killCount.setWidth(44.0f);
            killCount.setPosition(targetTitle.getX() + targetTitle.getWidth() + 5.0f, -2.0f);
            killCount.setAlignment(Align.center);
            this.targetGroup.addActor(killCount);
            this.targetLabels.add(killCount);
            RegionImage monsterIcon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("Monster_Type1"));
            monsterIcon.setPosition(killCount.getX(), 27.0f);
            monsterIcon.setSize(44.0f, 44.0f);
            this.targetGroup.addActor(monsterIcon);
        } else if (this.level.goalType == LevelLoader.GoalType.KillBullet) {
            this.targetGroup.addActor(targetTitle);
            FittingLabel killCount = new FittingLabel("" + this.level.kills, font);
            killCount.setFontScale(0.9f);
            killCount.setWidth(40.0f);
            killCount.setPosition(targetTitle.getX() + targetTitle.getWidth() + 10.0f, -2.0f);
            killCount.setAlignment(Align.center);
            this.targetGroup.addActor(killCount);
            this.targetLabels.add(killCount);
            RegionImage catIcon = new RegionImage(TextureCache.bossCatAtlas.findRegion("boss_cat"));
            catIcon.setPosition(killCount.getX() + 5.0f, 27.0f);
            catIcon.setSize(29.0f, 44.0f);
            this.targetGroup.addActor(catIcon);
        } else if (this.level.goalType == LevelLoader.GoalType.KillBoss) {
            this.targetGroup.addActor(targetTitle);
            FittingLabel killCount = new FittingLabel("" + this.level.kills, font);
            killCount.setFontScale(0.9f);
            killCount.setWidth(40.0f);
            killCount.setPosition(targetTitle.getX() + targetTitle.getWidth() + 10.0f, -2.0f);
            killCount.setAlignment(Align.center);
            this.targetGroup.addActor(killCount);
            this.targetLabels.add(killCount);
            RegionImage bossIcon = new RegionImage(TextureCache.bossAtlas.findRegion("boss"));
            bossIcon.setPosition(killCount.getX() + 5.0f, 27.0f);
            bossIcon.setSize(29.0f, 44.0f);
            this.targetGroup.addActor(bossIcon);
        }
    }

    /**
     * Left empty, so arcade mode adds nothing of its own when the timer runs out or the countdown
     * starts.
     */
    @Override
    protected void onTimerExpired() {
    }

    @Override
    protected void onCountdownStarted() {
    }

    @Override
    protected void initLevelState() {
        // Per-level flags are reset after the base state, so a replayed level can light its stars
        // and finish a Score goal again.
        super.initLevelState();
        this.starsShown = 0;
        this.targetReached = false;
    }

    @Override
    protected void clearDialogs() {
        super.clearDialogs();
        // Stops any bounce or fill still running from the previous level before the stars and bar
        // are reset.
        this.processBg.clearActions();
        this.progressBar.clearActions();
        this.star1.clearActions();
        this.star2.clearActions();
        this.star3.clearActions();
        this.star1.setRegion(TextureCache.playScreenAtlas.findRegion("start1_grey"));
        this.star2.setRegion(TextureCache.playScreenAtlas.findRegion("start1_grey"));
        this.star3.setRegion(TextureCache.playScreenAtlas.findRegion("start1_grey"));
        // The bar is scaled to 110% of star3, so the third star stands short of the bar's end.
        // Each star's x is the bar's x plus the bar width times its score divided by that total,
        // shifted left by 20. With star3 = 5000 the total is 5500, and for star1 = 1000 on a bar
        // 550 wide the star sits at 31 + 100 - 20 = 111.
        float fullBarScore = this.level.star3 * 1.1f;
        this.star1.setPosition((this.progressBar.getX() + ((this.progressBar.getWidth() * this.level.star1) / fullBarScore)) - 20.0f, this.progressBar.getY());
        this.star2.setPosition((this.progressBar.getX() + ((this.progressBar.getWidth() * this.level.star2) / fullBarScore)) - 20.0f, this.progressBar.getY());
        this.star3.setPosition((this.progressBar.getX() + ((this.progressBar.getWidth() * this.level.star3) / fullBarScore)) - 20.0f, this.progressBar.getY());
        this.progressBar.setPercent(0.0f);
        this.levelLabel.setText("Level " + this.level.levelId);
        // A time of 0 marks a move-limited level, which shows the move title and remainingCount. A
        // timed level shows the time title and timeLeft rounded down, so 45.9 shows "45".
        if (this.level.time == 0) {
            this.movesTitle.setFontScale(1.0f);
            this.movesTitle.setText(LanguageManager.getInstance().translate("play_move"));
            this.movesTitle.fitText();
            this.movesLabel.setText("" + this.remainingCount);
        } else {
            this.movesTitle.setFontScale(1.0f);
            this.movesTitle.setText(LanguageManager.getInstance().translate("play_time"));
            this.movesTitle.fitText();
            this.movesLabel.setText("" + ((int) Math.floor(this.timeLeft)));
        }
        loadBoosterCounts();
        // KillBullet levels replace the chef with the cat. Any earlier cat is removed first so a
        // repeated reset does not stack two. The new cat is centred on the chef's x, 12 lower,
        // scaled by 1.12, and drawn at the chef's depth.
        if (this.level.goalType == LevelLoader.GoalType.KillBullet) {
            this.chefAnim.setVisible(false);
            if (this.catAnim != null) {
                this.catAnim.remove();
            }
            this.catAnim = new AnimatedSprite(TextureCache.bossCatAtlas.createSprites("boss_cat"), 0.12f);
            this.catAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
            this.catAnim.setPosition((this.chefAnim.getX() + (this.chefAnim.getWidth() / 2.0f)) - (this.catAnim.getWidth() / 2.0f), this.chefAnim.getY() - 12.0f);
            this.catAnim.setScale(1.12f);
            this.boardGroup.addActorAfter(this.chefAnim, this.catAnim);
            return;
        }
        // On every other goal type the chef comes back and the cat is dropped, which keeps
        // onBulletFired from firing at it.
        this.chefAnim.setVisible(true);
        if (this.catAnim != null) {
            this.catAnim.remove();
            this.catAnim = null;
        }
    }

    @Override
    protected void showGameOver() {
        super.showGameOver();
    }

    @Override
    public void showPauseMenu() {
        super.showPauseMenu();
    }

    @Override
    public void showShop() {
        super.showShop();
    }

    @Override
    protected void showWinDialog() {
        super.showWinDialog();
    }

    @Override
    protected void onComboCount(int combo) {
        // Any combo of at least 1 asks for the happy chef, and playChefHappy ignores the request
        // while one is already playing.
        if (combo >= 1) {
            playChefHappy();
        }
    }

    /**
     * A cleared ice cell flies to the icon at child 2 and counts down cracksLeft. This matches the
     * CellType layout and the first item of the Star layout.
     */
    @Override
    protected void onIceCracked(Actor actor) {
        // A new ice image the size of the cleared cell is moved into boardGroup coordinates by
        // adding the board's offset, so it starts its flight exactly over the cell.
        final RegionImage iceImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("icon_ice1"), actor.getWidth(), actor.getHeight());
        iceImage.setPosition(this.board.getX() + actor.getX(), this.board.getY() + actor.getY());
        this.boardGroup.addActor(iceImage);
        // Counted as pending until the completion below lowers it again.
        this.pendingActions++;
        final RegionImage targetIcon = (RegionImage) this.targetGroup.getChildren().get(2);
        ActionEffects.spinToTarget(iceImage, targetIcon.getX() + this.targetGroup.getX(), targetIcon.getY() + this.targetGroup.getY(), targetIcon.getWidth(), targetIcon.getHeight(), Actions.run(new Runnable() {
            @Override
            public void run() {
                iceImage.remove();
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetBackplane);
                // The count shown is cracksLeft as changed here, in label 0.
                ArcadeGameScreen.this.level.cracksLeft = ArcadeGameScreen.this.level.cracksLeft - 1;
                ArcadeGameScreen.this.targetLabels.get(0).setText("" + ArcadeGameScreen.this.level.cracksLeft);
                if (ArcadeGameScreen.this.level.cracksLeft <= 0) {
                    RegionImage finishMark = new RegionImage(TextureCache.playScreenAtlas.findRegion("finish"));
                    finishMark.setPosition(ArcadeGameScreen.this.targetLabels.get(0).getX(), ArcadeGameScreen.this.targetLabels.get(0).getY() - 3.0f);
                    finishMark.setVisible(false);
                    ArcadeGameScreen.this.targetGroup.addActor(finishMark);
                    ArcadeGameScreen.this.showInPlaceOf(finishMark, ArcadeGameScreen.this.targetLabels.get(0));
                    // isWin is still checked, because a Star level also needs its cookie stars
                    // before the goal is met.
                    if (ArcadeGameScreen.this.isWin()) {
                        ArcadeGameScreen.this.board.showTargetComplete();
                        ArcadeGameScreen.this.board.requestAutoMove(ArcadeGameScreen.this.remainingCount);
                    }
                }
                ArcadeGameScreen.this.pendingActions--;
            }
        }));
    }

    /**
     * Cells are 72 units. The sprite's x comes from position.row and its y from cols - 1 -
     * position.col. With the board at (0, 0), cols = 9, row 2 and col 3, the sprite sits at x =
     * 144 + 36 minus half its width, and y = 5 * 72 - 118 = 242.
     */
    private void animatePainterAt(final Position position) {
        AnimatedSprite painterAnim = new AnimatedSprite(TextureCache.boosterPainterAtlas.createSprites("paint"), 0.07727273f, 1);
        painterAnim.setPosition((this.board.getX() + (position.row * 72.0f)) - (painterAnim.getWidth() / 2.0f) + 36.0f, (this.board.getY() + ((this.levelState.cols - 1 - position.col) * 72.0f)) - 118.0f);
        this.boardGroup.addActor(painterAnim);
        // 1.3136364 seconds is 17 frames at 0.07727273 seconds each, so the board effect starts on
        // that frame of the animation.
        painterAnim.addAction(Actions.sequence(Actions.delay(1.3136364f), Actions.run(new Runnable() {
            @Override
            public void run() {
                ArcadeGameScreen.this.board.useBooster(position, Square.Booster.Painter);
            }
        })));
    }

    @Override
    protected void onMoveResult(boolean moveResult) {
        super.onMoveResult(moveResult);
        // The label is refreshed after a move only when the level counts moves.
        if (this.hasCounter) {
            this.movesLabel.setText("" + this.remainingCount);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs each frame once the level is loaded. It copies displayedScore into the label and
        // sets the bar to displayedScore * 100 / (star3 * 1.1). With star3 = 5000 and a displayed
        // score of 2750, the bar shows 50%.
        if (this.loaded) {
            Label label = this.scoreLabel;
            if (label == null) {
                return;
            }
            label.setText("" + this.displayedScore);
            this.progressBar.applyPercent((this.displayedScore * 100.0f) / (this.level.star3 * 1.1f));
            // At most one star is lit per frame, in the order 1, 2, 3, gated by starsShown. A
            // score that jumps past star3 at once lights the three stars over three frames.
            if (this.displayedScore >= this.level.star1 && this.starsShown == 0) {
                this.starsShown++;
                this.star1.setRegion(TextureCache.playScreenAtlas.findRegion("start1_active"));
                ActionEffects.bounceRepeated(this.star1, 0.2f, 0.2f, 2);
                // The sparkle is added just below the star in the score panel and removed after 3
                // seconds.
                final ParticleActor star1Sparkle = new ParticleActor("effects/staractive.p", TextureCache.playScreenAtlas);
                star1Sparkle.setPosition(this.star1.getX() + (this.star1.getWidth() / 2.0f), this.star1.getY() + (this.star1.getHeight() / 2.0f));
                this.scorePanel.addActorBefore(this.star1, star1Sparkle);
                star1Sparkle.resetEffect();
                star1Sparkle.addAction(Actions.sequence(Actions.delay(3.0f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        star1Sparkle.remove();
                    }
                })));
            } else if (this.displayedScore < this.level.star2 || this.starsShown != 1) {
                if (this.displayedScore < this.level.star3 || this.starsShown != 2) {
                    return;
                }
                this.starsShown++;
                this.star3.setRegion(TextureCache.playScreenAtlas.findRegion("start1_active"));
                ActionEffects.bounceRepeated(this.star3, 0.2f, 0.2f, 2);
                final ParticleActor star3Sparkle = new ParticleActor("effects/staractive.p", TextureCache.playScreenAtlas);
                star3Sparkle.setPosition(this.star3.getX() + (this.star3.getWidth() / 2.0f), this.star3.getY() + (this.star3.getHeight() / 2.0f));
                this.scorePanel.addActorBefore(this.star3, star3Sparkle);
                star3Sparkle.resetEffect();
                star3Sparkle.addAction(Actions.sequence(Actions.delay(3.0f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        star3Sparkle.remove();
                    }
                })));
            } else {
                this.starsShown++;
                this.star2.setRegion(TextureCache.playScreenAtlas.findRegion("start1_active"));
                ActionEffects.bounceRepeated(this.star2, 0.2f, 0.2f, 2);
                final ParticleActor star2Sparkle = new ParticleActor("effects/staractive.p", TextureCache.playScreenAtlas);
                star2Sparkle.setPosition(this.star2.getX() + (this.star2.getWidth() / 2.0f), this.star2.getY() + (this.star2.getHeight() / 2.0f));
                this.scorePanel.addActorBefore(this.star2, star2Sparkle);
                star2Sparkle.resetEffect();
                star2Sparkle.addAction(Actions.sequence(Actions.delay(3.0f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        star2Sparkle.remove();
                    }
                })));
            }
        }
    }

    /**
     * A monster piece flies from the board into the Kill goal panel. monster2 pieces go to child 2
     * and label 0 and count down monstersLeft. Other pieces go to child 4 and label 1 and count up
     * killsDone.
     */
    @Override
    protected void onMonsterDied(final CookieActor monster, final Square.SquareType squareType) {
        int labelIndex;
        // Any running action on the monster is stopped before it is moved into boardGroup for the
        // flight.
        monster.clearActions();
        this.pendingActions++;
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.BadMonsterFail);
        monster.setOriginToBottom();
        if (squareType == Square.SquareType.monster2) {
            labelIndex = 0;
        } else {
            labelIndex = 1;
        }
        monster.setVisible(false);
        // It is hidden while it moves from the board into boardGroup, and the board's offset is
        // added so its place on screen does not change.
        monster.setPosition(this.board.getX() + monster.getX(), this.board.getY() + monster.getY());
        this.boardGroup.addActor(monster);
        monster.setVisible(true);
        // A monster2 gives child (0 + 1) * 2 = 2 and any other type gives child 4, which match the
        // Kill layout from startLevel.
        final RegionImage targetIcon = (RegionImage) this.targetGroup.getChildren().get((labelIndex + 1) * 2);
        ActionEffects.moveToTarget(monster, targetIcon.getX() + this.targetGroup.getX(), targetIcon.getY() + this.targetGroup.getY(), targetIcon.getWidth(), targetIcon.getHeight(), Actions.run(new Runnable() {
            @Override
            public void run() {
                int remaining;
                if (squareType == Square.SquareType.monster2) {
                    ArcadeGameScreen.this.level.monstersLeft--;
                    remaining = ArcadeGameScreen.this.level.monstersLeft;
                } else {
                    ArcadeGameScreen.this.level.killsDone++;
                    // For other types the label shows kills minus killsDone, so with kills = 5 the
                    // third kill shows "2".
                    remaining = ArcadeGameScreen.this.level.kills - ArcadeGameScreen.this.level.killsDone;
                }
                monster.fadeOutAndRemove();
                ArcadeGameScreen.this.targetLabels.get(labelIndex).setText("" + remaining);
                // The finish mark and the win check run only when the shown count reaches exactly
                // 0.
                if (remaining == 0) {
                    RegionImage finishMark = new RegionImage(TextureCache.playScreenAtlas.findRegion("finish"));
                    finishMark.setPosition(ArcadeGameScreen.this.targetLabels.get(labelIndex).getX(), ArcadeGameScreen.this.targetLabels.get(labelIndex).getY() - 3.0f);
                    finishMark.setVisible(false);
                    ArcadeGameScreen.this.targetGroup.addActor(finishMark);
                    ArcadeGameScreen.this.showInPlaceOf(finishMark, ArcadeGameScreen.this.targetLabels.get(labelIndex));
                    if (ArcadeGameScreen.this.isWin()) {
                        ArcadeGameScreen.this.board.showTargetComplete();
                        ArcadeGameScreen.this.board.requestAutoMove(ArcadeGameScreen.this.remainingCount);
                    }
                }
                ArcadeGameScreen.this.pendingActions--;
            }
        }));
    }

    /**
     * Only KillBullet levels have the cat, so bullets on other levels do nothing here.
     */
    @Override
    protected void onBulletFired(float x, float y) {
        if (this.catAnim == null) {
            return;
        }
        this.pendingActions++;
        final RegionImage bullet = new RegionImage(TextureCache.playScreenAtlas.findRegion("bullet"), 40.0f, 40.0f);
        // The bullet starts near the top-right corner of the 72-unit cell at (x, y) on the board.
        bullet.setPosition(this.board.getX() + x + 72.0f - bullet.getWidth() - 3.0f, this.board.getY() + y + 3.0f);
        // After a 0.4 second scale step, it flies in 0.6 seconds to a random spot on the cat, 40
        // to 100 to the right of and 120 to 150 above the cat's origin.
        bullet.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f, 0.4f), Actions.moveTo(this.catAnim.getX() + MathUtils.random(40, 100), this.catAnim.getY() + MathUtils.random(120, 150), 0.6f), Actions.run(new Runnable() {
            @Override
            public void run() {

                final Actor explosion = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("boom_effect"), 0.08f, 1);
                explosion.setPosition(bullet.getX(), bullet.getY());
                ArcadeGameScreen.this.boardGroup.addActor(explosion);


                // The fire animation takes the cat's position and scale, and the cat is hidden
                // while it plays. Later hits during the fire still count but start no second
                // animation.
                if (ArcadeGameScreen.this.catFireAnim == null && ArcadeGameScreen.this.catAnim != null) {

                    ArcadeGameScreen.this.catFireAnim = new AnimatedSprite(TextureCache.bossCatAtlas.createSprites("boss_cat_fire"), 0.1f, 1, true);
                    ArcadeGameScreen.this.catFireAnim.setPosition(ArcadeGameScreen.this.catAnim.getX(), ArcadeGameScreen.this.catAnim.getY());
                    ArcadeGameScreen.this.catFireAnim.setScale(ArcadeGameScreen.this.catAnim.getScaleX());
                    ArcadeGameScreen.this.catFireAnim.setFinishListener(new BoardListener.Animatable() {
                        @Override
                        public void onComplete() {
                            // When the fire ends and the goal is met, the cat is dropped and the
                            // chef returns. Otherwise the cat restarts its loop.
                            if (ArcadeGameScreen.this.isWin()) {
                                if (ArcadeGameScreen.this.catAnim != null) {
                                    ArcadeGameScreen.this.catAnim.remove();
                                    ArcadeGameScreen.this.catAnim = null;
                                    ArcadeGameScreen.this.chefAnim.setVisible(true);
                                }
                            } else {
                                ArcadeGameScreen.this.catAnim.rewind();
                                ArcadeGameScreen.this.catAnim.setVisible(true);
                            }
                            ArcadeGameScreen.this.catFireAnim = null;
                        }
                    });
                    ArcadeGameScreen.this.boardGroup.addActorAfter(ArcadeGameScreen.this.catAnim, ArcadeGameScreen.this.catFireAnim);
                    ArcadeGameScreen.this.catAnim.setVisible(false);
                }
                bullet.remove();
                // killsDone never goes past kills, so the shown remaining count never drops
                // below 0.
                if (ArcadeGameScreen.this.level.killsDone < ArcadeGameScreen.this.level.kills) {
                    ArcadeGameScreen.this.level.killsDone++;
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.BadMonsterHit);
                    ArcadeGameScreen.this.targetLabels.get(0).setText("" + (ArcadeGameScreen.this.level.kills - ArcadeGameScreen.this.level.killsDone));
                    // Each counted hit checks the goal. The win also reports the monster kill to
                    // the game and replaces label 0 with the finish mark.
                    if (ArcadeGameScreen.this.isWin()) {
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.BadMonsterFail);
                        ScreenManager.getInstance().getGame().onMonsterKilled();
                        RegionImage finishMark = new RegionImage(TextureCache.playScreenAtlas.findRegion("finish"));
                        finishMark.setPosition(ArcadeGameScreen.this.targetLabels.get(0).getX(), ArcadeGameScreen.this.targetLabels.get(0).getY() - 3.0f);
                        finishMark.setVisible(false);
                        ArcadeGameScreen.this.targetGroup.addActor(finishMark);
                        ArcadeGameScreen.this.showInPlaceOf(finishMark, ArcadeGameScreen.this.targetLabels.get(0));
                        ArcadeGameScreen.this.board.showTargetComplete();
                        ArcadeGameScreen.this.board.requestAutoMove(ArcadeGameScreen.this.remainingCount);
                    }
                }
                ArcadeGameScreen.this.pendingActions--;
            }
        })));
        this.boardGroup.addActor(bullet);
    }

    /**
     * Same cell-to-screen mapping as animatePainterAt, with offsets of -135 and -235 for the gun
     * sprite.
     */
    private void playGunAt(final Position position) {
        AnimatedSprite gunAnim = new AnimatedSprite(TextureCache.boosterGunAtlas.createSprites("gun"), 0.057692308f, 1);
        gunAnim.setPosition((this.board.getX() + (position.row * 72.0f)) - 135.0f, (this.board.getY() + ((this.levelState.cols - 1 - position.col) * 72.0f)) - 235.0f);
        this.boardGroup.addActor(gunAnim);
        // 0.9230769 seconds is 16 frames at 0.057692308 seconds each.
        gunAnim.addAction(Actions.sequence(Actions.delay(0.9230769f), Actions.run(new Runnable() {
            @Override
            public void run() {
                ArcadeGameScreen.this.board.useBooster(position, Square.Booster.Gun);
            }
        })));
    }

    @Override
    protected void addScore(float x, float y, int points) {
        super.addScore(x, y, points);
        // Fires once per level, on the first score at or above star1, and only for Score goals.
        if (this.level.goalType == LevelLoader.GoalType.Score && !this.targetReached && this.score >= this.level.star1) {
            this.targetReached = true;
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.TargetCompleteBg);
            // On timed levels the time left becomes bonus moves: round(timeLeft / (20 - 15 *
            // levelId / 80)), capped at 7. For level 40 the divisor is 12.5, so 50 seconds gives 4
            // moves and 100 seconds gives 8, which is capped to 7. The countdown is then stopped.
            if (this.level.time > 0) {
                double bonusMoves = Math.round(this.timeLeft / (20.0f - ((15.0f * this.level.levelId) / 80.0f)));
                this.remainingCount = (int) (bonusMoves > 7 ? 7 : bonusMoves);
                this.countdownRunning = false;
            }
            this.board.showTargetComplete();
            this.board.requestAutoMove(this.remainingCount);
        }
    }

    @Override
    protected void onTimeBonusGained(final float x, final float y, final float seconds) {
        // Move-limited levels have no clock, so time bonuses are dropped there.
        if (this.level.time == 0) {
            return;
        }
        // Negative amounts already carry their own minus sign, so only positive ones get "+". The
        // label shows whole seconds, so 5.8 shows "+5s" and -3 shows "-3s".
        String sign = seconds < 0.0f ? "" : "+";
        BitmapFont font = FontManager.getInstance().getFont("fntMission");
        final FittingLabel timeLabel = new FittingLabel(sign + ((int) seconds) + "s", font);
        timeLabel.setFontScale(0.8f);
        timeLabel.setPosition(x, y);
        this.boardGroup.addActor(timeLabel);
        // The label flies to just below the moves label. The full seconds value is added to
        // timeLeft only when it lands.
        ActionEffects.flyToAndFade(timeLabel, this.movesLabel.getX(), this.movesLabel.getY() - 30.0f, Actions.run(new Runnable() {
            @Override
            public void run() {
                timeLabel.remove();
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetBackplane);
                ArcadeGameScreen.this.timeLeft += seconds;
            }
        }));
    }

    /**
     * On Block goals, a cleared chain flies to the icon at child 2 and counts down chainsLeft.
     * This path does not touch pendingActions.
     */
    @Override
    protected void onPieceClear(final CookieActor piece) {
        // Only Block goals react to cleared pieces. Every other goal type ignores them here.
        if (this.level.goalType == LevelLoader.GoalType.Block) {
            final RegionImage chainImage = new RegionImage(TextureCache.getMainIconAtlas().findRegion("chain1"), piece.getWidth(), piece.getHeight());
            chainImage.setPosition(this.board.getX() + piece.getX(), this.board.getY() + piece.getY());
            this.boardGroup.addActor(chainImage);
            final RegionImage targetIcon = (RegionImage) this.targetGroup.getChildren().get(2);
            ActionEffects.spinToTarget(chainImage, targetIcon.getX() + this.targetGroup.getX(), targetIcon.getY() + this.targetGroup.getY(), targetIcon.getWidth(), targetIcon.getHeight(), Actions.run(new Runnable() {
                @Override
                public void run() {
                    chainImage.remove();
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetBackplane);
                    // After each chain the goal is checked again, and a met goal replaces label 0
                    // with the finish mark.
                    ArcadeGameScreen.this.level.chainsLeft = ArcadeGameScreen.this.level.chainsLeft - 1;
                    ArcadeGameScreen.this.targetLabels.get(0).setText("" + ArcadeGameScreen.this.level.chainsLeft);
                    if (ArcadeGameScreen.this.isWin()) {
                        RegionImage finishMark = new RegionImage(TextureCache.playScreenAtlas.findRegion("finish"));
                        finishMark.setPosition(ArcadeGameScreen.this.targetLabels.get(0).getX(), ArcadeGameScreen.this.targetLabels.get(0).getY() - 3.0f);
                        finishMark.setVisible(false);
                        ArcadeGameScreen.this.targetGroup.addActor(finishMark);
                        ArcadeGameScreen.this.showInPlaceOf(finishMark, ArcadeGameScreen.this.targetLabels.get(0));
                        ArcadeGameScreen.this.board.showTargetComplete();
                        ArcadeGameScreen.this.board.requestAutoMove(ArcadeGameScreen.this.remainingCount);
                    }
                }
            }));
        }
    }

    @Override
    protected void onPieceDropped(final CookieActor piece, final Square.SquareType squareType) {
        // Lowered again in PieceScoreAction once the piece reaches the goal panel.
        this.pendingActions++;
        piece.setVisible(false);
        // The piece is moved from the board into boardGroup, with the board's offset added so its
        // place on screen stays the same.
        piece.setPosition(this.board.getX() + piece.getX(), this.board.getY() + piece.getY());
        this.boardGroup.addActor(piece);
        piece.setVisible(true);
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetCookieStar);
        piece.clearActions();
        // moveBy and scaleBy have no duration here, so the piece drops one 72-unit cell and grows
        // by 0.5 at once. PieceExitAction then flies it to the panel.
        piece.addAction(Actions.sequence(Actions.moveBy(0.0f, -72.0f), Actions.scaleBy(0.5f, 0.5f), Actions.run(new PieceExitAction(this, piece, squareType))));
    }

    @Override
    protected void onPieceCollected(final CookieActor piece, final Square.SquareType squareType, final boolean doubled) {
        this.pendingActions++;
        // The position of the piece's type in collectTypes indexes collectTargets, targetLabels
        // and the icon children together.
        final int typeIndex = this.level.collectTypes.indexOf(squareType);
        RegionImage targetIcon;
        // With fewer than 3 types the title is child 0, so type i's icon is child (i + 1) * 2, and
        // type 1 gives child 4. With 3 or more there is no title, so the icon is child 2i + 1, and
        // type 1 gives child 3.
        if (this.level.collectTypes.size() < 3) {
            targetIcon = (RegionImage) this.targetGroup.getChildren().get((typeIndex + 1) * 2);
        } else {
            targetIcon = (RegionImage) this.targetGroup.getChildren().get((typeIndex * 2) + 1);
        }
        piece.clearActions();
        // A flag of true counts as 2 collected pieces and adds the x2 badge to the group.
        if (doubled) {
            piece.addPowerIcon();
        }
        piece.setVisible(false);
        piece.setPosition(this.board.getX() + piece.getX(), this.board.getY() + piece.getY());
        this.boardGroup.addActor(piece);
        piece.setVisible(true);
        ActionEffects.moveToTarget(piece, targetIcon.getX() + this.targetGroup.getX(), targetIcon.getY() + this.targetGroup.getY(), targetIcon.getWidth(), targetIcon.getHeight(), Actions.run(new Runnable() {
            @Override
            public void run() {
                boolean justFinished;
                piece.fadeOutAndRemove();
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetBackplane);
                // A target already at 0 is left unchanged. Extra pieces of a finished type still
                // fly in but count for nothing.
                if (ArcadeGameScreen.this.level.collectTargets.get(typeIndex).intValue() > 0) {
                    if (doubled) {
                        // Doubled pieces take 2 off the target, so a target of 1 goes to -1 and is
                        // then clamped to 0.
                        ArcadeGameScreen.this.level.collectTargets.set(typeIndex, Integer.valueOf(ArcadeGameScreen.this.level.collectTargets.get(typeIndex).intValue() - 2));
                    } else {
                        ArcadeGameScreen.this.level.collectTargets.set(typeIndex, Integer.valueOf(ArcadeGameScreen.this.level.collectTargets.get(typeIndex).intValue() - 1));
                    }
                    // Targets are clamped at 0. justFinished is true only on the step that reaches 0, so the
                    // finish mark is added once.
                    if (ArcadeGameScreen.this.level.collectTargets.get(typeIndex).intValue() <= 0) {
                        ArcadeGameScreen.this.level.collectTargets.set(typeIndex, 0);
                        justFinished = true;
                    } else {
                        justFinished = false;
                    }
                } else {
                    justFinished = false;
                }
                if (ArcadeGameScreen.this.level.collectTargets.get(typeIndex).intValue() == 0 && justFinished) {
                    RegionImage finishMark = new RegionImage(TextureCache.playScreenAtlas.findRegion("finish"));
                    // The mark is centred over the 52-wide count label, assuming a 40-wide mark:
                    // (52 - 40) / 2 = 6 units in.
                    finishMark.setPosition(ArcadeGameScreen.this.targetLabels.get(typeIndex).getX() + ((ArcadeGameScreen.this.targetLabels.get(typeIndex).getWidth() - 40.0f) / 2.0f), ArcadeGameScreen.this.targetLabels.get(typeIndex).getY() - 3.0f);
                    finishMark.setVisible(false);
                    ArcadeGameScreen.this.targetGroup.addActor(finishMark);
                    ArcadeGameScreen.this.showInPlaceOf(finishMark, ArcadeGameScreen.this.targetLabels.get(typeIndex));
                    if (ArcadeGameScreen.this.isWin()) {
                        ArcadeGameScreen.this.board.showTargetComplete();
                        ArcadeGameScreen.this.board.requestAutoMove(ArcadeGameScreen.this.remainingCount);
                    }
                }
                // The label is updated after the clamp, so it shows 0 instead of a negative
                // number.
                ArcadeGameScreen.this.targetLabels.get(typeIndex).setText("" + ArcadeGameScreen.this.level.collectTargets.get(typeIndex));
                ArcadeGameScreen.this.pendingActions--;
            }
        }));
    }

    @Override
    protected void onPieceHit(final CookieActor piece, boolean hit) {
        // A copy of the piece's main image makes the flight, so the piece itself stays on the
        // board.
        final AnimatedSprite pieceImage = new AnimatedSprite(piece.getMainImage());
        pieceImage.setPosition(this.board.getX() + piece.getX(), this.board.getY() + piece.getY());
        this.boardGroup.addActor(pieceImage);
        this.pendingActions++;
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.CookieJumperHit);
        // Flies to child 2, the single icon of the KillCookie layout.
        RegionImage targetIcon = (RegionImage) this.targetGroup.getChildren().get(2);
        ActionEffects.spinToTarget(pieceImage, targetIcon.getX() + this.targetGroup.getX(), targetIcon.getY() + this.targetGroup.getY(), targetIcon.getWidth(), targetIcon.getHeight(), Actions.run(new Runnable() {
            @Override
            public void run() {
                pieceImage.remove();
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetBackplane);
                ArcadeGameScreen.this.level.killsDone++;
                ArcadeGameScreen.this.targetLabels.get(0).setText("" + (ArcadeGameScreen.this.level.kills - ArcadeGameScreen.this.level.killsDone));
                // At exactly 0 remaining, the finish mark, target-complete effect and auto moves
                // run directly, without calling isWin.
                if (ArcadeGameScreen.this.level.kills - ArcadeGameScreen.this.level.killsDone == 0) {
                    RegionImage finishMark = new RegionImage(TextureCache.playScreenAtlas.findRegion("finish"));
                    finishMark.setPosition(ArcadeGameScreen.this.targetLabels.get(0).getX(), ArcadeGameScreen.this.targetLabels.get(0).getY() - 3.0f);
                    finishMark.setVisible(false);
                    ArcadeGameScreen.this.targetGroup.addActor(finishMark);
                    ArcadeGameScreen.this.showInPlaceOf(finishMark, ArcadeGameScreen.this.targetLabels.get(0));
                    ArcadeGameScreen.this.board.showTargetComplete();
                    ArcadeGameScreen.this.board.requestAutoMove(ArcadeGameScreen.this.remainingCount);
                }
                ArcadeGameScreen.this.pendingActions--;
            }
        }));
    }


    @Override
    protected void awardCoin(float x, float y) {
        // The base class runs first. This override only adds the sound and a coin that grows to
        // 1.5 times its size, then flies to the shop button in 0.6 seconds and disappears. It does
        // not touch pendingActions.
        super.awardCoin(x, y);
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetCoin);
        final RegionImage coin = new RegionImage(TextureCache.getMainIconAtlas().findRegion("coin"), 40.0f, 43.0f);
        coin.setPosition(this.board.getX() + x + 72.0f - coin.getWidth() - 3.0f, this.board.getY() + y + 3.0f);
        coin.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.4f), Actions.moveTo(this.shopButton.getX() + 10.0f, this.shopButton.getY() + 10.0f, 0.6f), Actions.run(new Runnable() {
            @Override
            public void run() {
                coin.remove();
            }
        })));
        this.boardGroup.addActor(coin);
    }

    @Override
    protected void onBossHit(float x, float y, final float targetX, final float targetY, final CookieActor boss) {
        this.pendingActions++;
        final RegionImage bullet = new RegionImage(TextureCache.playScreenAtlas.findRegion("bullet"), 40.0f, 40.0f);
        // The bullet starts centred in the 72-unit cell at (targetX, targetY) on the board, offset
        // by (72 - 40) / 2 = 16.
        bullet.setPosition(this.board.getX() + targetX + ((72.0f - bullet.getWidth()) / 2.0f), this.board.getY() + targetY + ((72.0f - bullet.getHeight()) / 2.0f));
        // It scales to 50 units (50 / 40 = 1.25) in 0.4 seconds, then moves in 0.2 seconds to (x,
        // y) plus 20 to 40 in each axis. x and y are used as boardGroup coordinates, without the
        // board's offset.
        bullet.addAction(Actions.sequence(Actions.scaleTo(50.0f / bullet.getWidth(), 50.0f / bullet.getHeight(), 0.4f), Actions.moveTo(x + MathUtils.random(20, 40), y + MathUtils.random(20, 40), 0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                boss.startBossFire();

                final Actor explosion = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("boom_effect"), 0.08f, 1);
                explosion.setPosition(bullet.getX(), bullet.getY());
                ArcadeGameScreen.this.boardGroup.addActor(explosion);

                bullet.remove();
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.BadMonsterHit);
                // killsDone stops at kills. On the winning hit the remaining monsters are cleared
                // from the board before the finish mark and auto moves.
                if (ArcadeGameScreen.this.level.killsDone < ArcadeGameScreen.this.level.kills) {
                    ArcadeGameScreen.this.level.killsDone++;
                    ArcadeGameScreen.this.targetLabels.get(0).setText("" + (ArcadeGameScreen.this.level.kills - ArcadeGameScreen.this.level.killsDone));
                    if (ArcadeGameScreen.this.isWin()) {
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.BadMonsterFail);
                        ScreenManager.getInstance().getGame().onMonsterKilled();
                        ArcadeGameScreen.this.board.removeMonsters();
                        RegionImage finishMark = new RegionImage(TextureCache.playScreenAtlas.findRegion("finish"));
                        finishMark.setPosition(ArcadeGameScreen.this.targetLabels.get(0).getX(), ArcadeGameScreen.this.targetLabels.get(0).getY() - 3.0f);
                        finishMark.setVisible(false);
                        ArcadeGameScreen.this.targetGroup.addActor(finishMark);
                        ArcadeGameScreen.this.showInPlaceOf(finishMark, ArcadeGameScreen.this.targetLabels.get(0));
                        ArcadeGameScreen.this.board.showTargetComplete();
                        ArcadeGameScreen.this.board.requestAutoMove(ArcadeGameScreen.this.remainingCount);
                    }
                }
                ArcadeGameScreen.this.pendingActions--;
            }
        })));
        this.boardGroup.addActor(bullet);
    }

    @Override
    protected void onSpecialActor(AnimatedSprite pointer) {
        // A ring centred on the moves label grows from 0 to 1.7 times its size while fading out
        // over 0.15 seconds. It is inserted just below the label so the number stays on top.
        final RegionImage ring = new RegionImage(TextureCache.playScreenAtlas.findRegion("pointer_circle"));
        ring.setPosition((this.movesLabel.getX() + (this.movesLabel.getWidth() / 2.0f)) - (ring.getWidth() / 2.0f), (this.movesLabel.getY() + (this.movesLabel.getHeight() / 2.0f)) - (ring.getHeight() / 2.0f));
        ring.setScale(0.0f);
        this.boardGroup.addActorBefore(this.movesLabel, ring);
        ring.addAction(Actions.sequence(Actions.parallel(Actions.alpha(0.0f, 0.15f), Actions.scaleTo(1.7f, 1.7f, 0.15f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                ring.remove();
            }
        })));
        // The pointer is placed relative to the board's origin: centred on the moves label in x,
        // with its top edge at the label's vertical centre.
        pointer.setPosition(((this.movesLabel.getX() + (this.movesLabel.getWidth() / 2.0f)) - this.board.getX()) - (pointer.getWidth() / 2.0f), ((this.movesLabel.getY() + (this.movesLabel.getHeight() / 2.0f)) - this.board.getY()) - pointer.getHeight());
    }

    /**
     * Fades and scales shown in from alpha 0, then hides replaced, the label it replaces. shown
     * is made visible after the action is set, so it never shows at full alpha first.
     */
    void showInPlaceOf(final Actor shown, final Actor replaced) {
        // The shown actor starts 8 times its size and shrinks to 1 over 0.5 seconds with a
        // swing-out ease, while its alpha rises to 1 over 0.3 seconds. Only then is the replaced
        // label hidden.
        shown.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.scaleTo(8.0f, 8.0f), Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.swingOut), Actions.alpha(1.0f, 0.3f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                replaced.setVisible(false);
            }
        })));
        shown.setVisible(true);
    }

    /**
     * Same cell-to-screen mapping as animatePainterAt, with offsets of -63 and -61 for the hammer
     * sprite.
     */
    private void animateHammerAt(final Position position) {
        AnimatedSprite hammerAnim = new AnimatedSprite(TextureCache.boosterCandyAtlas.createSprites("candy"), 0.07857143f, 1);
        hammerAnim.setPosition((this.board.getX() + (position.row * 72.0f)) - 63.0f, (this.board.getY() + ((this.levelState.cols - 1 - position.col) * 72.0f)) - 61.0f);
        this.boardGroup.addActor(hammerAnim);
        // 0.86428577 seconds is 11 frames at 0.07857143 seconds each.
        hammerAnim.addAction(Actions.sequence(Actions.delay(0.86428577f), Actions.run(new Runnable() {
            @Override
            public void run() {
                ArcadeGameScreen.this.board.useBooster(position, Square.Booster.Hammer);
            }
        })));
    }

    /**
     * Dims the screen and shows a help bubble at (x, y) inside boardGroup. Only the first message
     * is used. The highlighted actors have their actions cleared.
     */
    private void showHelpPopup(float x, float y, ArrayList<Actor> actors, ArrayList<String> messages) {
        this.blurOverlay = new RegionImage(TextureCache.getAllAtlas().findRegion("blur"));
        // Shifted back by boardGroup's offset so the 760 by 1150 overlay starts at screen (0, 0)
        // and covers the play area.
        this.blurOverlay.setPosition(-this.boardGroup.getX(), -this.boardGroup.getY());
        this.blurOverlay.setSize(760.0f, 1150.0f);
        this.blurOverlay.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.alpha(1.0f, 0.2f)));
        this.boardGroup.addActor(this.blurOverlay);
        for (Actor highlighted : actors) {
            // Clearing actions stops any bump or animation on the highlighted widgets while the
            // hint is shown.
            highlighted.clearActions();
        }
        this.helpGroup = new Group();
        this.helpGroup.setPosition(x, y);
        RegionImage bubbleBg = new RegionImage(new TextureRegion(TextureCache.getAllAtlas().findRegion("instruction_bg")));
        bubbleBg.setSize(400.0f, 154.0f);
        bubbleBg.setPosition(-10.0f, -20.0f);
        this.helpGroup.addActor(bubbleBg);
        FittingLabel messageLabel = new FittingLabel(messages.get(0), FontManager.getInstance().getFont("fntMission"));
        messageLabel.setFontScale(0.5f);
        messageLabel.setSize(bubbleBg.getWidth() - 20.0f, bubbleBg.getHeight() - 30.0f);
        messageLabel.setPosition(bubbleBg.getX() + 10.0f, bubbleBg.getY() + 20.0f);
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.center);
        this.helpGroup.addActor(messageLabel);
        this.helpGroup.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.alpha(1.0f, 0.2f)));
        this.boardGroup.addActor(this.helpGroup);
        // This flag makes the next touchDown on boardGroup fade out both the overlay and the
        // bubble.
        this.helpShowing = true;
    }
}
