/*
 * Shows a texture region at a fixed 72 by 72 size and lets callers stack particle effects on top
 * of it.
 */
package app.ui.widget;

import app.graphics.TextureCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class EffectImage extends Group {
	
	private ImageActor image;
	
	public EffectImage(TextureRegion region) {
		image = new ImageActor(region);
		addActor(image);
		image.setSize(72, 72);
	}
	
	public void addEffect() {
		// Each call adds a new effect actor, and ParticleActor removes itself from this group when
		// its effect completes.
		ParticleActor nextEffect = new ParticleActor("effects/x2.p", TextureCache.playScreenAtlas);
		nextEffect.setPosition(0, -30);
		addActor(nextEffect);
	}
	
	public void setRegion(TextureRegion region) {
		image.setRegion(region);
		image.setSize(72, 72);
	}
}
