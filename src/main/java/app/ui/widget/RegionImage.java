/*
 * An image that remembers the texture region it draws and offers three ways to swap it: at the
 * region's own pixel size, at a given size, or without resizing. A null region is stored, but the
 * current drawable and size stay as they are.
 */
package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class RegionImage extends Image {
	protected TextureRegion region;

	public RegionImage(TextureRegion region) {
		setRegionFitSize(region);
	}

	public TextureRegion getRegion() {
		return region;
	}

	public void setRegionWithSize(TextureRegion region, float width, float height) {
		this.region = region;
		if (region != null) {
			super.setDrawable(new TextureRegionDrawable(region));
			setSize(width, height);
			// The origin comes from the current size, so centring it after setSize lets scale and
			// rotation act around the middle.
			setOrigin(Align.center);
		}
	}

	public void setRegionFitSize(TextureRegion region) {
		this.region = region;
		if (region != null) {
			super.setDrawable(new TextureRegionDrawable(region));
			setSize(this.region.getRegionWidth(), this.region.getRegionHeight());
			setOrigin(Align.center);
		}
	}

	public RegionImage(TextureRegion region, float width, float height) {
		setRegionWithSize(region, width, height);
	}

	/**
	 * Keeps the current size, so a region of a different size is stretched to fit it.
	 */
	public void setRegion(TextureRegion region) {
		this.region = region;
		if (region != null) {
			super.setDrawable(new TextureRegionDrawable(region));
		}
	}
}
