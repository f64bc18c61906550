/*
 * Shows a prize wheel that can be spun once per visit and credits the prize to preferences.
 * resetState gets the lucky_screen.pak atlas from the asset manager, which must already hold it,
 * then builds a 640-wide layoutGroup with bobbing balloons, chef, wheel, centre hole, pulsing hand
 * and pointer. A touch on the hole removes the hole and hand and calls spinWheel. spinWheel draws
 * a weighted prize, stores it in preferences, then rotates the wheel; when the rotation ends it
 * adds a spinning light and calls showPrizeDialog, whose next button returns to the main screen.
 * hide drops the references and unloads the atlas.
 */
package app.arcade;

import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.graphics.TextureCache;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.RegionImage;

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

public class LuckySpinScreen extends LoadingStage {
    /**
     * Sector name chosen by spinWheel; numeric sectors are turned into "Coin" before
     * showPrizeDialog reads this field.
     */
    String prize;
    /**
     * 1 for a booster, 1 to 5 for coins.
     */
    int prizeAmount;
    private Group layoutGroup;
    Image wheel, pointer;
    /**
     * Set in resetState and cleared in hide; booster icons and wheel parts come from it.
     */
    private TextureAtlas atlas;

    private void addBackground() {
        Actor img = new RegionImage(new TextureRegion(SweetWonderlandGame.getAssetManager().get("backgrounds/home_bg.jpg", Texture.class)));
        // Offsets a 760 × 1150 image by half of its excess over getWidth() and getHeight(); for 640 × 960 that
        // gives (-60, -95).
        img.setPosition(-(760 - getWidth()) / 2, -(1150 - getHeight()) / 2);
        addActor(img);
    }

    private void showPrizeDialog() {
        Actor img = new RegionImage(atlas.findRegion("light"));
        img.setPosition(wheel.getX() + (wheel.getWidth() - img.getWidth()) / 2, wheel.getY() + (wheel.getHeight() - img.getHeight()) / 2);
        layoutGroup.addActor(img);

        float centerY = wheel.getY() + wheel.getHeight() / 2;
        float centerX = wheel.getX() + wheel.getWidth() / 2;

        String prizeName;
        String regionName;
        // Each booster maps to a translation key and an icon. The else branch covers "Coin", the
        // only other value spinWheel leaves; prizeAmount 3 gives "x3 " followed by the translation
        // of "coins".
        if (prize.equals("Thunder")) {
            prizeName = LanguageManager.getInstance().translate("shop_sugar_blast");
            regionName = "btn_booster_thunderh";
        } else if (prize.equals("Boom")) {
            prizeName = LanguageManager.getInstance().translate("shop_jelly_boom");
            regionName = "btn_booster_boom";
        } else if (prize.equals("DoubleThunder")) {
            prizeName = LanguageManager.getInstance().translate("shop_super_blast");
            regionName = "btn_booster_thunder";
        } else if (prize.equals("Color")) {
            prizeName = LanguageManager.getInstance().translate("shop_color_pop");
            regionName = "btn_booster_color";
        } else if (prize.equals("Hammer")) {
            prizeName = LanguageManager.getInstance().translate("shop_jelly_pop_daily");
            regionName = "btn_booster_hammer";
        } else {
            String extra = (prizeAmount > 1 ? LanguageManager.getInstance().translate("coins") : LanguageManager.getInstance().translate("coin"));
            prizeName = ("x" + prizeAmount + " " + extra);
            regionName = "coin";
        }

        // The coin icon comes from the dialog atlas, the booster icons from this screen's atlas.
        if (regionName.equals("coin")) {
            img = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion(regionName));
        } else {
            img = new RegionImage(atlas.findRegion(regionName));
        }

        img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
        img.setX(centerX - img.getWidth() / 2);
        img.setY(centerY - img.getHeight() / 2);
        layoutGroup.addActor(img);

        FittingLabel label = new FittingLabel(prizeName, FontManager.getInstance().getFont("fntMission"));
        label.setFontScale(1.0f);
        label.setWidth(wheel.getWidth());
        // The label is as wide as the wheel, 10 px below the icon, and wraps.
        label.setY(img.getY() - label.getHeight() - 10);
        label.alignTo(wheel, label.getY());
        label.setWrap(true);
        layoutGroup.addActor(label);

