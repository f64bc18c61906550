/*
 * Queues bitmap fonts into the game's shared asset manager and resolves them by name through a
 * lazily created singleton. load queues a fixed set of fonts once, records a list of
 * suffix-dependent font paths, and then calls setSuffix. setSuffix unloads the variants of the
 * previous suffix and queues the new ones, built by inserting the suffix before ".fnt". getFont
 * prefers the suffixed variant when it is loaded and otherwise falls back to the plain file.
 */
package app.manager;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.ArrayList;

public class FontManager {


    /**
     * Created on the first getInstance call and set back to null by release.
     */
    private static FontManager instance;

    /**
     * Plain paths of the suffix-dependent fonts; they stay null until load runs, so setSuffix
     * needs load to have run first.
     */
    private ArrayList<String> fontNames;
    /**
     * null means no suffixed fonts have been queued yet, which lets the first setSuffix call skip
     * unloading.
     */
    private String suffix = null;

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }

        return instance;
    }

    public void load(String fontSuffix) {

        //load standard font
        BitmapFontLoader.BitmapFontParameter standardFontParameter = new BitmapFontLoader.BitmapFontParameter();
        // Linear filtering for both shrinking and enlarging keeps scaled text smooth.
        standardFontParameter.minFilter = Texture.TextureFilter.Linear;
        standardFontParameter.magFilter = Texture.TextureFilter.Linear;

        //load fonts that ignore the suffix
        SweetWonderlandGame.getAssetManager().load("fonts/play_score.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/play_target.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/booster.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/fb_score.fnt", BitmapFont.class,standardFontParameter);

        SweetWonderlandGame.getAssetManager().load("fonts/play_level.fnt", BitmapFont.class, standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/score_move.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/win_score.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/win_level.fnt", BitmapFont.class,standardFontParameter);

        //load font for level and congratulation
        SweetWonderlandGame.getAssetManager().load("fonts/fntLevelIcon.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/fntCongra.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/mission_level.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/fb_score.fnt", BitmapFont.class,standardFontParameter);

        //Fruit font
        SweetWonderlandGame.getAssetManager().load("fonts/Type1.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/Type2.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/Type3.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/Type4.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/Type5.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/Type6.fnt", BitmapFont.class,standardFontParameter);
        SweetWonderlandGame.getAssetManager().load("fonts/icon_special.fnt", BitmapFont.class,standardFontParameter);

        //fonts that are reloaded when the suffix changes
        this.fontNames = new ArrayList<>();
        this.fontNames.add("fonts/button.fnt");
        this.fontNames.add("fonts/dialog_title.fnt");
        this.fontNames.add("fonts/fntMission.fnt");
        this.fontNames.add("fonts/shop.fnt");
        this.fontNames.add("fonts/fntPlay.fnt");

        //set and load fonts
        setSuffix(fontSuffix);
    }

    public BitmapFont getFont(String fontName) {

        // getFont("button") with suffix "_a" first looks for "fonts/button_a.fnt". A font only in
        // the fixed list, such as "play_score", has no suffixed form and falls through to
        // "fonts/play_score.fnt". isLoaded is false while a font is only queued, so the plain name
        // is used until loading finishes.
        String assetName = "fonts/" + fontName + this.suffix + ".fnt";
        if (SweetWonderlandGame.getAssetManager().isLoaded(assetName)) {
            return SweetWonderlandGame.getAssetManager().get(assetName, BitmapFont.class);
        }

        assetName = "fonts/" + fontName + ".fnt";
        return SweetWonderlandGame.getAssetManager().get(assetName, BitmapFont.class);

    }

    public void setSuffix(String fontSuffix) {

        if (this.suffix != null) {
            //unload fonts of the previous suffix

            for (String name : this.fontNames) {
                // replace changes every dot; each listed path has a single dot before the
                // extension, so the suffix lands just before ".fnt".
                String assetName = name.replace(".", this.suffix+ ".");
                if (SweetWonderlandGame.getAssetManager().contains(assetName)) {

                    SweetWonderlandGame.getAssetManager().unload(name.replace(".", this.suffix + "."));
                }
            }
        }
        // The new suffix is stored before queuing, so the loop below and later getFont calls build
        // names from it.
        this.suffix = fontSuffix;


        //load fonts for the new suffix
        BitmapFontLoader.BitmapFontParameter standardFontParameter = new BitmapFontLoader.BitmapFontParameter();
        standardFontParameter.minFilter = Texture.TextureFilter.Linear;
        standardFontParameter.magFilter = Texture.TextureFilter.Linear;

        for (String name : this.fontNames) {
            // load only queues the file; the font becomes usable once the asset manager has
            // finished loading.
            SweetWonderlandGame.getAssetManager().load(name.replace(".", this.suffix + "."), BitmapFont.class, standardFontParameter);

        }
    }

    public void release() {

        // No font is unloaded here; only this object's state and the singleton reference are
        // dropped, and the next getInstance returns a new manager that needs load again.
        this.suffix = null;
        this.fontNames = null;
        this.instance = null;

    }
}
