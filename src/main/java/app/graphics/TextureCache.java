package app.graphics;

import com.galravo.sweetwonderland.SweetWonderlandGame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Static holder for the game's texture atlases; the packed atlases are fetched from the asset manager on first use.
 */
public class TextureCache {

    /**
     * These public atlases have no getter. In this class only releaseAll writes them, setting them
     * to null.
     */
    public static TextureAtlas firstAtlas;
    public static TextureAtlas secondAtlas;
    public static TextureAtlas thirdAtlas;
    public static TextureAtlas fourthAtlas;
    public static TextureAtlas fifthAtlas;
    public static TextureAtlas sixthAtlas;
    public static TextureAtlas seventhAtlas;
    public static TextureAtlas eighthAtlas;
    public static TextureAtlas ninthAtlas;
    public static TextureAtlas tenthAtlas;
    public static TextureAtlas eleventhAtlas;
    public static TextureAtlas twelfthAtlas;
    public static TextureAtlas thirteenthAtlas;
    public static TextureAtlas fourteenthAtlas;

    /**
     * Only drops the cached references, and nothing is disposed here. The lazy getters fetch from
     * the asset manager again on their next call.
     */
    public static void releaseAll() {
        mainIconAtlas = null;
        firstAtlas = null;
        secondAtlas = null;
        thirdAtlas = null;
        fourthAtlas = null;
        allAtlas = null;
        fifthAtlas = null;
        sixthAtlas = null;
        seventhAtlas = null;
        eighthAtlas = null;
        ninthAtlas = null;
        tenthAtlas = null;
        eleventhAtlas = null;
        twelfthAtlas = null;
        thirteenthAtlas = null;
        fourteenthAtlas = null;
    }

    private static TextureAtlas mainIconAtlas;
    private static TextureAtlas allAtlas;
    private static TextureAtlas dialogScreenAtlas;

    /**
     * @return the texture atlas
     */
    public static TextureAtlas getAllAtlas() {
        // The asset manager is asked only while the field is null, so a null result is fetched
        // again on the next call.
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
     * Fetches eagerly and replaces any cached reference. After this, the getters skip the asset
     * manager until a field is null again.
     */
    public static void loadAll() {
        allAtlas = SweetWonderlandGame.getAssetManager().get("all.pak", TextureAtlas.class);
        dialogScreenAtlas = SweetWonderlandGame.getAssetManager().get("dialog_screen.pak", TextureAtlas.class);
        mainIconAtlas = SweetWonderlandGame.getAssetManager().get("main_icon.pak", TextureAtlas.class);
    }
}
