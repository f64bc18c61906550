/*
 * Once the sprite it is attached to finishes animating, slides that sprite 600 units down over 0.2
 * seconds, then removes it from the stage through RemoveRunnable.
 */
package app.arcade;

import app.board.effects.AnimatedSprite;
import app.level.BoardListener;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class DismissListener implements BoardListener.Animatable {
    final AnimatedSprite sprite;

    DismissListener(PlayScreen playScreen, final AnimatedSprite sprite) {
        this.sprite = sprite;
    }

    @Override
    public void onComplete() {
        sprite.addAction(Actions.sequence(Actions.moveBy(0.0f, -600.0f, 0.2f)
                , Actions.run(new RemoveRunnable(this))));
    }
}
