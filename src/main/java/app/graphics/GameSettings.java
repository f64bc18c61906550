/*
 * Mutable static settings; useCompiledAssets selects how ActionEffects reads assets.
 */
package app.graphics;

public class GameSettings {

    public static int powerDuration = 10;
    public static int timeCountSpeed = 14;

    public static String audioExtension = ".ogg";

    public static boolean useCompiledAssets;
}
