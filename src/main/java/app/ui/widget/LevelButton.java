/*
 * Builds one level-select icon. A locked level shows only the inactive icon and ignores touches.
 * An unlocked one adds its number and three stars, each lit or dim by the star count. A click
 * plays the select sound, grows and fades the icon over 0.4 s, runs the click runnable, and
 * restores the icon a second later. Clicks do nothing until setAction is called, because it both
 * stores the runnable and installs the touch listener.
 */
package app.ui.widget;

import app.graphics.TextureCache;
import app.manager.FontManager;
import app.manager.SoundManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class LevelButton extends Group {

	private SoundManager.SoundEffect selectSound = SoundManager.SoundEffect.Select;
	/**
	 * Set by setAction and put into each click's action; null before that call.
	 */
	private Runnable onClick;
	/**
	 * Only this icon is animated on click, so the label and stars stay as they are.
	 */
	private RegionImage icon;

	public LevelButton(int id, int stars, boolean unlocked) {
		if (!unlocked) {
			setTouchable(Touchable.disabled);

			icon = new RegionImage(TextureCache.levelScreenAtlas.findRegion("icon_level_inactive"));
			setSize(icon.getWidth(), icon.getHeight());

			addActor(icon);
		} else {
			setTouchable(Touchable.enabled);

			icon = new RegionImage(TextureCache.levelScreenAtlas.findRegion("icon_level_active"));
			setSize(icon.getWidth(), icon.getHeight());
			addActor(icon);

			FittingLabel levelLabel = new FittingLabel(String.valueOf(id), FontManager.getInstance().getFont("fntLevelIcon"));
			levelLabel.setFontScale(0.8f);
			// The label spans the icon's full width, so centre alignment puts the number in the
			// icon's horizontal middle.
			levelLabel.setWidth(icon.getWidth());
			levelLabel.setAlignment(Align.center);
			levelLabel.setPosition(0, -27);
			addActor(levelLabel);

			// Three stars arranged in an arc above the icon
			ImageActor star1;
			// A star is lit when stars reaches its position, so 0 gives three dim stars and 2
			// lights the first two.
			if (stars >= 1)
				star1 = new ImageActor(TextureCache.levelScreenAtlas.findRegion("level_star_active"));
			else
				star1 = new ImageActor(TextureCache.levelScreenAtlas.findRegion("level_star_inactive"));
			star1.setOrigin(star1.getWidth() / 2, star1.getHeight() / 2);
			star1.setRotation(45);
			// With getWidth() 100 and star width 40: x = 50 - 60 = -10, 6 below the middle star.
			star1.setPosition(getWidth() / 2 - star1.getWidth() * 3 / 2, getHeight() - 6);
			addActor(star1);

			ImageActor star2;
			if (stars >= 2)
				star2 = new ImageActor(TextureCache.levelScreenAtlas.findRegion("level_star_active"));
			else
				star2 = new ImageActor(TextureCache.levelScreenAtlas.findRegion("level_star_inactive"));
			// The middle star is centred horizontally and rests on the icon's top edge.
			star2.setPosition((getWidth() - star2.getWidth()) / 2, getHeight());
			addActor(star2);

			ImageActor star3;
			if (stars >= 3)
				star3 = new ImageActor(TextureCache.levelScreenAtlas.findRegion("level_star_active"));
			else
				star3 = new ImageActor(TextureCache.levelScreenAtlas.findRegion("level_star_inactive"));
			star3.setOrigin(star3.getWidth() / 2, star3.getHeight() / 2);
			star3.setRotation(-45);
			// Mirrors star1: with width 100 and star width 40, x is 50 + 20 = 70, tilted the other
			// way.
			star3.setPosition(getWidth() / 2 + star3.getWidth() / 2, getHeight() - 6);
			addActor(star3);

		}
		// Both branches set icon, so it is never null here. This repeats the size each branch
		// already set.
		setSize(icon.getWidth(), icon.getHeight());
	}

	private void playSelectAnimation(RunnableAction action) {
		SoundManager.getInstance().playSound(selectSound);
		// Clearing first drops any animation still running from an earlier click before the new
		// one starts.
		icon.clearActions();

		action.setRunnable(onClick);

		// scaleBy 7 grows the icon from 1 to 8 times its size. After the 1 s delay, scaleTo and
		// alpha have no duration, so the reset is instant.
		icon.addAction(Actions.sequence(
			Actions.parallel(
				Actions.scaleBy(
					7f, 7f, 0.4f), 
				Actions.alpha(0.2f, 0.4f)), 
				action, 
				Actions.delay(1f),
				Actions.scaleTo(1f, 1f),
				Actions.alpha(1f)
			)
		);
	}

	public void setAction(final RunnableAction clickAction) {
		// Only the runnable is kept; clickAction itself is never added to an actor.
		onClick = clickAction.getRunnable();
		addCaptureListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event,
					float x, float y, int pointer, int button) {
				// Claiming touchDown is what makes the stage deliver the matching touchUp to this
				// listener.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!event.isStopped()) {
					// A fresh RunnableAction is built for each click, with clickAction used only
					// as the source of the runnable.
					RunnableAction clickedAction = new RunnableAction();
					clickedAction.setRunnable(clickAction.getRunnable());
					playSelectAnimation(clickedAction);
				}
			}

		});
	}
}
