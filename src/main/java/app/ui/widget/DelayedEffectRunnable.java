/*
 * Refreshes a cookie's tile graphics and plays a quick grow-and-shrink bounce. It then passes
 * itself to ResetRunnable, which reads these fields to settle the square once the bounce ends.
 */
package app.ui.widget;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.level.Position;
import app.level.Square;

class DelayedEffectRunnable implements Runnable {
	
	final CookieBoard board;
	final CookieActor actor;
	final Square square;
	final Position position;

	DelayedEffectRunnable(CookieBoard board, CookieActor cookie, Square square, Position position) {
		this.board = board;
		this.actor = cookie;
		this.square = square;
		this.position = position;
	}

	@Override
	public void run() {
		actor.updateTile(square);
		// Grows by 0.25 over 0.1 seconds, holds for 0.1 seconds, then shrinks back over 0.05
		// seconds.
		actor.addAction(Actions.sequence(
				Actions.scaleBy(0.25f, 0.25f, 0.1f, Interpolation.pow2), 
				Actions.delay(0.1f),
				Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.pow2), 
				Actions.run(new ResetRunnable(this))));
	}
}
