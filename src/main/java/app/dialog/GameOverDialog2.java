/*
 * Builds a pause dialog for a PlayScreen: a tinted banner, four bobbing balloons, a chef image, a
 * framed panel with a title, continue, replay and home buttons, and sound and music toggles. Each
 * button calls slideOut and does its work only in the completion action: it closes the dialog,
 * then resumes play, restarts the level after counting a failure in preferences, or shows the main
 * screen. The level comes from screen.getLevel() inside buildContent, and the replay handler reads
 * that field when clicked. Layout uses a 640x960 design space, and onDismissed resumes the screen
 * when one is set.
 */
package app.dialog;

import app.arcade.PlayScreen;
import app.level.LevelLoader;
import app.graphics.TextureCache;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.ImageActor;
import app.ui.widget.MusicButton;
import app.ui.widget.SoundButton;
import app.ui.widget.VerticalFrame;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * Pause dialog with continue, replay and home buttons and sound and music toggles
 *
 */
public class GameOverDialog2 extends PopupDialog {

	/**
	 * Set in buildContent, not the constructor; the replay handler reads its category and levelId
	 * at click time.
	 */
	private LevelLoader level;

	private PlayScreen screen;

	public GameOverDialog2(PlayScreen screen) {

		this.screen = screen;
	}


