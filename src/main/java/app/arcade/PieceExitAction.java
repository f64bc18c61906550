/*
 * Second step of a dropped piece's exit, run after onPieceDropped's instant drop and scale. It
 * picks child 2 of the goal panel for fall1, or for fall2 on a level with no keys, and child 4
 * otherwise. It then flies the piece there and hands that index to PieceScoreAction.
 */
package app.arcade;

import app.graphics.ActionEffects;
import app.level.Square;
import app.ui.widget.CookieActor;
import app.ui.widget.RegionImage;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class PieceExitAction implements Runnable {
    final ArcadeGameScreen screen;
    final CookieActor piece;
    final Square.SquareType type;

    PieceExitAction(ArcadeGameScreen screen, CookieActor piece, Square.SquareType type) {
        this.screen = screen;
        this.piece = piece;
        this.type = type;
    }

    @Override
    public void run() {
        int iconIndex;
        this.piece.clearActions();
        if (this.type == Square.SquareType.fall1 || (this.type == Square.SquareType.fall2 && this.screen.level.keys == 0)) {
            iconIndex = 2;
        } else {
            iconIndex = 4;
        }
        Actor targetIcon = (RegionImage) this.screen.targetGroup.getChildren().get(iconIndex);
        ActionEffects.moveToTarget(this.piece, targetIcon.getX() + this.screen.targetGroup.getX(), targetIcon.getY() + this.screen.targetGroup.getY(), targetIcon.getWidth(), targetIcon.getHeight(), Actions.run(new PieceScoreAction(this, iconIndex)));
    }
}
