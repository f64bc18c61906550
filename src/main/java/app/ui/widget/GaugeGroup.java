/*
 * Draws a horizontal fill bar whose visible width follows a percentage. The constructor copies the
 * given region, so cropping the copy leaves the caller's region untouched. setPercent cancels
 * running actions before it applies a value, and applyPercent applies the value only.
 */
package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class GaugeGroup extends Group {

    /**
     * Starts at 100, matching the full-width fill built by the constructor.
     */
    private float percent = 100;

    private RegionImage fillImage;

    public GaugeGroup(TextureRegion gaugeFill) {

        fillImage = new RegionImage(new TextureRegion(gaugeFill));

        addActor(fillImage);

        super.setSize(gaugeFill.getRegionWidth(), gaugeFill.getRegionHeight());
        setOrigin(Align.center);
    }

    public void setPercent(float newPercent) {
        // applyPercent alone skips this clearActions() call.
        clearActions();
        applyPercent(newPercent);
    }

    public void applyPercent(float newPercent) {
        // Input is clamped to 0..100; 50 on a getWidth() of 200 gives 100.
        if (newPercent > 100) {
            newPercent = 100;
        } else if (newPercent < 0) {
            newPercent = 0;
        }

        percent = newPercent;
        float width = (percent / 100) * getWidth();

        // The region width is rounded to whole pixels while the actor width stays fractional, so
        // the texture is cropped rather than stretched.
        fillImage.getRegion().setRegionWidth(MathUtils.round(width));
        fillImage.setWidth(width);
    }

}
