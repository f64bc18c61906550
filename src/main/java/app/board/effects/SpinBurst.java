/*
 * Flings each given region as a spinning image that pops up, arcs sideways and falls while fading
 * out, alternating between left and right. Each image removes itself at the end of its action
 * sequence, and the group removes itself once no images remain.
 */
package app.board.effects;

import app.ui.widget.RegionImage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class SpinBurst extends Group{
    public SpinBurst(Array<TextureAtlas.AtlasRegion> regions) {
        float sign = 1f;
        for (int i = 0; i < regions.size; i++) {
            RegionImage animation = new RegionImage(regions.get(i));
            animation.setOrigin(animation.getWidth() / 2f, animation.getHeight() / 2f);
            this.addActor(animation);

            // The sign flips before it is used, so image 0 goes left, image 1 goes right, and so
            // on.
            sign *= -1f;
            // scale lengthens travel distances only, not the image size: the first two images fly
            // 1.3 times as far.
            float scale = 1.3f;
            if (i < 2){
                scale = 1.3f;
            } else {
                scale = 1f;
            }
            // For image 0 (sign -1, scale 1.3), the first 0.15 s moves it 93.6 left and 112.32 up;
            // the chain of moves lasts 0.9 s, longer than the 0.6 s spin, before removal.
            animation.addAction(Actions.sequence(
                    Actions.delay(0.05f),
                    Actions.parallel(
                            Actions.rotateBy(540,0.6f),
                        Actions.moveBy(72f*sign * scale,0,0.15f),
                        Actions.sequence(
                                Actions.moveBy(0,86.4f*scale, 0.15f),         // pop
                                Actions.moveBy(72f*1.5f*sign*scale,86.4f*scale, 0.15f),           // rise
                                Actions.moveBy(72f*3f*sign*scale,-480f, 0.5f),           // fall
                                Actions.alpha(0,0.1f))),
                        Actions.removeActor()
                        ));

        }
    }

    @Override
    public void act(float delta){
        super.act(delta);
        // Checked after super.act, so the frame that removes the last image also removes the
        // group; an empty region array removes the group on its first act().
        if (!this.hasChildren()){
            this.remove();
        }

    }

}
