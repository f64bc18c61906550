/*
 * Wraps a particle effect as an actor that advances and draws the effect each frame and detaches
 * itself once the effect completes.
 */
package app.ui.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ParticleActor extends Actor {
	
	ParticleEffect effect;
	
	public ParticleActor(String path, TextureAtlas atlas) {
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal(path), atlas);
	}
	
	public void resetEffect() {
		effect.reset();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		effect.draw(batch);
	}
	
	@Override
	public void setPosition(float x, float y) {
		// Only the effect is moved; the actor's own x and y stay unchanged.
		effect.setPosition(x, y);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		effect.update(delta);
		// Remove the actor once the effect has finished
		if(effect.isComplete()) remove();
	}

	public ParticleActor(ParticleEffect effect) {
		// Copies the given effect so each actor runs its own emitters.
		this.effect = new ParticleEffect(effect);
	}
}
