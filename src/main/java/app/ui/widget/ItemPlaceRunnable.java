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
		// With no actor at the cell or an empty tile, no effect sequence starts and nothing is
		// scored.
		if (actor == null || board.model.getTile(position.row, position.col).isEmpty()) {
			image.K();
			return;
		}
		board.effectLayer.c(actor);
		image.K();
		
		// The cell actor must be a BoosterGroup; any other type throws ClassCastException.
		BoosterGroup cookie = (BoosterGroup) actor;
		ParallelAction finisher = Actions.b(Actions.c(0.25f, 0.25f, 0.1f, Interpolation.f), 
				Actions.b(0.1f),
				Actions.c(-0.25f, -0.25f, 0.05f, Interpolation.f));
		
		// Size 1 leaves the tile level untouched; 4 sets level 4 and any other size above 1 takes
		// MathUtils.a(2, 3).
		if (size > 1) {
			if (size == 4) {
				board.model.getTile(position.row, position.col).level = 4;
			} else {
				board.model.getTile(position.row, position.col).level = MathUtils.a(2, 3);
			}
			cookie.updateTile(board.model.getTile(position.row, position.col));
			finisher.a(Actions.a(2, Actions.b(Actions.a(0.3f, 0.15f), Actions.a(1.0f, 0.15f))));
		}

		finisher.a(Actions.a(new ScoreRunnable(this)));
		cookie.a(finisher);
	}
}
