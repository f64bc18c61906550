/*
 * A scene2d stage that can put an animated loading overlay on screen and routes the back key to
 * open popup dialogs, or to an overridable back hook when none is open. Subclasses override
 * onBack, onEnter and onExit and use the shared state and loaded fields. showLoading reads the
 * stage's current width and height, so the overlay is laid out for the size at the time of the
 * call.
 */
package app.arcade;

import app.dialog.PopupDialog;
import app.graphics.TextureCache;
import app.ui.widget.RegionImage;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class LoadingStage extends Stage implements InputProcessor {
    enum State {
        None, Wait, Finish, Pause, GameOver, Mission, Shop, Hide
    }

    protected State state;
    protected Group loadingGroup;
    protected boolean loaded = false;
    protected Vector3 touchPoint = new Vector3();

    public LoadingStage() {
        // The world is at least 640x960 and may extend up to 760x1150, so other aspect ratios
        // widen the visible area instead of letterboxing.
        super(new ExtendViewport(640.0f, 960.0f, 760.0f, 1150.0f));
    }

    public void setLoaded() {
        loaded = true;
    }

    public void resetState() {
        state = State.None;
    }

    public void showLoading() {
        // Cleared so that completion of this loading pass is signalled again by a later setLoaded
        // call.
        loaded = false;
        loadingGroup = new Group();
        RegionImage bg = new RegionImage(TextureCache.getAllAtlas().findRegion("loading_bg"));
        bg.setSize(getWidth(), getHeight());
        loadingGroup.addActor(bg);

        RegionImage chicken = new RegionImage(TextureCache.getAllAtlas().findRegion("quick_mission_chef"));
        chicken.setPosition((getWidth() - chicken.getWidth()) / 2, 400);
        // The image rocks by -1, +2 and -1 degrees about this pivot, so each 0.4 s cycle ends at
        // its starting angle and never drifts.
        chicken.setOrigin(162, 82);
        chicken.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-1, 0.1f), Actions.rotateBy(2, 0.2f), Actions.rotateBy(-1, 0.1f))));
        loadingGroup.addActor(chicken);

        // Three dots 20 wide with two 10-wide gaps make 80 units, centred on the stage; each dot
        // starts 30 after the previous one.
        float totalWidth = 3 * 20 + 2 * 10;
        float x = (getWidth() - totalWidth) / 2;
        for(int i = 0; i < 3; ++i) {
            RegionImage point = new RegionImage(TextureCache.getAllAtlas().findRegion("loading_point"));
            point.setPosition(x + i * 30, 300);
            // For i = 0, 1, 2 this gives 0, 1/3 and 2/3. The dots start at alpha 1, 2/3 and 1/3
            // and wait 0, about 0.13 and about 0.27 s before the 0.8 s fade loop, so they blink in
            // turn.
            float delay = 1 * i / 3f;
            point.addAction(Actions.sequence(Actions.alpha(1 - delay), Actions.delay(delay * 0.4f), Actions.forever(Actions.sequence(Actions.alpha(0, 0.4f), Actions.alpha(1, 0.4f)))));
            loadingGroup.addActor(point);
        }
        addActor(loadingGroup);
    }

    public void handleBack() {

        boolean hasDialog = false;
        // getActors holds only the root's direct children, so a dialog nested inside another group
        // is not found here.
        for (Actor actor : getActors()) {
            if (actor instanceof PopupDialog) {
                ((PopupDialog) actor).dismissTopmost();
                hasDialog = true;
            }
        }

        if (!hasDialog) {
            // Reached only when no top-level dialog took the back press.
            onBack();
        }
    }

    protected void onBack() {

    }



    public void hide() {
        state = State.Hide;
    }


    public void onEnter() {

    }

    public void onExit() {

    }

    @Override
    public boolean keyDown(int keycode) {
        // 4 is the Android back key
        if(keycode == Input.Keys.BACK) {
            handleBack();
        }
        // Returning false leaves the event unhandled, so any later input processors still receive
        // it.
        return false;
    }

}
