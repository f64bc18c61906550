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
import app.ui.widget.RegionImage2;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

public class MissionDialog extends PopupDialog {
    private BitmapFont font;
    private float elapsed = 0f;
    private float duration = 1.6f;
    private PlayScreen game;

    /**
     * The screen supplies the level data and a width value for the frame, and it is restarted when
     * the dialog closes.
     */
    public MissionDialog(PlayScreen game) {
        super();
        this.game = game;
    }

    @Override
    protected void showContent() {
        // activate() is deferred to the end of the slide-in so the auto-close timer in act()
        // cannot start during the entrance.
        ActionEffects.slideInFromBottom(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Each showing picks one of the two sound effects with equal chance.
                if (MathUtils.randomBoolean()) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.LetGo);
                } else {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.LetGo2);
                }
                System.out.println("init mission dialog complete");
                activate();
            }
        }));
    }

    @Override
    protected void buildContent() {
        super.buildContent();


        Actor bg = new RegionImage2(TextureCache.getDialogScreenAtlas().c("congra_bg"));
        bg.d((getStage().F() - 640) / 2, 496);
        content.c(bg);


        bg = new HorizontalFrame(
                TextureCache.getDialogScreenAtlas().c("mission_bg_left"),
                TextureCache.getDialogScreenAtlas().c("mission_bg_center"),
                TextureCache.getDialogScreenAtlas().c("mission_bg_right"), game.F(), 264);

        bg.d(0, 361);
        content.c(bg);

        //chef icon
        bg = new RegionImage2(TextureCache.getAllAtlas().c("quick_mission_chef"));
        bg.d(-15, 340);
        content.c(bg);

        //level text
        final LevelLoader level = game.getLevel();
        BitmapFont levelFont = FontManager.getInstance().getFont("mission_level");


        //star bg
        Actor starBg = new RegionImage2(TextureCache.getDialogScreenAtlas().c("dialog_star_bg"));
        starBg.d(209, 561);
        content.c(starBg);
        FittingLabel text = new FittingLabel("Level " + level.levelId, levelFont);
        text.f(starBg.C());
        text.d(starBg.D(), starBg.E() + 43);
        text.e(1);
        text.fitText();
        content.c(text);


        //balloon
        // the up/down move duration is shared by all balloons
        float moveDuration = MathUtils.b(1.5f, 1.9f);
        {
            float destHight = 50;
            // Each balloon draws its own duration2, so the balloons fall out of step with each
            // other, while moveDuration stays shared.
            float duration2 = MathUtils.b(1.2f, 1.7f);
            Actor balloon = new RegionImage2(TextureCache.getDialogScreenAtlas().c("balloon1"));
            balloon.d(56, 792);
            content.c(balloon);

            // The values -15, 30 and -15 sum to zero, and their times total 2 * duration2. For
            // example, duration2 = 1.4 gives 0.7 + 1.4 + 0.7 = 2.8. The up and down values of 50
            // also cancel out.
            balloon.a(Actions.a(Actions.a(
                    Actions.b(Actions.a(0, destHight, moveDuration), Actions.a(0, -destHight, moveDuration)),
                    Actions.b(Actions.c(-15, duration2 / 2),
                            Actions.c(30, duration2), Actions.c(-15, duration2 / 2))
            )));
        }

        {
            float destHight = 50;
            float duration2 = MathUtils.b(1.2f, 1.7f);
            Actor balloon = new RegionImage2(TextureCache.getDialogScreenAtlas().c("balloon2"));
            balloon.d(181, 668);
            content.c(balloon);

            balloon.a(Actions.a(Actions.a(
                    Actions.b(Actions.a(0, destHight, moveDuration), Actions.a(0, -destHight, moveDuration)),
                    Actions.b(Actions.c(-15, duration2 / 2),
                            Actions.c(30, duration2), Actions.c(-15, duration2 / 2))
            )));
        }

        {
            float destHight = 50;
            float duration2 = MathUtils.b(1.2f, 1.7f);
            Actor balloon = new RegionImage2(TextureCache.getDialogScreenAtlas().c("balloon3"));
            balloon.d(334, 771);
            content.c(balloon);

            balloon.a(Actions.a(Actions.a(
                    Actions.b(Actions.a(0, destHight, moveDuration), Actions.a(0, -destHight, moveDuration)),
                    Actions.b(Actions.c(-15, duration2 / 2),
                            Actions.c(30, duration2), Actions.c(-15, duration2 / 2))
            )));
        }

        {
            float destHight = 50;
            float duration2 = MathUtils.b(1.2f, 1.7f);
            Actor balloon = new RegionImage2(TextureCache.getDialogScreenAtlas().c("balloon4"));
            balloon.d(520, 691);
            content.c(balloon);

            balloon.a(Actions.a(Actions.a(
                    Actions.b(Actions.a(0, destHight, moveDuration), Actions.a(0, -destHight, moveDuration)),
                    Actions.b(Actions.c(-15, duration2 / 2),
                            Actions.c(30, duration2), Actions.c(-15, duration2 / 2))
            )));
        }

        font = FontManager.getInstance().getFont("fntMission");

        //text
        duration = 2.f;
        // Goal types not matched by this chain add no mission text, and the dialog shows only the
        // backgrounds, balloons and level label.
        if (level.goalType == LevelLoader.GoalType.Score) {
            // Each translated template is formatted with exactly one argument, so the template for
            // each key must expect a single value.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_score"), level.star1), font);
            text.i(.7f);
            text.d(250, 480);
            text.f(getStage().F() - text.D() - 20);
            content.c(text);

            // Score levels with a positive move count show a move limit; any other score level
            // shows its time limit instead.
            if (level.initialMoves > 0) {
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            } else {
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_time"), level.time), font);

            }
            text.d(250, 415);
            text.f(getStage().F() - text.D() - 20);
            text.i(.7f);
            text.fitText();
            content.c(text);

        } else if (level.goalType == LevelLoader.GoalType.CellType) {
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_clear"), level.rowStart), font);

            text.i(.7f);
            text.d(250, 480);

            content.c(text);

            {
                Actor icon = new RegionImage2(TextureCache.getMainIconAtlas().c("icon_ice1"));
                icon.d(text.D() + text.c() + 15, 490);
                icon.f(50, 50);

                content.c(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.d(250, 415);
            text.f(getStage().F() - text.D() - 20);
            text.i(.7f);
            text.fitText();
            content.c(text);
        } else if (level.goalType == LevelLoader.GoalType.Block) {
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_clear"), level.columnStart), font);

            text.i(.7f);
            text.d(250, 480);

            content.c(text);

            {
                Actor icon = new RegionImage2(TextureCache.getMainIconAtlas().c("chain1"));
                icon.d(text.D() + text.c() + 15, 490);
                icon.f(50, 50);

                content.c(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.d(250, 415);
            text.f(getStage().F() - text.D() - 20);
            text.i(.7f);
            text.fitText();
            content.c(text);
        } else if (level.goalType == LevelLoader.GoalType.Fall) {
            // When both keys and boats are zero, the final else branch still runs and shows the
            // boats count.
            if (level.keys > 0 && level.boats > 0) {
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), level.keys), font);
                text.i(.7f);
                text.d(250, 480);

                content.c(text);

                // The icon's first coordinate is derived from the label just created plus 15, so
                // the label must be built before its icon.
                Actor icon = new RegionImage2(TextureCache.getMainIconAtlas().c("fall1"));
                icon.d(text.D() + text.c() + 15, 490);
                icon.f(50, 50);
                content.c(icon);


                // The second count is placed after the first icon rather than at a fixed
                // coordinate, so it follows however wide the first line turns out.
                text = new FittingLabel("& " + level.boats, font);
                text.i(.7f);
                text.d(icon.D() + icon.C() + 20, 480);

                content.c(text);

                icon = new RegionImage2(TextureCache.getMainIconAtlas().c("fall2"));
                icon.d(text.D() + text.c() + 15, 490);
                icon.f(50, 50);
                content.c(icon);

            } else if (level.keys > 0) {

                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), level.keys), font);
                text.i(.7f);
                text.d(250, 480);

                content.c(text);

                {
                    Actor icon = new RegionImage2(TextureCache.getMainIconAtlas().c("fall1"));
                    icon.d(text.D() + text.c() + 15, 490);
                    icon.f(50, 50);
                    content.c(icon);
                }

            } else {
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), level.boats), font);
                text.i(.7f);
                text.d(250, 480);

                content.c(text);

                {
                    Actor icon = new RegionImage2(TextureCache.getMainIconAtlas().c("fall2"));
                    icon.d(text.D() + text.c() + 15, 490);
                    icon.f(50, 50);
                    content.c(icon);
                }
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.d(250, 415);
            text.f(getStage().F() - text.D() - 20);
            text.i(.7f);
            text.fitText();
            content.c(text);

        } else if (level.goalType == LevelLoader.GoalType.Star) {
            // Star goals show three lines, so they use y values of 500, 450 and 400 instead of the
            // 480 and 415 pair used by other goal types.
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_clear"), level.rowStart), font);
            text.i(.7f);
            text.d(250, 500);

            content.c(text);

            {
                Actor icon = new RegionImage2(TextureCache.getMainIconAtlas().c("icon_ice1"));
                icon.d(text.D() + text.c() + 15, 520);
                icon.f(45, 45);

                content.c(icon);
            }


            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_collect"), level.starCount), font);
            text.i(.7f);
            text.d(250, 450);

            content.c(text);

            {
                Actor icon = new RegionImage2(TextureCache.getMainIconAtlas().c("CookieStar"));
                icon.d(text.D() + text.c() + 15, 465);
                icon.f(45, 45);
                content.c(icon);
            }


            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_time"), level.time), font);
            text.d(250, 400);
            text.f(getStage().F() - text.D() - 20);
            text.i(.7f);
            text.fitText();
            content.c(text);

        } else if (level.goalType == LevelLoader.GoalType.Kill) {

            // When both kills and extraCount are zero, the final else branch still runs and shows
            // the kills count with the monster1 icon.
            if (level.kills > 0 && level.extraCount > 0) {
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), level.extraCount), font);
                text.i(.7f);
                text.d(250, 480);
                content.c(text);


                Actor icon = new AnimatedSprite(TextureCache.getMainIconAtlas().b("monster2"), .07f);
                icon.d(text.D() + text.c() + 10, 490);
                icon.f(50, 50);
                content.c(icon);

                text = new FittingLabel("&  " + level.kills, font);
                text.i(.7f);
                text.d(icon.D() + icon.C() + 30, 480);
                content.c(text);

                icon = new AnimatedSprite(TextureCache.getMainIconAtlas().b("monster1"), .07f);
                icon.d(text.D() + text.c() + 10, 490);
                icon.f(50, 50);
                content.c(icon);


            } else if (level.extraCount > 0) {
                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), level.extraCount), font);
                text.i(.7f);
                text.d(250, 480);
                content.c(text);

                {
                    Actor icon = new AnimatedSprite(TextureCache.getMainIconAtlas().b("monster2"), .07f);
                    icon.d(text.D() + text.c() + 10, 490);
                    icon.f(50, 50);
                    content.c(icon);
                }
            } else {

                text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), level.kills), font);
                text.i(.7f);
                text.d(250, 480);
                content.c(text);

                {
                    Actor icon = new AnimatedSprite(TextureCache.getMainIconAtlas().b("monster1"), .07f);
                    icon.d(text.D() + text.c() + 10, 490);
                    icon.f(50, 50);
                    content.c(icon);
                }

            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.d(250, 415);
            text.f(getStage().F() - text.D() - 20);
            text.i(.7f);
            text.fitText();
            content.c(text);
        } else if (level.goalType == LevelLoader.GoalType.KillCookie) {

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_catch"), level.kills), font);
            text.i(.7f);
            text.d(250, 480);
            content.c(text);

            {
                Actor icon = new AnimatedSprite(TextureCache.getMainIconAtlas().b("Monster_Type1"), .3f);
                icon.d(text.D() + text.c() + 10, 490);
                icon.f(50, 50);
                content.c(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.d(250, 415);
            text.f(getStage().F() - text.D() - 20);
            text.i(.7f);
            text.fitText();
            content.c(text);

        } else if (level.goalType == LevelLoader.GoalType.Collect) {

            text = new FittingLabel(LanguageManager.getInstance().translate("mission_get_jelly"), font);
            text.i(.7f);
            text.d(250, 495);
            text.f(getStage().F() - text.D() - 20);
            text.fitText();
            content.c(text);

            // the remaining texts reuse the scale of the fitted headline
            float y = 445,
                    size = text.R(), space = 135;

            // Exactly two collect types get wider spacing. For example, index 1 sits at 250 + 150
            // = 400 instead of 250 + 135 = 385.
            if (level.collectTypes.size() == 2) {
                space = 150;
            }

            // collectTargets is read with the same index as collectTypes, so it must hold at least
            // as many entries.
            for (int index = 0; index < level.collectTypes.size(); ++index) {
                text = new FittingLabel("" + level.collectTargets.get(index), font);
                text.i(size);
                text.d(250 + index * space, y);
                content.c(text);


                // The collect type's string form is used as the icon region name, so every collect
                // type needs a matching region in the main icon atlas.
                Actor icon = new RegionImage2(TextureCache.getMainIconAtlas().c(level.collectTypes.get(index).toString()));
                icon.d(text.D() + text.c() + 10, y + 10);
                icon.f(50, 50);
                content.c(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.d(250, 395);
            text.f(getStage().F() - text.D() - 20);
            text.i(size);
            text.fitText();
            content.c(text);

        } else if (level.goalType == LevelLoader.GoalType.KillBoss) {

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_kill"), level.kills), font);
            text.i(.7f);
            text.d(250, 480);
            content.c(text);

            {
                // The boss icon is larger than the other icons, and its offset from the label is
                // -5 rather than +15.
                Actor icon = new AnimatedSprite(TextureCache.bossAtlas.b("boss"), .07f);
                icon.d(text.D() + text.c() - 5, 490);
                icon.f(80, 80);
                content.c(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.d(250, 415);
            text.f(getStage().F() - text.D() - 20);
            text.i(.7f);
            text.fitText();
            content.c(text);
        } else if (level.goalType == LevelLoader.GoalType.KillBullet) {
            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_catch"), level.kills), font);
            text.i(.7f);
            text.d(250, 480);
            content.c(text);

            {
                Actor icon = new AnimatedSprite(TextureCache.bossCatAtlas.b("boss_cat"), .07f);
                icon.d(text.D() + text.c() - 5, 490);
                icon.f(70, 70);
                content.c(icon);
            }

            text = new FittingLabel(String.format(LanguageManager.getInstance().translate("mission_in_move"), level.initialMoves), font);
            text.d(250, 415);
            text.f(getStage().F() - text.D() - 20);
            text.i(.7f);
            text.fitText();
            content.c(text);
        }

        content.d(0, 0);

    }

    @Override
    protected void runAction(RunnableAction afterAction) {
        // afterAction runs once the content has slid out; act() passes one that closes the dialog
        // and restarts the board.
        ActionEffects.slideOutToBottom(content, afterAction);
    }


    @Override
    public void act(float delta) {
        super.act(delta);

        // The timer counts only while the dialog is Active, and activate() is called only once the
        // slide-in finishes. The display time therefore starts after the entrance animation, not
        // when the dialog is built.
        if (state == DialogState.Active) {
            elapsed += delta;
            if (elapsed >= duration) {
                // Switching out of Active before starting the slide-out keeps this branch from
                // firing again on later frames while the exit animation is still running.
                state = DialogState.Out;
                runAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        // This runs only after the slide-out completes, and the dialog is closed
                        // before the board restarts.
                        game.restartBoard();
                    }
                }));
            }
        }

    }


}
