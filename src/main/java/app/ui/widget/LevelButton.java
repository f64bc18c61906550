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

/**
 * Locked levels show only the inactive icon and ignore touches. Unlocked ones add the number label
 * and three stars.
 */
public class LevelButton extends Group {

	private SoundManager.SoundEffect selectMode = SoundManager.SoundEffect.Select;
	private Runnable onClick;
	private RegionImage icon;

	public LevelButton(int id, int stars, boolean unlocked) {
		if (!unlocked) {
			setTouchable(Touchable.disabled);

			icon = new RegionImage(TextureCache.levelAtlas.c("icon_level_inactive"));
			f(icon.C(), icon.r());

			c(icon);
		} else {
			setTouchable(Touchable.enabled);

			icon = new RegionImage(TextureCache.levelAtlas.c("icon_level_active"));
			f(icon.C(), icon.r());
			c(icon);

			FittingLabel levelLabel = new FittingLabel(String.valueOf(id), FontManager.getInstance().getFont("fntLevelIcon"));
			levelLabel.i(0.8f);
			levelLabel.f(icon.C());
			levelLabel.e(1);
			levelLabel.d(0, -27);
			c(levelLabel);

			// Three stars arranged in an arc above the icon
			ImageActor star1;
			// A star is active when stars reaches its index. Zero or less gives three inactive
			// stars; three or more gives three active ones.
			if (stars >= 1)
				star1 = new ImageActor(TextureCache.levelAtlas.c("level_star_active"));
			else
				star1 = new ImageActor(TextureCache.levelAtlas.c("level_star_inactive"));
			star1.c(star1.C() / 2, star1.r() / 2);
			star1.d(45);
			// With C() 100 and star width 40: x = 50 - 60 = -10, 6 below the middle star.
			star1.d(C() / 2 - star1.C() * 3 / 2, r() - 6);
			c(star1);

			ImageActor star2;
			if (stars >= 2)
				star2 = new ImageActor(TextureCache.levelAtlas.c("level_star_active"));
			else
				star2 = new ImageActor(TextureCache.levelAtlas.c("level_star_inactive"));
			// Centred: (100 - 40) / 2 = 30, so the middle star spans 30 to 70.
			star2.d((C() - star2.C()) / 2, r());
			c(star2);

			ImageActor star3;
			if (stars >= 3)
				star3 = new ImageActor(TextureCache.levelAtlas.c("level_star_active"));
			else
				star3 = new ImageActor(TextureCache.levelAtlas.c("level_star_inactive"));
			star3.c(star3.C() / 2, star3.r() / 2);
			star3.d(-45);
			// Mirrors star1: x = 50 + 20 = 70, so the right star spans 70 to 110.
			star3.d(C() / 2 + star3.C() / 2, r() - 6);
			c(star3);

		}
		// icon is assigned in both branches, so it is never null here.
		f(icon.C(), icon.r());
	}

	/**
	 * Replaces the action's runnable with onClick, so onClick runs in the middle of the animation.
	 */
	private void playSelectAnimation(RunnableAction action) {
		SoundManager.getInstance().playSound(selectMode);
		icon.l();

		action.setRunnable(onClick);

		icon.a(Actions.a(
			Actions.a(
				Actions.c(
					7f, 7f, 0.4f), 
				Actions.a(0.2f, 0.4f)), 
				action, 
				Actions.b(1f),
				Actions.f(1f, 1f),
				Actions.a(1f)
			)
		);
	}

	public void setAction(final RunnableAction clickAction) {
		onClick = clickAction.e();
		a(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event,
					float x, float y, int pointer, int button) {
				// Returning true claims the touch so this listener also receives touchUp.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!event.j()) {
					RunnableAction clickedAction = new RunnableAction();
					clickedAction.setRunnable(clickAction.e());
					playSelectAnimation(clickedAction);
				}
			}

		});
	}
}
