/*
 * Activates the placed item's cell once ItemPlaceRunnable's animation ends, passing 50 where
 * ResetRunnable passes 0.
 */
package app.ui.widget;

class ScoreRunnable implements Runnable {
	
	final ItemPlaceRunnable owner;

	ScoreRunnable(ItemPlaceRunnable runnable) {
		owner = runnable;
	}

	@Override
	public void run() {
		owner.board.activateCell(owner.position.row, owner.position.col, false, true, 50);
	}	
}
