/*
 * Holds texture atlases in static fields. The three private atlases are fetched from the game's
 * asset manager, either lazily by their getters or all at once by loadAll. The public fields are
 * cleared here but never assigned in this class. releaseAll drops every reference, after which
 * each getter fetches its atlas again on the next call.
 */
package app.graphics;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Static holder for the game's texture atlases; the packed atlases are fetched from the asset manager on first use.
 */
public class TextureCache {

    public static TextureAtlas playScreenAtlas;
    public static TextureAtlas peopleAtlas;
    public static TextureAtlas textAtlas;
    public static TextureAtlas mainEffectAtlas;
    public static TextureAtlas bossAtlas;
    public static TextureAtlas thunderAtlas;
    public static TextureAtlas crabAtlas;
    public static TextureAtlas bossCatAtlas;
    public static TextureAtlas boosterAntAtlas;
    public static TextureAtlas boosterGunAtlas;
    public static TextureAtlas boosterPainterAtlas;
    public static TextureAtlas boosterCandyAtlas;
    public static TextureAtlas homeScreenAtlas;
    public static TextureAtlas levelScreenAtlas;

    /**
     * Nulls all 17 atlas fields. It only drops the references and does not dispose any textures,
     * which remain owned by the asset manager.
     */
    public static void releaseAll() {
        mainIconAtlas = null;
        playScreenAtlas = null;
        peopleAtlas = null;
        textAtlas = null;
        mainEffectAtlas = null;
        allAtlas = null;
        dialogScreenAtlas = null;
        bossAtlas = null;
        thunderAtlas = null;
        crabAtlas = null;
        bossCatAtlas = null;
        boosterAntAtlas = null;
        boosterGunAtlas = null;
        boosterPainterAtlas = null;
        boosterCandyAtlas = null;
        homeScreenAtlas = null;
        levelScreenAtlas = null;
    }

    /**
     * These fields are read only through the lazy getters below, or filled by loadAll.
     */
    private static TextureAtlas mainIconAtlas;
    private static TextureAtlas allAtlas;
    private static TextureAtlas dialogScreenAtlas;

    /**
     * @return the texture atlas
     */
    public static TextureAtlas getAllAtlas() {
        // The fetch happens only while the cached field is null, so repeat calls reuse the same
        // atlas until releaseAll.
        if (allAtlas == null) {
            allAtlas = SweetWonderlandGame.getAssetManager().get("all.pak", TextureAtlas.class);
        }
        return allAtlas;
    }

    /**
     * @return the texture atlas
     */
    public static TextureAtlas getDialogScreenAtlas() {
        if (dialogScreenAtlas == null) {
            dialogScreenAtlas = SweetWonderlandGame.getAssetManager().get("dialog_screen.pak", TextureAtlas.class);
        }
        return dialogScreenAtlas;
    }

    /**
     * @return the texture atlas
     */
    public static TextureAtlas getMainIconAtlas() {
        if (mainIconAtlas== null) {
            mainIconAtlas= SweetWonderlandGame.getAssetManager().get("main_icon.pak", TextureAtlas.class);
        }
        return mainIconAtlas;
    }

    /**
     * Assigns the three private atlases at once. AssetManager.get throws if an atlas has not
     * finished loading, so this must run after loading completes.
     */
    public static void loadAll() {
        allAtlas = SweetWonderlandGame.getAssetManager().get("all.pak", TextureAtlas.class);
        dialogScreenAtlas = SweetWonderlandGame.getAssetManager().get("dialog_screen.pak", TextureAtlas.class);
        mainIconAtlas = SweetWonderlandGame.getAssetManager().get("main_icon.pak", TextureAtlas.class);
    }
}
