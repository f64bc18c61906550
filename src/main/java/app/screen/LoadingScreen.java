/*
 * Startup screen that shows a splash, a random tip and a loading background, then drives all
 * remaining asset loading. show resolves the language, loads the play font at once so the tip can
 * be drawn, and queues atlases, sounds, the home background and, when the daily check passes, the
 * lucky atlas. render polls the asset manager and, once everything is loaded, builds the texture
 * cache and sound tables a single time. It then moves to the lucky screen or the main screen.
 */
package app.screen;

import app.arcade.LoadingStage;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.graphics.TextureCache;
import app.ui.widget.FittingLabel;
import app.ui.widget.ImageActor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import com.galravo.sweetwonderland.SweetWonderlandGame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoadingScreen extends BaseScreen {
	/**
	 * Guards the post-load work, since update keeps returning true on every later frame.
	 */
	private boolean started;

	/**
	 * Set in show by the first-run or new-day check; goToNextScreen reads it.
	 */
	private boolean showLucky = false;

	private TextureAtlas assetAtlas;

	private Texture baseTexture;

	public LoadingScreen() {
		super();

		stage = new LoadingStage();
		started = false;
		setup();
	}

	@Override
	public void show() {
		assetAtlas = new TextureAtlas(Gdx.files.internal("logo.pak"));

		Actor bg = new Image(assetAtlas.findRegion("splash"));
		// Centres the splash horizontally and raises it 100 units above the vertical centre.
		bg.setPosition((stage.getWidth() - bg.getWidth()) / 2, (stage.getHeight() - bg.getHeight()) / 2 + 100);
		stage.addActor(bg);

		baseTexture = new Texture(Gdx.files.internal("backgrounds/loading_help_bg.png"));
		Actor loadingImage = new ImageActor(new TextureRegion(baseTexture));
		// Places the tip background centred horizontally, 110 units below the splash's bottom
		// edge.
		loadingImage.setPosition((stage.getWidth() - loadingImage.getWidth()) / 2, bg.getY() - 110);
		stage.addActor(loadingImage);

		String actualLanguage = SweetWonderlandGame.getPreferences().getString("CurrentLanguage");
		// An empty stored language means none was chosen yet; the name LanguageManager reports
		// after loading is stored, not the requested one.
		if (actualLanguage.equals("")) {
			String systemLang = ScreenManager.getInstance().getGame().getEnglishLanguageName();

			LanguageManager.getInstance().loadLanguage(systemLang);
			String languageName = LanguageManager.getInstance().getLanguage();

			SweetWonderlandGame.getPreferences().putString("CurrentLanguage", languageName);
			SweetWonderlandGame.getPreferences().flush();
		} else {
			LanguageManager.getInstance().loadLanguage(actualLanguage);
		}

		BitmapFontLoader.BitmapFontParameter fontParam = new BitmapFontLoader.BitmapFontParameter();
		fontParam.minFilter = fontParam.magFilter = Texture.TextureFilter.Linear;
		// The font file name includes the translated "font_prefix", so each language can use its
		// own font; finishLoading blocks until it and anything else queued are ready for the tip
		// label below.
		SweetWonderlandGame.getAssetManager().load("fonts/fntPlay" + LanguageManager.getInstance().translate("font_prefix") + ".fnt", BitmapFont.class,
				fontParam);

		SweetWonderlandGame.getAssetManager().finishLoading();

		List<String> loadingTips = new ArrayList<String>();
		int index = 1;

		// Collect tips until a key has no translation (translate returns the key itself)
		while (true) {
			String translationKey = "loading_" + index;
			String tip = LanguageManager.getInstance().translate(translationKey);
			// For example, if loading_1 to loading_3 translate but loading_4 comes back unchanged,
			// three tips are collected.
			if (translationKey.equals(tip)) {
				break;
			}

			loadingTips.add(tip);
			index = index + 1;
		}

		if (loadingTips.size() > 0) {
			// The random range is inclusive, so any tip can be picked; with no tips no label is
			// added.
			int randomIndex = MathUtils.random(0, loadingTips.size() - 1);
			BitmapFont tipFont = SweetWonderlandGame.getAssetManager()
					.get("fonts/fntPlay" + LanguageManager.getInstance().translate("font_prefix") + ".fnt", BitmapFont.class);
			FittingLabel tipLabel = new FittingLabel(loadingTips.get(randomIndex), tipFont);
			tipLabel.setWrap(true);
			// Label is 10 units smaller than the background and centred in it; fitText runs after
			// size and position are set.
			tipLabel.setSize(loadingImage.getWidth() - 10, loadingImage.getHeight() - 10);
			tipLabel.setAlignment(Align.center);
			tipLabel.setPosition(loadingImage.getX() + (loadingImage.getWidth() - tipLabel.getWidth()) / 2,
					loadingImage.getY() + (loadingImage.getHeight() - tipLabel.getHeight()) / 2);
			tipLabel.fitText();
			stage.addActor(tipLabel);
		}

		TextureAtlasLoader.TextureAtlasParameter atlasParam = new TextureAtlasLoader.TextureAtlasParameter();

		SweetWonderlandGame.getAssetManager().load("home_screen.pak", TextureAtlas.class, atlasParam);
		SweetWonderlandGame.getAssetManager().load("all.pak", TextureAtlas.class, atlasParam);
		SweetWonderlandGame.getAssetManager().load("dialog_screen.pak", TextureAtlas.class, atlasParam);
		SweetWonderlandGame.getAssetManager().load("main_icon.pak", TextureAtlas.class, atlasParam);

		// Sounds are only queued here; their tables are built in render after loading finishes.
		SoundManager.getInstance().loadSounds();

		TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
		param.minFilter = Texture.TextureFilter.Linear;
		param.magFilter = Texture.TextureFilter.Linear;
		SweetWonderlandGame.getAssetManager().load("backgrounds/home_bg.jpg", Texture.class, param);

		// A stored value of 0, the default, means no date was saved before.
		long lastRun = SweetWonderlandGame.getPreferences().getLongOr("LastDateRunGame", 0);
		if (lastRun == 0) {
			// First run
			SweetWonderlandGame.getPreferences().putLong("LastDateRunGame", TimeUtils.millis());
			SweetWonderlandGame.getPreferences().flush();
			showLucky = true;
		} else {
			// Later run: show the lucky screen once per day
			Calendar lastRunCal = Calendar.getInstance();
			lastRunCal.setTimeInMillis(lastRun);

			Calendar todayCal = Calendar.getInstance();
			// Today's local midnight: a last run at 23:00 yesterday is before it, so the lucky
			// screen shows, while a run at 08:00 today is not. The date is saved only when the
			// lucky screen is chosen.
			todayCal.set(Calendar.HOUR_OF_DAY, 0);
			todayCal.set(Calendar.MINUTE, 0);
			todayCal.set(Calendar.SECOND, 0);
			todayCal.set(Calendar.MILLISECOND, 0);

			if (todayCal.after(lastRunCal)) {
				SweetWonderlandGame.getPreferences().putLong("LastDateRunGame", TimeUtils.millis());
				SweetWonderlandGame.getPreferences().flush();
				showLucky = true;
			}
		}

		// The lucky atlas is queued only when that screen will follow.
		if (showLucky) {
			SweetWonderlandGame.getAssetManager().load("lucky_screen.pak", TextureAtlas.class, atlasParam);
		}

		// Uses the same font prefix as the play font above.
		FontManager.getInstance().load(LanguageManager.getInstance().translate("font_prefix"));
	}

	@Override
	public void hide() {
		super.hide();
		// The splash atlas and the tip background are not the AssetManager's, so they are released
		// here; show makes them again.
		assetAtlas.dispose();
		baseTexture.dispose();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	public void goToNextScreen() {
		if (showLucky) {
			ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.LUCKY);
		} else {
			ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.MAIN);
		}
	}

	@Override
	public void render(float delta) {
		// Clears to white and does not use the base class fade-in.
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// With no argument, act uses the frame's delta time.
		stage.act();
		stage.draw();

		if (SweetWonderlandGame.getAssetManager().update()) {
			if (!started) {
				started = true;

				// Both need the loaded assets and must finish before the next screen is shown.
				TextureCache.loadAll();
				SoundManager.getInstance().loadSoundsFromStore();

				goToNextScreen();
			}
		}
	}

	public void setup() {

	}
}
