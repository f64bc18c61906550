/*
 * Shows a level's goal in a popup before play begins. buildContent fills the inherited content
 * group with the same backdrop, level number and four swaying balloons every time, then adds goal
 * text and icons chosen by the level's goal type. showContent slides the content in from the
 * bottom, plays a random cue and calls activate. Each frame, act adds time to elapsed while the
 * inherited state is Active; when elapsed reaches duration it slides the content out, closes the
 * dialog and tells the PlayScreen to start playing. onDismissed also starts play, so the board
 * starts on either exit path.
 */
package app.dialog;

import app.arcade.PlayScreen;
import app.board.effects.AnimatedSprite;
import app.graphics.ActionEffects;
import app.graphics.TextureCache;
import app.level.LevelLoader;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.SoundManager;
import app.ui.widget.FittingLabel;
import app.ui.widget.HorizontalFrame;
import app.ui.widget.RegionImage;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

/**
 * A mission popup whose lifetime is driven by a timer in act rather than by a button.
 */
public class MissionDialog extends PopupDialog {
    /**
     * Goal-text font, loaded near the end of buildContent and used by every goal branch.
     */
    private BitmapFont font;
    /**
     * Seconds counted while the dialog is Active; act compares it against duration.
     */
    private float elapsed = 0f;
    /**
     * buildContent replaces this initial 1.6 with 2 seconds, so a built dialog stays Active for 2
     * seconds.
     */
    private float duration = 1.6f;
    /**
     * Supplies the level data and width for layout, and receives startPlaying when the dialog
     * ends.
     */
    private PlayScreen screen;

