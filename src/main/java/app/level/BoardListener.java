package app.level;

import app.board.effects.AnimatedSprite;
import app.ui.widget.BoosterGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Board event callbacks. None has a default body, so an implementer must provide every method,
 * including the getters.
 */
public interface BoardListener {
    void onEffect(int startX, int startY, int duration, int extra, int type);

    void onTileSwap(int srcX, int srcY);

    void onMessage(String message);

    void onSwap(int x1, int y1, int x2, int y2);

    void onSelect(int x, int y, Selectable selectable);

    void onStep(int index);

    void onLayout(int x, int y, Layout layout);

    void onSelectChanged(int x, int y, boolean flag, int state, int type, Selectable selectable);

    void onCellSelected(int srcX, int srcY);

    void onRender(Renderer renderer, int count);

    boolean onClick(Clickable clickable);

    void onPair(String label, String status);

    void onText(String text);

    void onCellDragged(int srcX, int srcY);

    void onLabel(String status);

    void onStart();

    void onEnd();

    void onReset();

    boolean isReady();

    void onPause();

    String getTitle();

    String getSubtitle();

    void onResume();

    void onFinish();

    boolean isActive();

    void onUpdate();

    void onCellReleased(int tx, int ty);

    String getStatus();

    void onClose();

    /**
     * Nested interfaces are implicitly public and static, so they can be implemented without
     * implementing BoardListener.
     */
    interface View2 {
        void add(Actor actor);
        void setOffset(float x, float y, int index);
        void attach(BoosterGroup boosterGroup);
        void setType(BoosterGroup boosterGroup, Square.SquareType type);
        void setType(BoosterGroup boosterGroup, Square.SquareType type, boolean flag);
        void clear(BoosterGroup boosterGroup, Square.SquareType type);
        void setEnabled(boolean enabled);
        void setFrame(int frame);
        void moveBy(float dx, float dy);
        void reset();
        void placeAt(float x, float y, float delay);
        void setVisible(BoosterGroup boosterGroup, boolean visible);
        void moveTo(float x, float y);
        void animateTo(float x, float y, float delay, float duration, BoosterGroup boosterGroup);
        void play(AnimatedSprite sprite);
        void onShow();
        void hide();
    }

    /**
     * Marker, Renderer, Layout, Selectable and Clickable declare no methods. They only type the
     * objects handed to the callbacks.
     */
    interface Marker { }

    interface Animatable { void animate(); }

    interface Swiper { void onSwipe(int direction, int value); }

    interface Pausable { void pause(); void resume(); }

    interface Renderer { }

    interface Layout { }

    interface Selectable { }

    interface Clickable { }
}
