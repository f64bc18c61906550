/*
 * Runs after DelayedEffectRunnable's bounce. It clears the square's pending flag, then
 * re-activates the cell if the square was visited in the meantime, or else blinks a fixed square.
 * In every case it lowers board.specialCount by one.
 */
package app.ui.widget;

import app.graphics.ActionEffects;

class ResetRunnable implements Runnable {
	
	final DelayedEffectRunnable owner;

	ResetRunnable(DelayedEffectRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.square.pending = false;
		if (owner.square.visited) {
			owner.square.visited = false;
			owner.board.activateCell(owner.position.row, owner.position.col, false, true, 0);
		} else if (owner.square.fixed) {
			ActionEffects.blink(owner.actor, 0.1f);
		}
		owner.board.specialCount--;
	}
}
