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

/**
 * Pause dialog with continue, replay and home buttons and sound and music toggles
 *
 */
public class GameOverDialog2 extends PopupDialog {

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


		actor = new ImageActor(TextureCache.getDialogScreenAtlas().c("congra_bg"));
		actor.c(1f, 0.8f, 0.2f, 1f);
		actor.d(0.0f, 688.0f - 140.0f);
		content.c(actor);
		// runTime is computed once and shared by all four balloons, while rotTime is recomputed
		// before each of the next three. So all vertical cycles keep the same length and only the
		// second sequence varies per balloon.
		float runTime = (float) MathUtils.b(1.5f, 1.9f);
		float rotTime = (float) MathUtils.b(1.2f, 1.7f);

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().c("balloon1"));
		actor.d(25.0f + 40.0f, 960.0f - 142.0f);
		content.c(actor);
		// Each half nets to zero: 50 then -50, and -15 + 30 - 15 = 0. The second half takes
		// rotTime/2 + rotTime + rotTime/2 = 2 × rotTime. The other three balloons repeat this
		// structure.
		actor.a(Actions.a(Actions.a(
				Actions.b(
						Actions.a(0,  50, runTime),
						Actions.a(0, -50, runTime)),
				Actions.b(
						Actions.c(-15, rotTime / 2f),
						Actions.c(30, rotTime),
						Actions.c(-15, rotTime / 2f))
		)));
		rotTime = (float) MathUtils.b(1.2f, 1.7f);

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().c("balloon2"));
		actor.d(-10.0f + 40.0f, 960.0f - 331.0f);
		content.c(actor);
		actor.a(Actions.a(Actions.a(
				Actions.b(
						Actions.a(0,  50, runTime),
						Actions.a(0, -50, runTime)),
				Actions.b(
						Actions.c(-15, rotTime / 2f),
						Actions.c(30, rotTime),
						Actions.c(-15, rotTime / 2f))
		)));
		rotTime = (float) MathUtils.b(1.2f, 1.7f);

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().c("balloon3"));
		actor.d(466.0f + 20.0f, 960.0f - 127.0f);
		content.c(actor);
		actor.a(Actions.a(Actions.a(
				Actions.b(
						Actions.a(0,  50, runTime),
						Actions.a(0, -50, runTime)),
				Actions.b(
						Actions.c(-15, rotTime / 2f),
						Actions.c(30, rotTime),
						Actions.c(-15, rotTime / 2f))
		)));
		rotTime = (float) MathUtils.b(1.2f, 1.7f);

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().c("balloon4"));
		actor.d(522.0f + 10.0f, 960.0f - 297.0f);
		content.c(actor);
		actor.a(Actions.a(Actions.a(
				Actions.b(
						Actions.a(0,  50, runTime),
						Actions.a(0, -50, runTime)),
				Actions.b(
						Actions.c(-15, rotTime / 2f),
						Actions.c(30, rotTime),
						Actions.c(-15, rotTime / 2f))
		)));

		actor = new ImageActor(TextureCache.dialogScreenAtlas.c("pause_dialog_chef"));
		actor.d((640f - actor.C()) / 2f, 960.0f - 310.0f);
		content.c(actor);

		actor = new VerticalFrame(
				TextureCache.getDialogScreenAtlas().c("pause_header_bg"),
				TextureCache.getDialogScreenAtlas().c("pause_middle_bg"),
				TextureCache.getDialogScreenAtlas().c("pause_footer_bg"),
				455, 495);
		actor.d((640f - actor.C()) / 2f, 151);
		content.c(actor);
		Actor frame = actor;

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().c("dialog_star_bg"));
		// 151 repeats the frame's second value set above, so change both together.
		actor.d(118, frame.r() + 151 - 47);
		content.c(actor);

		FittingLabel label = new FittingLabel(LanguageManager.getInstance().translate("dlg_title_pause"), FontManager.getInstance().getFont("dialog_title"));
		label.f(frame.C());
		label.d(frame.D(), frame.r() + 151 - 14);
		label.e(1);
		label.V();
		content.c(label);

		BitmapFont font = FontManager.getInstance().getFont("button");
		ButtonWidget button = new ButtonWidget(TextureCache.getDialogScreenAtlas().c("dialog_button_bg"));
		button.addLabel(LanguageManager.getInstance().translate("btn_continue"), font);
		button.d(182, 475);
		content.c(button);
		// Continue closes the dialog before resuming the game.
		button.setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				runOnStage(Actions.run(new Runnable() {

					@Override
					public void run() {
						close();
						screen.resumeGame();
					}
				}));
			}
		}));

		// Declared final so the anonymous Runnables can capture it; level is a field and is read
		// when the button is clicked.
		final int categoryId = LevelLoader.LevelCategory.toId(level.category);

		button = new ButtonWidget(TextureCache.getDialogScreenAtlas().c("dialog_button_bg"));
		button.addLabel(LanguageManager.getInstance().translate("btn_replay"), font);
		button.d(182, 346);
		content.c(button);
		button.setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				runOnStage(Actions.run(new Runnable() {

					@Override
					public void run() {
						// increase fail number
						int fail = SweetWonderlandGame.getPreferences().getInteger(categoryId + "_Fail" + level.levelId, 0);
						fail += 1;
						SweetWonderlandGame.getPreferences().putInteger(categoryId + "_Fail" + level.levelId, fail);
						SweetWonderlandGame.getPreferences().flush();

						close();
						screen.restartLevel();
						// The event label uses level.category itself, not categoryId, so it need
						// not match the preference key.
						ScreenManager.getInstance().getGame().trackEvent("PauseDlg", level.category + "_Retry_" + level.levelId);
					}
				}));
			}
		}));

		button = new ButtonWidget(TextureCache.getDialogScreenAtlas().c("dialog_button_bg"));
		button.addLabel(LanguageManager.getInstance().translate("btn_home"), font);
		button.d(182, 217);
		content.c(button);
		button.setClickAction(Actions.run(new Runnable() {

			@Override
			public void run() {
				runOnStage(Actions.run(new Runnable() {

					@Override
					public void run() {
						close();
						ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
					}
				}));
			}
		}));

		// setting
		actor = new SoundButton(TextureCache.getAllAtlas().c("btn_sound"), TextureCache.getAllAtlas().c("btn_sound_off"));
		actor.d(174, 105);
		content.c(actor);

		actor = new MusicButton(TextureCache.getAllAtlas().c("btn_music"), TextureCache.getAllAtlas().c("btn_music_off"));
		actor.d(381, 105);
		content.c(actor);

		// The offset is two thirds of the height beyond 960. A height of 1136 gives (1136 - 960) *
		// 2 / 3 ≈ 117.3; heights under 960 give a negative value.
		content.d(0.0f, ((float) screen.getScreenHeight() - 960.0f) * 2 / 3);

	}

	@Override
	protected void onDismissed() {
		// screen comes straight from the constructor argument, so a null passed there is tolerated
		// here.
		if (screen != null) {
			screen.resumeGame();
		}

	}
}
