/*
 * Finishes placing an item on a board cell. The placeholder image is always removed. If the cell
 * still holds a tile, its actor is moved to the effect layer, bounced, possibly upgraded and
 * blinked, and the cell is then activated through ScoreRunnable.
 */
package app.ui.widget;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import app.level.Position;

class ItemPlaceRunnable implements Runnable {

	final CookieBoard board;
	final Position position;
	final RegionImage image;
	final int size;

	ItemPlaceRunnable(CookieBoard board, Position position, RegionImage image, int size) {
		this.board = board;
		this.position = position;
		this.image = image;
		this.size = size;
	}

	@Override
	public void run() {
		Actor actor = board.cellActor(position.row, position.col, true);
		// A missing actor or an emptied tile leaves nothing to upgrade, so only the placeholder is
		// removed and ScoreRunnable does not run.
		if (actor == null || board.model.getTile(position.row, position.col).isEmpty()) {
			image.remove();
			return;
		}
		// Adding the actor to the effect layer takes it out of its current parent, so it is drawn
		// above the board during the effect.
		board.effectLayer.addActor(actor);
		image.remove();
		
		// The cell actor must be a CookieActor; any other type throws ClassCastException.
		CookieActor cookie = (CookieActor) actor;
		// Actions.sequence returns a SequenceAction, which extends ParallelAction; actions added
		// to it later are appended and run after the bounce.
		ParallelAction finisher = Actions.sequence(Actions.scaleBy(0.25f, 0.25f, 0.1f, Interpolation.pow2), 
				Actions.delay(0.1f),
				Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.pow2));
		
		// Size 1 leaves the tile level untouched; 4 sets level 4 and any other size above 1 takes
		// MathUtils.random(2, 3).
		if (size > 1) {
			if (size == 4) {
				board.model.getTile(position.row, position.col).level = 4;
			} else {
				board.model.getTile(position.row, position.col).level = MathUtils.random(2, 3);
			}
			cookie.updateTile(board.model.getTile(position.row, position.col));
			// Two fades down to 0.3 and back up, each taking 0.3 seconds, add 0.6 seconds before
			// scoring.
			finisher.addAction(Actions.repeat(2, Actions.sequence(Actions.alpha(0.3f, 0.15f), Actions.alpha(1.0f, 0.15f))));
		}

		finisher.addAction(Actions.run(new ScoreRunnable(this)));
		cookie.addAction(finisher);
	}
}
