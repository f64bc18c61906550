/*
 * Turns an image into a pressable button that plays a sound and a short squash animation before
 * running its click action. A busy flag blocks further clicks from the moment one is accepted
 * until the press sequence finishes, so each accepted click runs the handler at most once.
 * setIdleAction can replace the default squash with a custom sequence. pulse starts an endless
 * breathing scale and clears any press in progress.
 */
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
	private SoundEffect pressSound = SoundEffect.Select;
	private SequenceAction idleAction = null;
	/**
	 * Set in clicked, and cleared only by the last step of the press sequence or by pulse.
	 */
	private boolean busy = false;

	public ButtonWidget(TextureRegion region) {
		image = new RegionImage(region);
		addActor(image);
		setSize(image.getWidth(), image.getHeight());
		setOrigin(Align.center);
		setTouchable(Touchable.enabled);
	}

	public void pulse() {
		clearActions();
		// a press sequence cleared here can no longer end the busy state
		busy = false;
		setScale(1, 1);
		// Each cycle grows by 0.15 in x and 0.1 in y over 1.2 seconds, waits 0.05 seconds, then
		// shrinks by the same amounts, so the scale comes back to 1 between cycles.
		addAction(Actions.forever(Actions.sequence(Actions.scaleBy(0.15f, 0.1f, 1.2f, Interpolation.pow2), 
				Actions.delay(0.05f),
				Actions.scaleBy(-0.15f, -0.1f, 1.2f, Interpolation.pow2))));
	}

	protected void runPressed(RunnableAction actionHit) {
		SoundManager.getInstance().playSound(pressSound);

		// The scaleBy steps are relative, so resetting first keeps them from stacking on a scale
		// left over by pulse or an earlier press.
		setScale(1, 1); // reset
		// The order matters: the squash or idle sequence plays first, then the click's runnable,
		// then the flag is cleared, so the handler runs only after the animation has finished.
		addAction(Actions.sequence(
				idleAction == null ? Actions.sequence(Actions.scaleBy(0.2f, -0.1f, 0.15f, Interpolation.swingOut), 
						Actions.delay(0.05f),
						Actions.scaleBy(-0.2f, 0.1f, 0.15f, Interpolation.swingOut))
				: idleAction, actionHit, Actions.run(new Runnable() {
					@Override
					public void run() {
						busy = false;
					}
				})));
	}

	public void setClickAction(final RunnableAction onClick) {
		// Adding the listener in the capture phase lets the button handle the click before its
		// children, such as its labels.
		addCaptureListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (busy)
					return;
				busy = true;
				try {
					RunnableAction actionHit = new RunnableAction();
					// A new RunnableAction is built per click around what onClick.getRunnable() returns, so
					// onClick itself is never added to this actor.
					actionHit.setRunnable(onClick.getRunnable());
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

	/**
	 * y is the label's bottom inside the button. The label takes the button's full height and 85
	 * percent of its width, centred across it, and fitText then shrinks the font if the text is
	 * wider.
	 */
	public void addLabel(String text, BitmapFont font, float y) {
		FittingLabel label = new FittingLabel(text, font);
		// With getWidth() at 200 the label gets 170 and is placed at (200 - 170) / 2 = 15.
		label.setSize(getWidth() * 0.85f, getHeight());
		label.setPosition((getWidth() - label.getWidth()) / 2f, y);
		label.setAlignment(Align.center);
		label.fitText();
		addActor(label);
	}

	/**
	 * Same setup as the single-argument constructor, but the image takes the given size instead of
	 * the region's own size.
	 */
	public ButtonWidget(TextureRegion region, float width, float height) {
		image = new RegionImage(region, width, height);
		addActor(image);
		setSize(image.getWidth(), image.getHeight());
		setOrigin(Align.center);
		setTouchable(Touchable.enabled);
	}

	/**
	 * Only the drawable changes; the image and the button keep their current size.
	 */
	public void setRegion(TextureRegion region) {
		image.setRegion(region);
	}
}
