/*
 * Keeps the game object and a cache of screens, one per ScreenType. showScreen builds a screen
 * through that constant's createScreen the first time it is requested. Every later call hands the
 * same cached instance to the game, so each screen keeps its state between visits. setGame must be
 * called first; until then showScreen does nothing.
 */
package app.manager;

import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.LoadingScreen;
import app.screen.MainScreen;
import app.screen.OptionsScreen;
import app.screen.ResultScreen;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.IntMap;

public final class ScreenManager {

    private static ScreenManager instance;

    private com.galravo.sweetwonderland.SweetWonderlandGame game;
    /**
     * Keyed by ScreenType ordinal, so each enum constant maps to at most one screen.
     */
    private IntMap<BaseScreen> screens;

    private ScreenManager() {
        this.screens = new IntMap<>();
    }

    public static ScreenManager getInstance() {
        if (ScreenManager.instance == null) {
            ScreenManager.instance = new ScreenManager();
        }

        return ScreenManager.instance;
    }

    public void setGame(com.galravo.sweetwonderland.SweetWonderlandGame game) {
        this.game = game;
    }

    public com.galravo.sweetwonderland.SweetWonderlandGame getGame() {
        return this.game;
    }

    public void showScreen(ScreenType screenType) {
        if (this.game == null) {
            return;
        }

        if (!this.screens.containsKey(screenType.ordinal())) {
            this.screens.put(screenType.ordinal(), screenType.createScreen());
        }

        this.getGame().setScreen(this.screens.get(screenType.ordinal()));
    }

    /**
     * Disposes every cached screen and drops the singleton; the next getInstance starts with no
     * game, so setGame is needed again.
     */
    public void release() {
        for (Screen screen : this.screens.values()) {
            screen.dispose();
        }
        this.screens.clear();
        ScreenManager.instance = null;
    }

    public enum ScreenType {

        LOADING {
            @Override
            public BaseScreen createScreen() {
                return new LoadingScreen();
            }
        },
        MAIN {
            @Override
            public BaseScreen createScreen() {
                return new ResultScreen();
            }
        },
        LEVEL {
            @Override
            public BaseScreen createScreen() {
                return new MainScreen();
            }
        },
        LUCKY{
            @Override
            public BaseScreen createScreen(){
                return new OptionsScreen();
            }
        },
        ARCADE_GAME{
            @Override
            public BaseScreen createScreen(){
                return new GameScreen();
            }
        },

        ;

        /**
         * Each constant overrides this to build its screen; showScreen calls it at most once per
         * constant until release.
         */
        public abstract BaseScreen createScreen();
    }
}