    /**
     * Only stores the screen; the level is read later in buildContent, so screen.getLevel() must
     * return a loaded level by then.
     */
    public MissionDialog(PlayScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    protected void showContent() {
        // The runnable passed here runs once slideInFromBottom has finished, so the sound and
        // activation follow the slide-in.
        ActionEffects.slideInFromBottom(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                // randomBoolean picks each of the two cues with equal chance.
                if (MathUtils.randomBoolean()) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.LetGo);
                } else {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.LetGo2);
                }
                System.out.println("init mission dialog complete");
                // Called only inside the completion action, so whatever activate enables begins
                // after the content is fully in place.
                activate();
            }
        }));
    }

    @Override
    protected void buildContent() {
        // Runs the base setup before any actor is added to content.
        super.buildContent();


        Actor bg = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("congra_bg"));
        // Centers a 640-wide span horizontally; a 720-wide stage gives x = (720 - 640) / 2 = 40.
        bg.setPosition((getStage().getWidth() - 640) / 2, 496);
        content.addActor(bg);


        // The frame is built from left, center and right regions and given the screen's width and
        // a height of 264.
        bg = new HorizontalFrame(
                TextureCache.getDialogScreenAtlas().findRegion("mission_bg_left"),
                TextureCache.getDialogScreenAtlas().findRegion("mission_bg_center"),
                TextureCache.getDialogScreenAtlas().findRegion("mission_bg_right"), screen.getWidth(), 264);

        // Reusing bg for each new actor is fine because every one is added to content before the
        // variable is replaced.
        bg.setPosition(0, 361);
        content.addActor(bg);

        //chef icon
        bg = new RegionImage(TextureCache.getAllAtlas().findRegion("quick_mission_chef"));
        // The negative x lets the chef icon run 15 units past the left edge.
        bg.setPosition(-15, 340);
        content.addActor(bg);

        //level text
        final LevelLoader level = screen.getLevel();
        // Separate font for the level number, distinct from the goal-text font.
        BitmapFont levelFont = FontManager.getInstance().getFont("mission_level");


        //star bg
        Actor starBg = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("dialog_star_bg"));
        // The level label is placed relative to this star background, so moving it moves the label
        // too.
        starBg.setPosition(209, 561);
        content.addActor(starBg);
        // The label is the literal "Level " plus the id; it is not translated.
        FittingLabel text = new FittingLabel("Level " + level.levelId, levelFont);
        // The width and alignment must be set before fitText so the text is fitted into the star
        // background's width; with starBg at y 561 the label sits at 604.
        text.setWidth(starBg.getWidth());
        text.setPosition(starBg.getX(), starBg.getY() + 43);
        text.setAlignment(Align.center);
        text.fitText();
        content.addActor(text);


        //balloon
        // the up/down move duration is shared by all balloons
        float moveDuration = MathUtils.random(1.5f, 1.9f);
        {
            // Each balloon rises 50 units and falls back by the same amount.
            float riseHeight = 50;
            // Each balloon draws its own rotTime, so the balloons fall out of step with each
            // other, while moveDuration stays shared.
            float rotTime = MathUtils.random(1.2f, 1.7f);
            // Actions.parallel ends only when both sequences end, so each forever loop lasts the
            // longer of 2 * moveDuration and 2 * rotTime; moveDuration 1.5 and rotTime 1.7 give
            // max(3.0, 3.4) = 3.4 seconds, with the bob waiting 0.4 seconds at rest.
            Actor balloon = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon1"));
            // Balloon positions are fixed content coordinates and do not depend on the stage
            // width.
            balloon.setPosition(56, 792);
            content.addActor(balloon);

            // The values -15, 30 and -15 sum to zero, and their times total 2 * rotTime. For
            // example, rotTime = 1.4 gives 0.7 + 1.4 + 0.7 = 2.8. The up and down values of 50
            // also cancel out.
            balloon.addAction(Actions.forever(Actions.parallel(
                    Actions.sequence(Actions.moveBy(0, riseHeight, moveDuration), Actions.moveBy(0, -riseHeight, moveDuration)),
                    Actions.sequence(Actions.rotateBy(-15, rotTime / 2),
                            Actions.rotateBy(30, rotTime), Actions.rotateBy(-15, rotTime / 2))
            )));
        }

        {
            // The second to fourth balloons repeat the first's motion with their own region,
            // position and rotTime.
            float riseHeight = 50;
            float rotTime = MathUtils.random(1.2f, 1.7f);
            Actor balloon = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon2"));
            balloon.setPosition(181, 668);
            content.addActor(balloon);

            balloon.addAction(Actions.forever(Actions.parallel(
                    Actions.sequence(Actions.moveBy(0, riseHeight, moveDuration), Actions.moveBy(0, -riseHeight, moveDuration)),
                    Actions.sequence(Actions.rotateBy(-15, rotTime / 2),
                            Actions.rotateBy(30, rotTime), Actions.rotateBy(-15, rotTime / 2))
            )));
        }

        {
            float riseHeight = 50;
            float rotTime = MathUtils.random(1.2f, 1.7f);
            Actor balloon = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon3"));
            balloon.setPosition(334, 771);
            content.addActor(balloon);

            balloon.addAction(Actions.forever(Actions.parallel(
                    Actions.sequence(Actions.moveBy(0, riseHeight, moveDuration), Actions.moveBy(0, -riseHeight, moveDuration)),
                    Actions.sequence(Actions.rotateBy(-15, rotTime / 2),
                            Actions.rotateBy(30, rotTime), Actions.rotateBy(-15, rotTime / 2))
            )));
        }

        {
            float riseHeight = 50;
            float rotTime = MathUtils.random(1.2f, 1.7f);
            Actor balloon = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon4"));
            balloon.setPosition(520, 691);
            content.addActor(balloon);

            balloon.addAction(Actions.forever(Actions.parallel(
                    Actions.sequence(Actions.moveBy(0, riseHeight, moveDuration), Actions.moveBy(0, -riseHeight, moveDuration)),
                    Actions.sequence(Actions.rotateBy(-15, rotTime / 2),
                            Actions.rotateBy(30, rotTime), Actions.rotateBy(-15, rotTime / 2))
            )));
        }

        // Loaded here because every goal branch below builds its labels with this font.
        font = FontManager.getInstance().getFont("fntMission");

        //text
        duration = 2.f;
        // Each goal type builds its own layout, usually a goal line at y 480 with an icon and a
        // limit line at y 415; a goal type with no matching branch adds no goal text at all.
        if (level.goalType == LevelLoader.GoalType.Score) {
            // A Score goal shows level.star1 through the translated template as the target.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_score"), level.star1), font);
            text.setFontScale(.7f);
            text.setPosition(250, 480);
            // The width fills the stage to within 20 units of its right edge; a 720-wide stage
            // gives 720 - 250 - 20 = 450.
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            content.addActor(text);

            // A positive move count shows a move limit; zero or fewer moves falls back to the time
            // limit.
            if (level.initialMoves > 0) {
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            } else {
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_time"), level.time), font);

            }
            text.setPosition(250, 415);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.setFontScale(.7f);
            text.fitText();
            content.addActor(text);

        } else if (level.goalType == LevelLoader.GoalType.CellType) {
            // The count comes from cracksLeft and is shown with an ice icon.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_clear"), level.cracksLeft), font);

            // The scale is set before getPrefWidth is read below, so the icon is placed against
            // the scaled text width.
            text.setFontScale(.7f);
            text.setPosition(250, 480);

            content.addActor(text);

            {
                Actor icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("icon_ice1"));
                // The icon starts 15 units after the text ends and sits 10 units higher than the
                // text's y.
                icon.setPosition(text.getX() + text.getPrefWidth() + 15, 490);
                icon.setSize(50, 50);

                content.addActor(icon);
            }

            // Uses the move limit without checking it, unlike the Score branch.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.setPosition(250, 415);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.setFontScale(.7f);
            text.fitText();
            content.addActor(text);
        } else if (level.goalType == LevelLoader.GoalType.Block) {
            // Same layout as the CellType branch, but with chainsLeft and a chain icon.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_clear"), level.chainsLeft), font);

            text.setFontScale(.7f);
            text.setPosition(250, 480);

            content.addActor(text);

            {
                Actor icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("chain1"));
                icon.setPosition(text.getX() + text.getPrefWidth() + 15, 490);
                icon.setSize(50, 50);

                content.addActor(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.setPosition(250, 415);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.setFontScale(.7f);
            text.fitText();
            content.addActor(text);
        } else if (level.goalType == LevelLoader.GoalType.Fall) {
            // With both keys and boats the line reads count, icon, "& count", icon; otherwise one
            // count is shown, and boats is used even when both are zero.
            if (level.keys > 0 && level.boats > 0) {
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), level.keys), font);
                text.setFontScale(.7f);
                text.setPosition(250, 480);

                content.addActor(text);

                Actor icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("fall1"));
                icon.setPosition(text.getX() + text.getPrefWidth() + 15, 490);
                icon.setSize(50, 50);
                content.addActor(icon);


                // The second count follows the first icon with a 20-unit gap, and its own icon
                // follows it.
                text = new FittingLabel("& " + level.boats, font);
                text.setFontScale(.7f);
                text.setPosition(icon.getX() + icon.getWidth() + 20, 480);

                content.addActor(text);

                icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("fall2"));
                icon.setPosition(text.getX() + text.getPrefWidth() + 15, 490);
                icon.setSize(50, 50);
                content.addActor(icon);

            } else if (level.keys > 0) {

                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), level.keys), font);
                text.setFontScale(.7f);
                text.setPosition(250, 480);

                content.addActor(text);

                {
                    Actor icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("fall1"));
                    icon.setPosition(text.getX() + text.getPrefWidth() + 15, 490);
                    icon.setSize(50, 50);
                    content.addActor(icon);
                }

            } else {
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), level.boats), font);
                text.setFontScale(.7f);
                text.setPosition(250, 480);

                content.addActor(text);

                {
                    Actor icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("fall2"));
                    icon.setPosition(text.getX() + text.getPrefWidth() + 15, 490);
                    icon.setSize(50, 50);
                    content.addActor(icon);
                }
            }

            // The move-limit line is shared by all three Fall layouts.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.setPosition(250, 415);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.setFontScale(.7f);
            text.fitText();
            content.addActor(text);

        } else if (level.goalType == LevelLoader.GoalType.Star) {
            // Star goals use three rows at y 500, 450 and 400 with 45-unit icons, so they fit
            // where the other goals use two.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_clear"), level.cracksLeft), font);
            text.setFontScale(.7f);
            text.setPosition(250, 500);

            content.addActor(text);

            {
                Actor icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("icon_ice1"));
                icon.setPosition(text.getX() + text.getPrefWidth() + 15, 520);
                icon.setSize(45, 45);

                content.addActor(icon);
            }


            // The second row shows starCount with the star icon.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), level.starCount), font);
            text.setFontScale(.7f);
            text.setPosition(250, 450);

            content.addActor(text);

            {
                Actor icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("CookieStar"));
                icon.setPosition(text.getX() + text.getPrefWidth() + 15, 465);
                icon.setSize(45, 45);
                content.addActor(icon);
            }


            // Star goals always show the time limit, whatever initialMoves holds.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_time"), level.time), font);
            text.setPosition(250, 400);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.setFontScale(.7f);
            text.fitText();
            content.addActor(text);

        } else if (level.goalType == LevelLoader.GoalType.Kill) {

            // When both kills and monstersLeft are zero, the final else branch still runs and shows
            // the kills count with the monster1 icon.
            if (level.kills > 0 && level.monstersLeft > 0) {
                // monstersLeft is paired with the monster2 sprite and kills with monster1; the two
                // sprites are animated.
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), level.monstersLeft), font);
                text.setFontScale(.7f);
                text.setPosition(250, 480);
                content.addActor(text);


                Actor icon = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("monster2"), .07f);
                icon.setPosition(text.getX() + text.getPrefWidth() + 10, 490);
                icon.setSize(50, 50);
                content.addActor(icon);

                // The "&" text is placed 30 units past the first sprite so the two groups stay
                // apart.
                text = new FittingLabel("&  " + level.kills, font);
                text.setFontScale(.7f);
                text.setPosition(icon.getX() + icon.getWidth() + 30, 480);
                content.addActor(text);

                icon = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("monster1"), .07f);
                icon.setPosition(text.getX() + text.getPrefWidth() + 10, 490);
                icon.setSize(50, 50);
                content.addActor(icon);


            } else if (level.monstersLeft > 0) {
                // Only monstersLeft is positive here, so only the monster2 group is shown.
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), level.monstersLeft), font);
                text.setFontScale(.7f);
                text.setPosition(250, 480);
                content.addActor(text);

                {
                    Actor icon = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("monster2"), .07f);
                    icon.setPosition(text.getX() + text.getPrefWidth() + 10, 490);
                    icon.setSize(50, 50);
                    content.addActor(icon);
                }
            } else {

                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), level.kills), font);
                text.setFontScale(.7f);
                text.setPosition(250, 480);
                content.addActor(text);

                {
                    Actor icon = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("monster1"), .07f);
                    icon.setPosition(text.getX() + text.getPrefWidth() + 10, 490);
                    icon.setSize(50, 50);
                    content.addActor(icon);
                }

            }

            // Every Kill layout ends with the same move-limit line.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.setPosition(250, 415);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.setFontScale(.7f);
            text.fitText();
            content.addActor(text);
        } else if (level.goalType == LevelLoader.GoalType.KillCookie) {

            // Uses the catch template with the kills count and an animated sprite with its own
            // frame time of 0.3.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_catch"), level.kills), font);
            text.setFontScale(.7f);
            text.setPosition(250, 480);
            content.addActor(text);

            {
                Actor icon = new AnimatedSprite(TextureCache.getMainIconAtlas().createSprites("Monster_Type1"), .3f);
                icon.setPosition(text.getX() + text.getPrefWidth() + 10, 490);
                icon.setSize(50, 50);
                content.addActor(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.setPosition(250, 415);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.setFontScale(.7f);
            text.fitText();
            content.addActor(text);

        } else if (level.goalType == LevelLoader.GoalType.Collect) {

            // The headline takes no format arguments and is fitted to the stage width before its
            // scale is read.
            text = new FittingLabel(LanguageManager.getInstance().translate("mission_get_jelly"), font);
            text.setFontScale(.7f);
            text.setPosition(250, 495);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.fitText();
            content.addActor(text);

            // the remaining texts reuse the scale of the fitted headline
            float y = 445,
                    scale = text.getFontScaleX(), space = 135;

            // Two types use 150-unit spacing; any other count uses 135, so three types sit at x
            // 250, 385 and 520.
            if (level.collectTypes.size() == 2) {
                space = 150;
            }

            // collectTargets must hold at least as many entries as collectTypes, since each index
            // is read from both.
            for (int index = 0; index < level.collectTypes.size(); ++index) {
                text = new FittingLabel("" + level.collectTargets.get(index), font);
                text.setFontScale(scale);
                text.setPosition(250 + index * space, y);
                content.addActor(text);


                // The icon region is looked up by the collect type's toString, so the atlas needs
                // a region with that exact name.
                Actor icon = new RegionImage(TextureCache.getMainIconAtlas().findRegion(level.collectTypes.get(index).toString()));
                icon.setPosition(text.getX() + text.getPrefWidth() + 10, y + 10);
                icon.setSize(50, 50);
                content.addActor(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            // Drawn at y 395 rather than 415 because this layout's headline starts higher, at 495.
            text.setPosition(250, 395);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.setFontScale(scale);
            text.fitText();
            content.addActor(text);

        } else if (level.goalType == LevelLoader.GoalType.KillBoss) {

            // The boss sprite is 80 units and is placed 5 units back over the end of the text
            // instead of after a gap.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), level.kills), font);
            text.setFontScale(.7f);
            text.setPosition(250, 480);
            content.addActor(text);

            {
                // The sprites come from the static bossAtlas rather than the main icon atlas.
                Actor icon = new AnimatedSprite(TextureCache.bossAtlas.createSprites("boss"), .07f);
                icon.setPosition(text.getX() + text.getPrefWidth() - 5, 490);
                icon.setSize(80, 80);
                content.addActor(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.setPosition(250, 415);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.setFontScale(.7f);
            text.fitText();
            content.addActor(text);
        } else if (level.goalType == LevelLoader.GoalType.KillBullet) {
            // Uses the catch template like KillCookie, but with a 70-unit boss_cat sprite.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_catch"), level.kills), font);
            text.setFontScale(.7f);
            text.setPosition(250, 480);
            content.addActor(text);

            {
                Actor icon = new AnimatedSprite(TextureCache.bossCatAtlas.createSprites("boss_cat"), .07f);
                icon.setPosition(text.getX() + text.getPrefWidth() - 5, 490);
                icon.setSize(70, 70);
                content.addActor(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.setPosition(250, 415);
            text.setWidth(getStage().getWidth() - text.getX() - 20);
            text.setFontScale(.7f);
            text.fitText();
            content.addActor(text);
        }

        // Content ends at 0,0, so all the fixed coordinates above are offsets from that point.
        content.setPosition(0, 0);

    }

    @Override
    protected void slideOut(RunnableAction afterAction) {
        // Mirrors the slide-in: the content leaves through the bottom and afterAction runs once
        // the slide has finished.
        ActionEffects.slideOutToBottom(content, afterAction);
    }


    /**
     * Back closes the dialog early; the board starts as when the timer closes it.
     */
    @Override
    protected void onDismissed() {
        // Starts the board the same way the timed close does.
        screen.startPlaying();
    }

    @Override
    public void act(float delta) {
        // The base act runs first so the dialog's actions advance before the timer is checked.
        super.act(delta);

        // The timer only counts while Active, so time spent sliding in or out does not count
        // toward duration.
        if (state == DialogState.Active) {
            elapsed += delta;
            if (elapsed >= duration) {
                // state leaves Active before slideOut starts, so later frames skip this block and
                // the slide-out starts only once; with duration 2 at 60 frames a second this takes
                // about 120 frames.
                state = DialogState.Out;
                slideOut(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog closes before play starts, so the board begins without the
                        // popup on screen.
                        close();
                        screen.startPlaying();
                    }
                }));
            }
        }

    }


}
