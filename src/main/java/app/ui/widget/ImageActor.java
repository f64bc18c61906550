/*
 * Draws one texture region as a scene2d actor, tinted by its colour and rotated about its origin.
 * A null region draws nothing.
 */
package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ImageActor extends Actor {
	
	protected TextureRegion region;
	
	public TextureRegion getRegion() {
		return region;
	}

	public ImageActor(TextureRegion region) {
		// A null region gives a 0 by 0 actor instead of failing on the size lookup.
		float width = 0, height = 0;
		if(region != null) {
			width = region.getRegionWidth();
			height = region.getRegionHeight();
		}
		setRegionAndSize(region, width, height);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Alpha is the smaller of getColor().a and parentAlpha.
		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a > parentAlpha ? parentAlpha
				: getColor().a);
		if (region != null)
			batch.draw(region,
				getX(), getY(),
				getOriginX(), getOriginY(),
				getWidth(), getHeight(),
				1f, 1f,
				getRotation());
	}
	
	/**
	 * Only the region changes and the size stays the same, so a region of different size is
	 * stretched to the old bounds.
	 */
	public void setRegion(TextureRegion newRegion) {
		region = newRegion;
	}

	public ImageActor(TextureRegion region, float width, float height) {
		setRegionAndSize(region, width, height);
	}
	
	public void setRegionAndSize(TextureRegion region, float width, float height) {
		this.region = region;
		// Calls Actor.setSize directly, so a subclass override of setSize is not run here.
		super.setSize(width, height);
	}
}
