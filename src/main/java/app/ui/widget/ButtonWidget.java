package app.ui.widget;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import app.manager.SoundManager;
import app.manager.SoundManager.SoundEffect;

public class ButtonWidget extends Group {

	private RegionImage image;
	private SoundEffect type = SoundEffect.Select;
	private SequenceAction idleAction = null;
	/**
	 * Set when a click is accepted and cleared by the last step of the press sequence, so a second
	 * click during the sequence is ignored.
	 */
	private boolean busy = false;

	public ButtonWidget(TextureRegion region) {
		image = new RegionImage(region);
		c(image);
		f(image.C(), image.r());
		c(Align.center);
		a(Touchable.enabled);
	}

	public void pulse() {
		l();
		e(1, 1);
		a(Actions.a(Actions.b(Actions.c(0.15f, 0.1f, 1.2f, Interpolation.f), 
				Actions.b(0.05f),
				Actions.c(-0.15f, -0.1f, 1.2f, Interpolation.f))));
	}

	protected void runPressed(RunnableAction actionHit) {
		SoundManager.getInstance().playSound(type);

		e(1, 1); // reset
		a(Actions.b(
				idleAction == null ? Actions.b(Actions.c(0.2f, -0.1f, 0.15f, Interpolation.n), 
						Actions.b(0.05f),
						Actions.c(-0.2f, 0.1f, 0.15f, Interpolation.n))
				: idleAction, actionHit, Actions.a(new Runnable() {
					@Override
					public void run() {
						busy = false;
					}
				})));
	}

	public void setClickAction(final RunnableAction onClick) {
		a(new ClickListener() {
			@Override
			public void b(InputEvent event, float x, float y) {
				if (busy)
					return;
				busy = true;
				try {
					RunnableAction actionHit = new RunnableAction();
					// A new RunnableAction is built per click around what onClick.e() returns, so
					// onClick itself is never added to this actor.
					actionHit.a(onClick.e());
					runPressed(actionHit);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		});
	}

	public void setIdleAction(SequenceAction actions) {
		this.idleAction = actions;
	}

	public void addLabel(String text, BitmapFont font) {
		addLabel(text, font, 0);
	}

	public void addLabel(String text, BitmapFont font, float y) {
		FittingLabel label = new FittingLabel(text, font);
		// With C() at 200 the label gets 170 and is placed at (200 - 170) / 2 = 15.
		label.f(C() * 0.85f, r());
		label.d((C() - label.C()) / 2f, y);
		label.e(Align.center);
		label.fitText();
		c(label);
	}

	/**
	 * Uses the given dimensions instead of the region's own.
	 */
	public ButtonWidget(TextureRegion region, float width, float height) {
		image = new RegionImage(region, width, height);
		c(image);
		f(image.C(), image.r());
		c(Align.center);
		a(Touchable.enabled);
	}

	public void setRegion(TextureRegion region) {
		image.setRegion(region);
	}
}
