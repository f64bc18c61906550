/*
 * Builds and runs the main menu stage using libGDX. showLoading queues the menu background texture
 * and atlas. setLoaded stores that atlas in a static TextureCache field, and resetState lays out
 * the title, animated character, spinning play button, corner buttons and a settings panel that
 * scales open from the bottom-left corner. Stored preference values such as launch_count decide
 * whether a one-time hint panel or the rating dialog appears. The hint flags set in resetState are
 * read when the play button stops spinning, which adds the hint, and any touch-down fades it out.
 * hide releases both assets and the cached atlas reference.
 */
package app.arcade;

import app.board.effects.AnimatedSprite;
import app.dialog.LanguageDialog;
import app.dialog.RateDialog;
import app.graphics.ActionEffects;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.level.Settings;
import app.manager.FontManager;
import app.manager.LanguageManager;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.ui.widget.ButtonWidget;
import app.ui.widget.MusicButton;
import app.ui.widget.RegionImage;
import app.ui.widget.SoundButton;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class HomeScreen extends LoadingStage {

    /**
     * Panel built by showHint. It joins the stage only when the play button's spin ends, and
     * hideHint fades it out and removes it.
     */
    private Group hintActor;
    /**
     * At most one of these two flags is set per resetState, because the hint checks are
     * if/else-if. They decide whether the hint is added and which corner button is raised above
     * it.
     */
    private boolean achieveHintShown = false;
    private boolean rateHintShown = false;

    private ButtonWidget rateButton;
    private ButtonWidget achieveButton;

    /**
     * Toggled by the settings button and reset to false in resetState, matching the panel's
     * starting scale of 0.
     */
    private boolean settingsOpen = false;

    public HomeScreen() {
        // Runs once per instance, so rebuilding the stage through resetState does not log the view
        // again.
        ScreenManager.getInstance().getGame().logScreenView("MainStage");
    }

    /**
     * Calls super.showLoading rather than this class's override, so the home assets are not queued
     * again. It then loads translations for the saved CurrentLanguage and takes the font suffix
     * from the translated "font_prefix" key.
     */
    private void reloadLanguage() {
        super.showLoading();

        String language = SweetWonderlandGame.getPreferences().getString("CurrentLanguage");
        LanguageManager.getInstance().loadLanguage(language);
        FontManager.getInstance().setSuffix(LanguageManager.getInstance().translate("font_prefix"));

        // finishLoading blocks until every queued asset is loaded, so the loading group can be
        // removed right away instead of waiting for later frames.
        SweetWonderlandGame.getAssetManager().finishLoading();
        loaded = true;

        loadingGroup.remove();
    }

    /**
     * The dialog's completion callback reloads the language, so fonts and strings switch once the
     * choice is made.
     */
    private void showLanguageChooser() {
        addActor(new LanguageDialog(new BoardListener.Animatable() {
            @Override
            public void onComplete() {
                reloadLanguage();
            }
        }));
    }

    @Override
    public void setLoaded() {
        super.setLoaded();
        // resetState reads homeScreenAtlas, so this must be set before the screen is rebuilt.
        TextureCache.homeScreenAtlas = SweetWonderlandGame.getAssetManager().get("home_screen.pak", TextureAtlas.class);
    }

    @Override
    public void resetState() {
        super.resetState();

        settingsOpen = false;
        // dx and dy are half the excess of getWidth() and getHeight() over a 640 by 960 layout; for 720 by 1280
        // they are 40 and 160, and the character and play group are offset by them.
        float dx = (getWidth() - 640) / 2;
        float dy = (getHeight() - 960) / 2;

        SoundManager.getInstance().playScreenMusic(SoundManager.ScreenKind.Menu, true);

        Actor bg = new RegionImage(new TextureRegion(SweetWonderlandGame.getAssetManager().get("backgrounds/home_bg.jpg", Texture.class)));
        // Centres the 760 by 1150 background. For a 720 by 1280 stage it is placed at (-20, 65).
        bg.setPosition(-(760 - getWidth()) / 2, -(1150 - getHeight()) / 2);
        addActor(bg);
        RegionImage title = new RegionImage(TextureCache.homeScreenAtlas.findRegion("txt_title"));
        title.setSize(478, 280);
        // The title is centred horizontally. Vertically it takes two thirds of the extra height: y
        // is 680 at a height of 960 and about 893 at 1280, while the play group takes only half.
        title.setPosition(
                (getWidth() - title.getWidth()) / 2,
                (getHeight() - 960) * 2 / 3 + 680
        );
        addActor(title);
        ActionEffects.bounceScaled(title, 0.03f);

        AnimatedSprite character = new AnimatedSprite(TextureCache.homeScreenAtlas.createSprites("character"), 0.1f);
        character.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        character.setPosition(dx + 336, dy + 88);
        addActor(character);

        Group play = new Group();
        play.setPosition(dx, dy);
        addActor(play);

        Actor btnPlayShadow = new RegionImage(TextureCache.homeScreenAtlas.findRegion("btn_play_shadow"));
        btnPlayShadow.setPosition(227, 487);
        play.addActor(btnPlayShadow);

        final ButtonWidget btnPlay = new ButtonWidget(TextureCache.homeScreenAtlas.findRegion("btn_play"));
        btnPlay.setPosition(250, 507);
        // The button stays untouchable during four full turns (1440 degrees over one second with
        // pow4Out easing). The following run step turns touch back on, starts the pulse and adds
        // any pending hint.
        btnPlay.setTouchable(Touchable.disabled);
        btnPlay.addAction(Actions.sequence(
                Actions.rotateBy(1440, 1, Interpolation.pow4Out),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        btnPlay.pulse();
                        btnPlay.setTouchable(Touchable.enabled);
                        if (rateHintShown || achieveHintShown) {
                            addActor(hintActor);
                            if (rateHintShown)
                                rateButton.setZIndex(9999);
                            else
                                achieveButton.setZIndex(9999);
                        }
                    }
                })));
        play.addActor(btnPlay);
        btnPlay.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // CurrentMode is written and flushed before the screen switch, so the value is
                // stored before the level screen opens.
                SweetWonderlandGame.getPreferences().putInt("CurrentMode", 3);
                SweetWonderlandGame.getPreferences().flush();
                ScreenManager.getInstance().showScreen(ScreenManager.ScreenType.LEVEL);
                ScreenManager.getInstance().getGame().logClick("MainStage", "LevelButton");
            }
        }));

        rateButton = new ButtonWidget(TextureCache.homeScreenAtlas.findRegion("btn_rate"), 66, 66);
        // Top-left corner, 5 units from the left edge and 4 from the top.
        rateButton.setPosition(5, getHeight() - 4 - rateButton.getHeight());
        addActor(rateButton);
        rateButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().getGame().logClick("MainStage", "RateButton");
                ScreenManager.getInstance().getGame().rateGame();
            }
        }));

        achieveButton = new ButtonWidget(TextureCache.homeScreenAtlas.findRegion("btn_achieve"), 66, 66);
        // With buttons of equal getWidth(), this leaves a 4-unit gap between this button and the
        // leaderboard button beside it.
        achieveButton.setPosition(getWidth() - achieveButton.getWidth() * 2 - 8, getHeight() - 4 - achieveButton.getHeight());
        addActor(achieveButton);
        achieveButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().getGame().logClick("MainStage", "Achievement");
                ScreenManager.getInstance().getGame().showAchievements();
            }
        }));

        ButtonWidget leaderboardButton = new ButtonWidget(TextureCache.homeScreenAtlas.findRegion("btn_leaderboard"), 66, 66);
        // Top-right corner, 4 units in from both edges.
        leaderboardButton.setPosition(getWidth() - leaderboardButton.getWidth() - 4, getHeight() - 4 - leaderboardButton.getHeight());
        addActor(leaderboardButton);
        leaderboardButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().getGame().logClick("MainStage", "Leaderboard");
                ScreenManager.getInstance().getGame().showLeaderboards();
            }
        }));

        // Children use panel coordinates. The bottom-left origin and zero scale set below keep the
        // panel hidden and let it grow out of the screen corner.
        final Group settings = new Group();

        RegionImage settingBg = new RegionImage(TextureCache.homeScreenAtlas.findRegion("setting_bg"));
        settings.addActor(settingBg);

        SoundButton soundButton = new SoundButton(61, 61);
        soundButton.setPosition(6, 224 + 2);
        settings.addActor(soundButton);

        MusicButton musicButton = new MusicButton(61, 61);
        musicButton.setPosition(76 + 2, 204 + 2);
        settings.addActor(musicButton);

        // This region comes from the shared atlas, not home_screen.pak.
        final ButtonWidget shareButton = new ButtonWidget(TextureCache.getAllAtlas().findRegion("btn_share"), 61, 61);
        shareButton.setPosition(132, 158);
        settings.addActor(shareButton);
        shareButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().getGame().logClick("MainStage", "Facebook");
                ScreenManager.getInstance().getGame().shareGame();
            }
        }));

        String language = ScreenManager.getInstance().getGame().getLanguageCode();
        // The language button appears only when the device language is not "en" and a translation
        // exists for it.
        if (!language.equals("en") && LanguageManager.getInstance().languageExists(language)) {
            ButtonWidget languageButton = new ButtonWidget(TextureCache.homeScreenAtlas.findRegion("btn_language"), 61, 61);
            languageButton.setPosition(160, 92 + 2);
            settings.addActor(languageButton);
            languageButton.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    ScreenManager.getInstance().getGame().logClick("MainStage", "Language");
                    showLanguageChooser();
                }
            }));

            // offer the language choice once, on the first launch with a supported device language
            if (!SweetWonderlandGame.getPreferences().getBoolean("IsShowChooseLanguage")) {
                // The flag is saved before the dialog opens, so the automatic prompt runs at most
                // once even if the dialog is never completed.
                SweetWonderlandGame.getPreferences().putBoolean("IsShowChooseLanguage", true);
                SweetWonderlandGame.getPreferences().flush();
                showLanguageChooser();
            }
        }

        // Sized to the background art, so the group's bounds match the visible panel when scaled.
        settings.setSize(
                settingBg.getWidth(),
                settingBg.getHeight()
        );
        settings.setOrigin(Align.bottomLeft);
        settings.setPosition(0, 0);
        settings.setScale(0);

        addActor(settings);

        final ButtonWidget settingsButton = new ButtonWidget(TextureCache.homeScreenAtlas.findRegion("btn_setting"));
        settingsButton.setPosition(5, 105);
        settingsButton.addAction(Actions.sequence(Actions.parallel(Actions.rotateBy(-360, 0.3f))));
        addActor(settingsButton);
        settingsButton.setClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Each tap flips the state. Opening spins the button +360 and scales the panel to
                // 1 over 0.5 s, and closing reverses both.
                settingsOpen = !settingsOpen;
                if (settingsOpen) {
                    settingsButton.addAction(Actions.sequence(Actions.parallel(Actions.rotateBy(360, 0.5f))));
                    settings.addAction(Actions.scaleTo(1, 1, 0.5f));
                } else {
                    settingsButton.addAction(Actions.sequence(Actions.parallel(Actions.rotateBy(-360, 0.5f))));
                    settings.addAction(Actions.scaleTo(0, 0, 0.5f));
                }
            }
        }));

        // Either the achievement hint shows at exactly launch_count 4, or the rate hint shows from
        // 6 on when Settings.shouldShowPrompt() allows it. Each flag defaults to true and is
        // cleared and flushed first, so each hint appears at most once. At launch_count 4 with the
        // achievement hint already used, the else branch still needs 6, so nothing shows.
        if (SweetWonderlandGame.getPreferences().getIntOr("launch_count", 0) == 4 &&
                SweetWonderlandGame.getPreferences().getBooleanOr("IsHelpAchievement", true)) {
            SweetWonderlandGame.getPreferences().putBoolean("IsHelpAchievement", false);
            SweetWonderlandGame.getPreferences().flush();
            ArrayList<String> msg = new ArrayList<String>();
            msg.add(LanguageManager.getInstance().translate("main_achieve"));
            // Both hints sit 60 units below the rate button's y. This one starts at x 50, and the
            // rate hint starts 20 units right of the rate button.
            showHint(50, rateButton.getY() - 60, msg);
            achieveHintShown = true;
        } else if (SweetWonderlandGame.getPreferences().getIntOr("launch_count", 0) >= 6 &&
                SweetWonderlandGame.getPreferences().getBooleanOr("IsHelpRate", true) && Settings.shouldShowPrompt()) {
            SweetWonderlandGame.getPreferences().putBoolean("IsHelpRate", false);
            SweetWonderlandGame.getPreferences().flush();
            ArrayList<String> msg = new ArrayList<String>();
            msg.add(LanguageManager.getInstance().translate("main_rate"));
            showHint(rateButton.getX() + rateButton.getWidth() + 20, rateButton.getY() - 60, msg);
            rateHintShown = true;
        }

        ScreenManager.getInstance().getGame().showInterstitial(4);

        // This check is separate from the hints. At launch_count 15 the dialog can appear
        // alongside a still-pending rate hint, and ShowRateCount counts each time it is shown.
        if (Settings.shouldShowPrompt() && SweetWonderlandGame.getPreferences().getIntOr("launch_count", 0) == 15) {
            SweetWonderlandGame.getPreferences().putInt("ShowRateCount",
                    SweetWonderlandGame.getPreferences().getIntOr("ShowRateCount", 0) + 1);
            SweetWonderlandGame.getPreferences().flush();
            addActor(new RateDialog());
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();

        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        // Linear filtering for both magnification and minification keeps the background smooth
        // when scaled.
        param.magFilter = param.minFilter = Texture.TextureFilter.Linear;

        // Each asset is requested only when isLoaded() is false for its path, so re-entering the screen
        // does not request it twice.
        if (!SweetWonderlandGame.getAssetManager().isLoaded("backgrounds/home_bg.jpg"))
            SweetWonderlandGame.getAssetManager().load("backgrounds/home_bg.jpg", Texture.class, param);

        if (!SweetWonderlandGame.getAssetManager().isLoaded("home_screen.pak")) {
            // Default atlas parameters. Only the texture above gets custom filtering.
            TextureAtlasLoader.TextureAtlasParameter p = new TextureAtlasLoader.TextureAtlasParameter();
            SweetWonderlandGame.getAssetManager().load("home_screen.pak", TextureAtlas.class, p);
        }
    }

    @Override
    protected void onBack() {
        // Back on this screen asks the game to exit rather than going to another screen.
        ScreenManager.getInstance().getGame().requestExit();
    }

    @Override
    public void hide() {
        super.hide();

        // homeScreenAtlas is static; it is cleared along with the two paths below, so no stale reference to
        // the home atlas outlives this screen.
        TextureCache.homeScreenAtlas = null;
        hintActor = null;
        achieveButton = null;
        rateButton = null;

        // The atlas field was cleared above, so nothing in this class still points at the atlas
        // being unloaded.
        SweetWonderlandGame.getAssetManager().unload("backgrounds/home_bg.jpg");
        SweetWonderlandGame.getAssetManager().unload("home_screen.pak");
    }

    @Override
    public void onEnter() {

    }

    /**
     * Unprojects screen pixels through the camera into stage coordinates, writing the result into
     * the shared touchPoint vector.
     */
    private void unprojectTouch(int screenX, int screenY){
        getCamera().unproject(touchPoint.set(screenX, screenY, 0));

    }
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        unprojectTouch(screenX, screenY);
        // The superclass still receives raw screen coordinates; only touchPoint holds the
        // unprojected values.
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Builds the panel but does not add it to the stage. The caller sets a hint flag, and the play
     * button's end-of-spin callback adds it.
     */
    private void showHint(float x, float y, ArrayList<String> msg) {
        hintActor = ActionEffects.buildMissionPanel(x, y, msg);
        // Alpha is set to zero before the fade-in, so the panel never shows at full opacity before
        // its 0.2 s fade starts.
        hintActor.setColor(1f, 1f, 1f, 0f);
        hintActor.addAction(Actions.sequence(
                Actions.alpha(0f),
                Actions.alpha(1f, 0.2f)
        ));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!loaded) return;
    }

    protected void hideHint(float x, float y) {
        // The flags are cleared at once, so later touches queue no further fades. If the touch
        // comes before the play button finishes spinning, the hint is never added at all.
        if (rateHintShown || achieveHintShown) {
            hintActor.addAction(Actions.sequence(
                            Actions.alpha(0, 0.2f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    hintActor.remove();
                                }
                            })
                    )
            );
            rateHintShown = false;
            achieveHintShown = false;
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        unprojectTouch(screenX, screenY);
        // Every touch-down dismisses the hint and is still passed on, so tapping a button both
        // hides the hint and presses the button.
        hideHint(touchPoint.x, touchPoint.y);

        return super.touchDown(screenX, screenY, pointer, button);
    }

}