        centerX = wheel.getX() + wheel.getWidth() / 2;
        ButtonWidget btnNext = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_next"));
        // Centred under the wheel, 60 below its bottom, and scaled to 0.6 about its own centre.
        btnNext.setPosition(centerX - btnNext.getWidth() / 2, wheel.getY() - 60);
        btnNext.setOrigin(btnNext.getWidth() / 2, btnNext.getHeight() / 2);
        btnNext.setScale(0.6f);
        layoutGroup.addActor(btnNext);
        btnNext.pulse();

        btnNext.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
            }
        }));
    }

    private void spinWheel() {
        wheel.setRotation(0);

        // Nineteen equally likely entries; each maps to the first equal entry in prizes. "4" and
        // "3" appear four times (4/19 each), "5" three times, "1" twice, and each other entry
        // once.
        String[] prizes_wheel = {"Thunder", "5", "Boom", "4", "DoubleThunder", "3", "Color", "2", "Hammer", "1", "1", "4", "3", "4", "5", "3", "5", "3", "4"};
        int rd = MathUtils.random(0, prizes_wheel.length - 1);

        // The ten wheel sectors in angle order, 36 degrees each.
        String[] prizes = {"Thunder", "5", "Boom", "4", "DoubleThunder", "3", "Color", "2", "Hammer", "1"};
        int index;
        for (index = 0; index < prizes.length; index++) {
            if (prizes[index].equals(prizes_wheel[rd])) break;
        }
        // no matching sector: fall back to the drawn index
        if (index >= prizes.length) index = rd;
        // rd now holds the number of full turns, 4 to 8 inclusive.
        rd = MathUtils.random(4, 8);
        float angle = 360.0f / prizes.length;
        // Lands inside the sector with a 5-degree margin on each side; index 3 gives 108 plus 5 to
        // 31, so 113 to 139 degrees.
        float sector = index * angle + MathUtils.random(5.0f, angle - 5);

        prize = prizes[index];
        prizeAmount = 1;

        if (prize.equals("1") || prize.equals("2") || prize.equals("3") || prize.equals("4") || prize.equals("5")) {
            prizeAmount = Integer.parseInt(prize);
            prize = "Coin";
        }

        // The reward is added and flushed before the animation starts; for example 3 coins add 3
        // to "3_Coin".
        int tmp = SweetWonderlandGame.getPreferences().getIntOr("3_" + prize, 0);
        tmp += prizeAmount;
        SweetWonderlandGame.getPreferences().putInt("3_" + prize, tmp);
        SweetWonderlandGame.getPreferences().flush();

        // A negative angle turns clockwise, full turns plus the sector offset, easing out over 3
        // s; after a 0.5 s pause the callback shows the light and the prize.
        wheel.addAction(Actions.sequence(Actions.rotateBy(-360.0f * rd - sector, 3.0f, Interpolation.pow5Out),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetCoin);

                        TextureAtlas.AtlasRegion reg = TextureCache.getDialogScreenAtlas().findRegion("light");
                        Actor img = new RegionImage(reg);
                        img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
                        img.setPosition(wheel.getX() + (wheel.getWidth() - img.getWidth()) / 2, wheel.getY() + (wheel.getHeight() - img.getHeight()) / 2);
                        // A repeat count of -1 loops forever, turning 10 degrees every 0.15 s.
                        img.addAction(Actions.repeat(-1, Actions.rotateBy(-10.0f, 0.15f)));
                        layoutGroup.addActor(img);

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

        // The atlas is fetched before any actor is built, because most of them use its regions.
        atlas = SweetWonderlandGame.getAssetManager().get("lucky_screen.pak", TextureAtlas.class);

        addBackground();

        layoutGroup = new Group();
        SoundManager.getInstance().playScreenMusic(SoundManager.ScreenKind.Menu, true);

        addBackground();

        // 640-wide layout group, offset by half the difference between getWidth() and its own getWidth().
        layoutGroup.setSize(640, getHeight());
        // On an 800-wide screen the group sits at x = 80.
        layoutGroup.setPosition((getWidth() - layoutGroup.getWidth()) / 2, 0);

        // balloon 1
        float d = MathUtils.random(1.5f, 1.9f);
        float r = MathUtils.random(1.2f, 1.7f);
        Actor act = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon1"));
        act.setPosition(65, 818);
        layoutGroup.addActor(act);
        SequenceAction seq = Actions.sequence(Actions.moveBy(0, 50, d), Actions.moveBy(0, -50, d));
        act.addAction(Actions.forever(Actions.parallel(seq, Actions.sequence(Actions.rotateBy(-15, r / 2), Actions.rotateBy(30, r), Actions.rotateBy(-15, r / 2)))));

        // balloon 2
        r = MathUtils.random(1.2f, 1.7f);
        act = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon2"));
        act.setPosition(30, 629);
        layoutGroup.addActor(act);
        seq = Actions.sequence(Actions.moveBy(0, 50, d), Actions.moveBy(0, -50, d));
        act.addAction(Actions.forever(Actions.parallel(seq, Actions.sequence(Actions.rotateBy(-15, r / 2), Actions.rotateBy(30, r), Actions.rotateBy(-15, r / 2)))));

        // balloon 3
        r = MathUtils.random(1.2f, 1.7f);
        act = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon3"));
        act.setPosition(486, 833);
        layoutGroup.addActor(act);
        seq = Actions.sequence(Actions.moveBy(0, 50, d), Actions.moveBy(0, -50, d));
        act.addAction(Actions.forever(Actions.parallel(seq, Actions.sequence(Actions.rotateBy(-15, r / 2), Actions.rotateBy(30, r), Actions.rotateBy(-15, r / 2)))));

        // balloon 4
        r = MathUtils.random(1.2f, 1.7f);
        act = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("balloon4"));
        act.setPosition(532, 663);
        layoutGroup.addActor(act);
        seq = Actions.sequence(Actions.moveBy(0, 50, d), Actions.moveBy(0, -50, d));
        act.addAction(Actions.forever(Actions.parallel(seq, Actions.sequence(Actions.rotateBy(-15, r / 2), Actions.rotateBy(30, r), Actions.rotateBy(-15, r / 2)))));

        // chef
        act = new RegionImage(atlas.findRegion("shop_dialog_chef"));
        act.setPosition((640 - act.getWidth()) / 2, 618);
        layoutGroup.addActor(act);

        // on
        act = new Image(atlas.findRegion("on_circle"));
        act.setPosition(70, 129);
        act.setOrigin(act.getWidth() / 2, act.getHeight() / 2);
        layoutGroup.addActor(act);

        // bonus
        wheel = new Image(atlas.findRegion("bonus"));
        wheel.setPosition(78, 133);
        wheel.setOrigin(wheel.getWidth() / 2, wheel.getHeight() / 2);
        layoutGroup.addActor(wheel);

        // Sends the wheel behind every other layoutGroup child, including the on_circle ring added
        // before it.
        wheel.toBack();

        // hole
        Image holeAct = new Image(atlas.findRegion("center_circle"));
        holeAct.setPosition(255, 311);
        layoutGroup.addActor(holeAct);

        // hand
        final ButtonWidget handAct = new ButtonWidget(atlas.findRegion("hand"));
        // Half-size hand, 10 right of and 70 below the hole's centre; disabling touch lets touches
        // on it pass through to the actors beneath.
        handAct.setSize(handAct.getWidth() * 0.5f, handAct.getHeight() * 0.5f);
        handAct.setPosition(holeAct.getX() + (holeAct.getWidth() - handAct.getWidth()) / 2 + 10, holeAct.getY() + (holeAct.getHeight() - handAct.getHeight()) / 2 - 70);
        handAct.setTouchable(Touchable.disabled);
        layoutGroup.addActor(handAct);

        handAct.pulse();
        // Fades to half opacity over 1 s and back over 1 s, on top of the pulse.
        handAct.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 1), Actions.sequence(Actions.alpha(1, 1)))));

        // pointer
        pointer = new Image(atlas.findRegion("arrow"));
        pointer.setPosition(296, 544);
        layoutGroup.addActor(pointer);

        addActor(layoutGroup);

        // Removing the hole inside its own handler means the listener cannot fire again, so the
        // wheel spins once per visit.
        holeAct.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.Select);

                handAct.remove();
                holeAct.remove();

                LuckySpinScreen.this.wheel.setRotation(0);

                spinWheel();

                SoundManager.getInstance().playSound(SoundManager.SoundEffect.WinDialog);

                // Returning true marks the touch as handled.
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

        // Drops the references built in resetState, then unloads the atlas they came from.
        layoutGroup = null;
        wheel = null;
        pointer = null;
        atlas = null;

        SweetWonderlandGame.getAssetManager().unload("lucky_screen.pak");
    }
    //</editor-fold>
}
