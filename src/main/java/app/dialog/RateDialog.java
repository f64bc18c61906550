/*
 * Asks the player to rate the game. The constructor logs a screen view and writes the current time
 * under "date_firstlaunch", so building a RateDialog replaces that stored time. buildContent lays
 * out a frame, star background, title, a wrapped message with the game name filled in, and yes and
 * no buttons. Both buttons slide the dialog out and close it. Yes then logs a click and calls
 * rateGame. No only logs a click.
 */
package app.dialog;

import app.graphics.TextureCache;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.ImageActor;
import app.ui.widget.VerticalFrame;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * This dialog asks the player to rate the game
 *
 */
public class RateDialog extends PopupDialog {

	private BitmapFont font;

	public RateDialog() {
		ScreenManager.getInstance().getGame().logScreenView("RateDlg");

		// Stores milliseconds since the epoch and flushes at once, before the dialog is ever
		// shown.
		SweetWonderlandGame.getPreferences().putLong("date_firstlaunch", System.currentTimeMillis());
		SweetWonderlandGame.getPreferences().flush();
	}

	@Override
	protected void buildContent() {
		super.buildContent();

		Actor actor;

		actor = new VerticalFrame(
				TextureCache.getDialogScreenAtlas().findRegion("pause_header_bg"),
				TextureCache.getDialogScreenAtlas().findRegion("pause_middle_bg"),
				TextureCache.getDialogScreenAtlas().findRegion("pause_footer_bg"),
				455, 290);
		// The frame is 455x290, centred, with its bottom at y 151 and its top at 441.
		actor.setPosition((640f - actor.getWidth()) / 2f, 151);
		content.addActor(actor);
		Actor frame = actor;

		actor = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("dialog_star_bg"));
		// The star background and the title are both measured from the sum frame.getY() + frame.getHeight(),
		// at 63 and 35 below it.
		actor.setPosition((640f - actor.getWidth()) / 2f, frame.getY() + frame.getHeight() - 63);
		content.addActor(actor);

		FittingLabel label = new FittingLabel(LanguageManager.getInstance().translate("dlg_title_rate_game"), FontManager.getInstance().getFont("dialog_title"));
		label.setWidth(frame.getWidth());
		label.setPosition(frame.getX(), frame.getY() + frame.getHeight() - 35);
		label.setAlignment(Align.center);
		label.fitText();
		content.addActor(label);

		font = FontManager.getInstance().getFont("fntMission");
		// The translated text is used as a format string with the game name as its first argument;
		// if it has no placeholder, the name is simply left out.
		label = new FittingLabel(String.format(LanguageManager.getInstance().translate("rate_us"), "Sweet Wonderland"), font);
		label.setFontScale(0.65f);
		// The message box is inset 10 on every side: its size is 20 smaller and its position 10
		// larger than the frame's.
		label.setSize(frame.getWidth() - 20, frame.getHeight() - 20);
		label.setWrap(true);
		label.setAlignment(Align.center);
		label.setPosition(frame.getX() + 10, frame.getY() + 10);
		label.fitText();
		content.addActor(label);

		ButtonWidget button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_yes"));
		button.setPosition(174, 105);
		content.addActor(button);
		button.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
						ScreenManager.getInstance().getGame().logClick("RateDlg", "RateGame");
						// The click is logged before rateGame is called.
						ScreenManager.getInstance().getGame().rateGame();
					}
				}));
			}
		}));

		button = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("btn_no"));
		button.setPosition(380, 105);
		content.addActor(button);
		button.setClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {
					@Override
					public void run() {
						close();
						ScreenManager.getInstance().getGame().logClick("RateDlg", "NoteRate");
					}
				}));
			}
		}));

		// Content is raised by a fixed 200 whatever the screen size.
		content.setPosition(0.0f, 200f);

	}
}