	@Override
	protected void buildContent() {
		super.buildContent();

		level = screen.getLevel();

		Actor actor;


		actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("congra_bg"));
		// Multiplies the region's colours by (1, 0.8, 0.2), tinting the banner toward
		// yellow-orange.
		actor.setColor(1f, 0.8f, 0.2f, 1f);
		// Places the banner at y = 548, near the top of the 960-high layout.
		actor.setPosition(0.0f, 688.0f - 140.0f);
		content.addActor(actor);
		// runTime is drawn once and shared by all four balloons, so their up-and-down bobbing
		// stays in step; rotTime is drawn again before each later balloon, so their swings differ.
		float runTime = MathUtils.random(1.5f, 1.9f);
		float rotTime = MathUtils.random(1.2f, 1.7f);

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("balloon1"));
		actor.setPosition(25.0f + 40.0f, 960.0f - 142.0f);
		content.addActor(actor);
		// Moving up 50 then down 50 nets zero, and rotating -15, +30, -15 nets zero, swinging
		// between -15 and +15 degrees, so the balloon never drifts; parallel ends only when both
		// sequences finish, so each forever cycle lasts max(2*runTime, 2*rotTime) and the shorter
		// sequence waits.
		actor.addAction(Actions.forever(Actions.parallel(
				Actions.sequence(
						Actions.moveBy(0,  50, runTime),
						Actions.moveBy(0, -50, runTime)),
				Actions.sequence(
						Actions.rotateBy(-15, rotTime / 2f),
						Actions.rotateBy(30, rotTime),
						Actions.rotateBy(-15, rotTime / 2f))
		)));
		rotTime = MathUtils.random(1.2f, 1.7f);

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("balloon2"));
		actor.setPosition(-10.0f + 40.0f, 960.0f - 331.0f);
		content.addActor(actor);
		actor.addAction(Actions.forever(Actions.parallel(
				Actions.sequence(
						Actions.moveBy(0,  50, runTime),
						Actions.moveBy(0, -50, runTime)),
				Actions.sequence(
						Actions.rotateBy(-15, rotTime / 2f),
						Actions.rotateBy(30, rotTime),
						Actions.rotateBy(-15, rotTime / 2f))
		)));
		rotTime = MathUtils.random(1.2f, 1.7f);

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("balloon3"));
		actor.setPosition(466.0f + 20.0f, 960.0f - 127.0f);
		content.addActor(actor);
		actor.addAction(Actions.forever(Actions.parallel(
				Actions.sequence(
						Actions.moveBy(0,  50, runTime),
						Actions.moveBy(0, -50, runTime)),
				Actions.sequence(
						Actions.rotateBy(-15, rotTime / 2f),
						Actions.rotateBy(30, rotTime),
						Actions.rotateBy(-15, rotTime / 2f))
		)));
		rotTime = MathUtils.random(1.2f, 1.7f);

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("balloon4"));
		actor.setPosition(522.0f + 10.0f, 960.0f - 297.0f);
		content.addActor(actor);
		actor.addAction(Actions.forever(Actions.parallel(
				Actions.sequence(
						Actions.moveBy(0,  50, runTime),
						Actions.moveBy(0, -50, runTime)),
				Actions.sequence(
						Actions.rotateBy(-15, rotTime / 2f),
						Actions.rotateBy(30, rotTime),
						Actions.rotateBy(-15, rotTime / 2f))
		)));

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("pause_dialog_chef"));
		// Centres the chef in the 640-wide layout.
		actor.setPosition((640f - actor.getWidth()) / 2f, 960.0f - 310.0f);
		content.addActor(actor);

		actor = new VerticalFrame(
				TextureCache.getDialogScreenAtlas().findRegion("pause_header_bg"),
				TextureCache.getDialogScreenAtlas().findRegion("pause_middle_bg"),
				TextureCache.getDialogScreenAtlas().findRegion("pause_footer_bg"),
				455, 495);
		actor.setPosition((640f - actor.getWidth()) / 2f, 151);
		content.addActor(actor);
		Actor frame = actor;

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("dialog_star_bg"));
		// frame.getHeight() + 151 is the frame's top edge; the star background starts 47 below it.
		actor.setPosition(118, frame.getHeight() + 151 - 47);
		content.addActor(actor);

		FittingLabel label = new FittingLabel(LanguageManager.getInstance().translate("dlg_title_pause"), FontManager.getInstance().getFont("dialog_title"));
		label.setWidth(frame.getWidth());
		label.setPosition(frame.getX(), frame.getHeight() + 151 - 14);
		label.setAlignment(Align.center);
		label.fitText();
		content.addActor(label);

		BitmapFont font = FontManager.getInstance().getFont("button");
		ButtonWidget button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("dialog_button_bg"));
		button.addLabel(LanguageManager.getInstance().translate("btn_continue"), font);
		button.setPosition(182, 475);
		content.addActor(button);
		button.setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {

					@Override
					public void run() {
						close();
						// The dialog is closed before play resumes.
						screen.resumeGame();
					}
				}));
			}
		}));

		// Computed once and used in the failure key; for category index 2 and levelId 5 the key is
		// "2_Fail5".
		final int categoryId = LevelLoader.LevelCategory.indexOf(level.category);

		button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("dialog_button_bg"));
		button.addLabel(LanguageManager.getInstance().translate("btn_replay"), font);
		button.setPosition(182, 346);
		content.addActor(button);
		button.setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {

					@Override
					public void run() {
						// increase fail number
						int fail = SweetWonderlandGame.getPreferences().getIntOr(categoryId + "_Fail" + level.levelId, 0);
						fail += 1;
						SweetWonderlandGame.getPreferences().putInt(categoryId + "_Fail" + level.levelId, fail);
						// The incremented count is flushed to storage before the dialog closes and
						// the level restarts.
						SweetWonderlandGame.getPreferences().flush();

						close();
						screen.startLevel();
						// The log label uses the category value itself, not the index used in the
						// preference key.
						ScreenManager.getInstance().getGame().logClick("PauseDlg", level.category + "_Retry_" + level.levelId);
					}
				}));
			}
		}));

		button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("dialog_button_bg"));
		button.addLabel(LanguageManager.getInstance().translate("btn_home"), font);
		button.setPosition(182, 217);
		content.addActor(button);
		button.setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {

					@Override
					public void run() {
						close();
						ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
					}
				}));
			}
		}));

		// setting
		actor = new SoundButton(TextureCache.getAllAtlas().findRegion("btn_sound"), TextureCache.getAllAtlas().findRegion("btn_sound_off"));
		actor.setPosition(174, 105);
		content.addActor(actor);

		actor = new MusicButton(TextureCache.getAllAtlas().findRegion("btn_music"), TextureCache.getAllAtlas().findRegion("btn_music_off"));
		actor.setPosition(381, 105);
		content.addActor(actor);

		// Shifts content up by two thirds of the height beyond 960; a screen height of 1110 gives
		// y = 100.
		content.setPosition(0.0f, (screen.getHeight() - 960.0f) * 2 / 3);

	}

	@Override
	protected void onDismissed() {
		// Only resumes when a screen was passed to the constructor.
		if (screen != null) {
			screen.resumeGame();
		}

	}
}
