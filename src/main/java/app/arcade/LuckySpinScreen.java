package app.arcade;

import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.graphics.TextureCache;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.RegionImage2;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.graphics.Texture;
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
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Ten-sector prize wheel, spun once by tapping the centre. The prize is drawn and stored before
 * the spin animation runs.
 */
public class LuckySpinScreen extends LoadingStage {
    String prize;
    int prizeAmount;
    private Group stage;
    Image wheel, pointer;
    private TextureAtlas atlas;

    private void addBackground() {
        Actor img = new RegionImage2(new TextureRegion(SweetWonderlandGame.getAssetManager().a("backgrounds/home_bg.jpg", Texture.class)));
        // Offsets a 760 × 1150 image by half of its excess over F() and A(); for 640 × 960 that
        // gives (-60, -95).
        img.d(-(760 - F()) / 2, -(1150 - A()) / 2);
        a(img);
    }

    private void showPrizeDialog() {
        Actor img = new RegionImage2(atlas.c("light"));
        img.d(wheel.D() + (wheel.C() - img.C()) / 2, wheel.E() + (wheel.r() - img.r()) / 2);
        stage.c(img);

        float centerY = wheel.E() + wheel.r() / 2;
        float centerX = wheel.D() + wheel.C() / 2;

        String prizeName;
        String texAtlasName;
        // Keys match the prizes in spinWheel. Any other value, which spinWheel sets as "Coin",
        // shows the coin amount with the singular or plural word.
        if (prize.equals("Thunder")) {
            prizeName = LanguageManager.getInstance().translate("shop_sugar_blast");
            texAtlasName = "btn_booster_thunderh";
        } else if (prize.equals("Boom")) {
            prizeName = LanguageManager.getInstance().translate("shop_jelly_boom");
            texAtlasName = "btn_booster_boom";
        } else if (prize.equals("DoubleThunder")) {
            prizeName = LanguageManager.getInstance().translate("shop_super_blast");
            texAtlasName = "btn_booster_thunder";
        } else if (prize.equals("Color")) {
            prizeName = LanguageManager.getInstance().translate("shop_color_pop");
            texAtlasName = "btn_booster_color";
        } else if (prize.equals("Hammer")) {
            prizeName = LanguageManager.getInstance().translate("shop_jelly_pop_daily");
            texAtlasName = "btn_booster_hammer";
        } else {
            String extra = (prizeAmount > 1 ? LanguageManager.getInstance().translate("coins") : LanguageManager.getInstance().translate("coin"));
            prizeName = ("x" + prizeAmount + " " + extra);
            texAtlasName = "coin";
        }

        // The coin icon comes from the dialog atlas; booster icons come from the lucky atlas.
        if (texAtlasName.equals("coin")) {
            img = new RegionImage2(TextureCache.getDialogScreenAtlas().c(texAtlasName));
        } else {
            img = new RegionImage2(atlas.c(texAtlasName));
        }

        img.c(img.C() / 2, img.r() / 2);
        img.g(centerX - img.C() / 2);
        img.h(centerY - img.r() / 2);
        stage.c(img);

        FittingLabel label = new FittingLabel(prizeName, FontManager.getInstance().getFont("fntMission"));
        label.i(1.0f);
        label.f(wheel.C());
        label.h(img.E() - label.r() - 10);
        label.a(wheel, label.E());
        label.d(true);
        stage.c(label);

        centerX = wheel.D() + wheel.C() / 2;
        ButtonWidget btnNext = new ButtonWidget(TextureCache.getDialogScreenAtlas().c("btn_next"));
        btnNext.d(centerX - btnNext.C() / 2, wheel.E() - 60);
        btnNext.c(btnNext.C() / 2, btnNext.r() / 2);
        btnNext.e(0.6f);
        stage.c(btnNext);
        btnNext.pulse();

        btnNext.setClickAction(Actions.a(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
            }
        }));
    }

    private void spinWheel() {
        wheel.d(0);

        // Draw table. Each entry maps to its first match in prizes, so repeated entries weight
        // that sector: "3" and "4" appear four times each, "5" three times, "1" twice, and each
        // booster and "2" once, 19 in all.
        String[] prizes_wheel = {"Thunder", "5", "Boom", "4", "DoubleThunder", "3", "Color", "2", "Hammer", "1", "1", "4", "3", "4", "5", "3", "5", "3", "4"};
        int rd = MathUtils.a(0, prizes_wheel.length - 1);

        String[] prizes = {"Thunder", "5", "Boom", "4", "DoubleThunder", "3", "Color", "2", "Hammer", "1"};
        int index;
        for (index = 0; index < prizes.length; index++) {
            if (prizes[index].equals(prizes_wheel[rd])) break;
        }
        // no matching sector: fall back to the drawn index
        if (index >= prizes.length) index = rd;
        // rd is reused here and now holds the number of whole turns added to the spin.
        rd = MathUtils.a(4, 8);
        float angle = 360.0f / prizes.length;
        // Each of the 10 sectors spans 36 degrees. The 5-degree margins keep the stop off the
        // sector borders; for example, index 3 lands between 113 and 139.
        float sector = index * angle + MathUtils.b(5.0f, angle - 5);

        prize = prizes[index];
        prizeAmount = 1;

        // Number sectors are coin prizes worth that many coins; boosters count as 1.
        if (prize.equals("1") || prize.equals("2") || prize.equals("3") || prize.equals("4") || prize.equals("5")) {
            prizeAmount = Integer.parseInt(prize);
            prize = "Coin";
        }

        // Credited under "3_<prize>" before the animation starts, so the reward is recorded even
        // if the spin never finishes.
        int tmp = SweetWonderlandGame.getPreferences().a("3_" + prize, 0);
        tmp += prizeAmount;
        SweetWonderlandGame.getPreferences().b("3_" + prize, tmp);
        SweetWonderlandGame.getPreferences().a();

        // The angle is negative: rd whole turns plus the sector offset. For example, rd 5 and
        // sector 120 give -1920 degrees over 3 s, followed by a 0.5 s pause before the prize
        // shows.
        wheel.a(Actions.b(Actions.b(-360.0f * rd - sector, 3.0f, Interpolation.l),
                Actions.b(0.5f),
                Actions.a(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetCoin);

                        TextureAtlas.AtlasRegion reg = TextureCache.getDialogScreenAtlas().c("light");
                        Actor img = new RegionImage2(reg);
                        img.c(img.C() / 2, img.r() / 2);
                        img.d(wheel.D() + (wheel.C() - img.C()) / 2, wheel.E() + (wheel.r() - img.r()) / 2);
                        img.a(Actions.a(-1, Actions.c(-10.0f, 0.15f)));
                        stage.c(img);

                        showPrizeDialog();
                    }
                })));
    }

    //<editor-fold desc="LoadingStage">
    @Override
    public void setLoaded() {
        super.setLoaded();
    }

    @Override
    public void resetState() {
        super.resetState();

        // Fetched first because the chef, wheel, hole, hand and arrow all come from this atlas.
        atlas = SweetWonderlandGame.getAssetManager().a("lucky_screen.pak", TextureAtlas.class);

        addBackground();

        stage = new Group();
        SoundManager.getInstance().playScreenMusic(SoundManager.ScreenKind.Menu, true);

        addBackground();

        // 640-wide layout group, offset by half the difference between F() and its C().
        stage.f(640, A());
        stage.d((F() - stage.C()) / 2, 0);

        // balloon 1
        float d = MathUtils.b(1.5f, 1.9f);
        // d is drawn only once, so all four balloons bob in step; only the sway period r is
        // redrawn for each balloon.
        float r = MathUtils.b(1.2f, 1.7f);
        Actor act = new RegionImage2(TextureCache.getDialogScreenAtlas().c("balloon1"));
        act.d(65, 818);
        stage.c(act);
        // Up 50 then down 50, taking d each way, returns to the start, so the loop never drifts.
        // The -15, +30, -15 sway likewise takes 2r and ends level.
        SequenceAction seq = Actions.b(Actions.a(0, 50, d), Actions.a(0, -50, d));
        act.a(Actions.a(Actions.a(seq, Actions.b(Actions.c(-15, r / 2), Actions.c(30, r), Actions.c(-15, r / 2)))));

        // balloon 2
        r = MathUtils.b(1.2f, 1.7f);
        act = new RegionImage2(TextureCache.getDialogScreenAtlas().c("balloon2"));
        act.d(30, 629);
        stage.c(act);
        seq = Actions.b(Actions.a(0, 50, d), Actions.a(0, -50, d));
        act.a(Actions.a(Actions.a(seq, Actions.b(Actions.c(-15, r / 2), Actions.c(30, r), Actions.c(-15, r / 2)))));

        // balloon 3
        r = MathUtils.b(1.2f, 1.7f);
        act = new RegionImage2(TextureCache.getDialogScreenAtlas().c("balloon3"));
        act.d(486, 833);
        stage.c(act);
        seq = Actions.b(Actions.a(0, 50, d), Actions.a(0, -50, d));
        act.a(Actions.a(Actions.a(seq, Actions.b(Actions.c(-15, r / 2), Actions.c(30, r), Actions.c(-15, r / 2)))));

        // balloon 4
        r = MathUtils.b(1.2f, 1.7f);
        act = new RegionImage2(TextureCache.getDialogScreenAtlas().c("balloon4"));
        act.d(532, 663);
        stage.c(act);
        seq = Actions.b(Actions.a(0, 50, d), Actions.a(0, -50, d));
        act.a(Actions.a(Actions.a(seq, Actions.b(Actions.c(-15, r / 2), Actions.c(30, r), Actions.c(-15, r / 2)))));

        // chef
        act = new RegionImage2(atlas.c("shop_dialog_chef"));
        act.d((640 - act.C()) / 2, 618);
        stage.c(act);

        // on
        act = new Image(atlas.c("on_circle"));
        act.d(70, 129);
        act.c(act.C() / 2, act.r() / 2);
        stage.c(act);

        // bonus
        wheel = new Image(atlas.c("bonus"));
        wheel.d(78, 133);
        wheel.c(wheel.C() / 2, wheel.r() / 2);
        stage.c(wheel);

        wheel.N();

        // hole
        Image holeAct = new Image(atlas.c("center_circle"));
        holeAct.d(255, 311);
        stage.c(holeAct);

        // hand
        final ButtonWidget handAct = new ButtonWidget(atlas.c("hand"));
        handAct.f(handAct.C() * 0.5f, handAct.r() * 0.5f);
        handAct.d(holeAct.D() + (holeAct.C() - handAct.C()) / 2 + 10, holeAct.E() + (holeAct.r() - handAct.r()) / 2 - 70);
        // The hand sits over the centre circle; disabling its touch lets taps reach holeAct's
        // listener beneath it.
        handAct.a(Touchable.disabled);
        stage.c(handAct);

        handAct.pulse();
        handAct.a(Actions.a(Actions.b(Actions.a(0.5f, 1), Actions.c(Actions.a(1, 1)))));

        // pointer
        pointer = new Image(atlas.c("arrow"));
        pointer.d(296, 544);
        stage.c(pointer);

        a(stage);

        // Tapping the centre starts the spin, and spinWheel picks and saves the prize straight
        // away.
        holeAct.b(new InputListener() {
            @Override
            public boolean a(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.Select);

                handAct.K();
                holeAct.K();

                LuckySpinScreen.this.wheel.d(0);

                spinWheel();

                SoundManager.getInstance().playSound(SoundManager.SoundEffect.WinDialog);

                return true;
            }
        });
    }

    @Override
    protected void onBack() {
        ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
    }
    //</editor-fold>

    //<editor-fold desc="Screen">
    @Override
    public void hide() {
        super.hide();

        stage = null;
        wheel = null;
        pointer = null;
        atlas = null;

        // Releases the atlas fetched in resetState, by the same name.
        SweetWonderlandGame.getAssetManager().f("lucky_screen.pak");
    }
    //</editor-fold>
}
