package app.arcade;

import app.graphics.ActionEffects;
import app.level.Square;
import app.ui.widget.CookieActor;
import app.ui.widget.RegionImage;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Second stage of a matched goal piece: it chooses which goal icon the piece flies to, then hands
 * the landing to PieceScoreAction.
 */
class PieceExitAction implements Runnable {
    final ArcadeGameScreen screen;
    final CookieActor piece;
    final Square.SquareType type;

    PieceExitAction(ArcadeGameScreen arcadeGameScreen, CookieActor boosterGroup, Square.SquareType squareType) {
        this.screen = arcadeGameScreen;
        this.piece = boosterGroup;
        this.type = squareType;
    }

    @Override
    public void run() {
        int i;
        this.piece.clearActions();
        // Child 2 holds the first goal icon. fall1 always goes there, and fall2 goes there when
        // keys is 0 and only boats are shown. Other pieces, such as CookieStar, go to child 4.
        if (this.type == Square.SquareType.fall1 || (this.type == Square.SquareType.fall2 && this.screen.level.keys == 0)) {
            i = 2;
        } else {
            i = 4;
        }
        Actor regionImage2 = (RegionImage) this.screen.targetGroup.getChildren().get(i);
        ActionEffects.moveToTarget(this.piece, regionImage2.getX() + this.screen.targetGroup.getX(), regionImage2.getY() + this.screen.targetGroup.getY(), regionImage2.getWidth(), regionImage2.getHeight(), Actions.run(new PieceScoreAction(this, i)));
    }
}
