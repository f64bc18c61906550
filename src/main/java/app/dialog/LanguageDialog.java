/*
 * Lets the player choose between the device language and English and stores the choice under
 * "CurrentLanguage". The stored value is read once at build time, and the button handlers compare
 * the new choice against it. The Animatable listener fires only when the choice changes that
 * value. The close button only closes. A coin marker is animated beside the English button when
 * the stored value is "en", and beside the device-language button for any other value.
 */
package app.dialog;

import app.level.BoardListener;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.graphics.TextureCache;
import app.ui.widget.ButtonWidget;
import app.ui.widget.FittingLabel;
import app.ui.widget.RegionImage;
import app.ui.widget.VerticalFrame;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class LanguageDialog extends PopupDialog {
	
	BoardListener.Animatable listener;
	
	public LanguageDialog(BoardListener.Animatable listener) {
		this.listener = listener;
	}
	
	@Override
	protected void buildContent(){
		super.buildContent();
		Actor background = new VerticalFrame(TextureCache.getDialogScreenAtlas().findRegion("pause_header_bg"), TextureCache.getDialogScreenAtlas().findRegion("pause_middle_bg"), TextureCache.getDialogScreenAtlas().findRegion("pause_footer_bg"), 455, 340);
		background.setPosition((640 - background.getWidth()) / 2, 151);
		content.addActor(background);
		Actor titleBg = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("dialog_star_bg"));
		titleBg.setPosition((640 - titleBg.getWidth()) / 2, background.getY() + background.getHeight() - 63);
		content.addActor(titleBg);
		FittingLabel title = new FittingLabel(LanguageManager.getInstance().translate("choose_language"), FontManager.getInstance().getFont("dialog_title"));
		title.setWidth(titleBg.getWidth() - 120);
		// The title is 120 narrower than its star backdrop and centred on it.
		title.setPosition(titleBg.getX() + (titleBg.getWidth() - title.getWidth()) / 2, background.getY() + background.getHeight() - 35);
		title.setAlignment(Align.center);
		title.fitText();
		content.addActor(title);
		BitmapFont font = FontManager.getInstance().getFont("button");
		// Captured as final, so every handler compares against the language stored when the dialog
		// was built, not against any value written since.
		final String currentLanguage = SweetWonderlandGame.getPreferences().getString("CurrentLanguage");
		// Current language
		final ButtonWidget currentBtn = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("dialog_button_bg"));
		currentBtn.addLabel(ScreenManager.getInstance().getGame().getDeviceLanguageName(), font);
		// The device-language button sits 30 above the frame bottom, and the English button is
		// stacked 20 above it.
		currentBtn.setPosition(background.getX() + (background.getWidth() - currentBtn.getWidth()) / 2, background.getY() + 30);
		content.addActor(currentBtn);
		currentBtn.setClickAction(Actions.run(new Runnable() {
			public void run() {
				slideOut(Actions.run(new Runnable() {
					public void run() {
						close();
						SweetWonderlandGame.getPreferences().putString("CurrentLanguage", ScreenManager.getInstance().getGame().getLanguageCode());
						SweetWonderlandGame.getPreferences().flush();
						// The new value is already saved when this check runs, so onComplete
						// follows the write.
						if(!currentLanguage.equals(ScreenManager.getInstance().getGame().getLanguageCode())){
							listener.onComplete();
						}
					}
				}));
			}
		}));
		// English
		final ButtonWidget englishBtn = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("dialog_button_bg"));
		englishBtn.addLabel(ScreenManager.getInstance().getGame().getEnglishLanguageName(), font);
		englishBtn.setPosition(background.getX() + (background.getWidth() - englishBtn.getWidth()) / 2, currentBtn.getY() + currentBtn.getHeight() + 20);
		content.addActor(englishBtn);
		englishBtn.setClickAction(Actions.run(new Runnable() {
			public void run() {
				slideOut(Actions.run(new Runnable() {
					public void run() {
						close();
						SweetWonderlandGame.getPreferences().putString("CurrentLanguage", "en");
						SweetWonderlandGame.getPreferences().flush();
						// Choosing English when "en" is already stored saves again but fires no
						// listener and no log.
						if(!currentLanguage.equals("en")){
							ScreenManager.getInstance().getGame().logLanguageChange(ScreenManager.getInstance().getGame().getLanguageCode());
							listener.onComplete();
						}
					}
				}));
			}
		}));
		
		// Close button
		ButtonWidget closeBtn = new ButtonWidget(TextureCache.getDialogScreenAtlas().findRegion("close_icon"));
		// The x and y are set back by two thirds of the button size from the frame's top-right
		// corner, so one third of the button hangs outside the corner.
		closeBtn.setPosition(background.getX() + background.getWidth() - closeBtn.getWidth() * 2 / 3, background.getY() + background.getHeight() - closeBtn.getHeight() * 2 / 3);
		content.addActor(closeBtn);
		// This path writes no preference and never calls the listener.
		closeBtn.setClickAction(Actions.run(new Runnable() {
			public void run() {
				slideOut(Actions.run(new Runnable() {
					public void run() {
						close();
					}
				}));
			}
		}));
		Actor coin = new RegionImage(TextureCache.getDialogScreenAtlas().findRegion("coin"));
		// The coin overlaps the chosen button's right edge by 5 and is centred on it vertically.
		if(currentLanguage.equals("en"))
			coin.setPosition(englishBtn.getX() + englishBtn.getWidth() - 5, englishBtn.getY() + (englishBtn.getHeight() - coin.getHeight()) / 2);
		else
			coin.setPosition(currentBtn.getX() + currentBtn.getWidth() - 5, currentBtn.getY() + (currentBtn.getHeight() - coin.getHeight()) / 2);
		// The coin starts invisible at 6x scale. After 0.6 s it shrinks to 0.6x and fades in over
		// 0.4 s, which gives a stamp-like landing.
		coin.addAction(Actions.sequence(
				Actions.alpha(0f), Actions.scaleTo(6, 6)
				, Actions.delay(.6f)
				, Actions.parallel(
						Actions.scaleTo(.6f, .6f, .4f)
						, Actions.alpha(1f, .4f)))
				);
		content.addActor(coin);
		// This replaces the base content offset of 100 before the slide-in starts.
		content.setPosition(0, 200);
	}
}
