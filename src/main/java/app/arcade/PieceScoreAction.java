/*
 * Last step of a dropped piece's exit, run when it reaches its goal-panel icon. It removes the
 * piece, shows how many of its kind are still missing in target label index / 4, adds a finish
 * mark once that is 0 or less, and on a win starts the board's auto moves.
 */
package app.arcade;

import app.graphics.TextureCache;
import app.level.LevelLoader;
import app.level.Square;
import app.manager.SoundManager;
import app.ui.widget.RegionImage;

import com.badlogic.gdx.scenes.scene2d.Actor;

class PieceScoreAction implements Runnable {
    final PieceExitAction exitAction;
    final int index;

    PieceScoreAction(PieceExitAction exitAction, int index) {
        this.exitAction = exitAction;
        this.index = index;
    }

    @Override
    public void run() {
        int targetCount = 0;
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetBackplane);
        this.exitAction.piece.fadeOutAndRemove();
        // Types other than CookieStar, fall1 and fall2 leave the shown count at 0.
        if (this.exitAction.type == Square.SquareType.CookieStar) {
            targetCount = this.exitAction.screen.level.starCount - this.exitAction.screen.level.starsCollected;
        } else if (this.exitAction.type == Square.SquareType.fall1) {
            targetCount = this.exitAction.screen.level.keys - this.exitAction.screen.level.keysCollected;
        } else if (this.exitAction.type == Square.SquareType.fall2) {
            targetCount = this.exitAction.screen.level.boats - this.exitAction.screen.level.boatsCollected;
        }
        // Icon child 2 maps to label 0 and icon child 4 to label 1, which matches the Star and
        // Fall layouts.
        this.exitAction.screen.targetLabels.get(this.index / 4).setText("" + targetCount);
        if (targetCount <= 0) {
            Actor finishIcon = new RegionImage(TextureCache.playScreenAtlas.findRegion("finish"));
            finishIcon.setPosition(this.exitAction.screen.targetLabels.get(this.index / 4).getX(), this.exitAction.screen.targetLabels.get(this.index / 4).getY() - 3.0F);
            finishIcon.setVisible(false);
            this.exitAction.screen.targetGroup.addActor(finishIcon);
            this.exitAction.screen.showInPlaceOf(finishIcon, this.exitAction.screen.targetLabels.get(this.index / 4));
        }
        if (this.exitAction.screen.isWin()) {
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.TargetCompleteBg);
            // Star goals turn the time left into bonus moves with the same formula as addScore:
            // round(timeLeft / (20 - 15 * levelId / 80)), capped at 7.
            if (this.exitAction.screen.level.goalType == LevelLoader.GoalType.Star) {
                double bonusMoves = Math.round(this.exitAction.screen.timeLeft / (20.0F - ((15.0F * this.exitAction.screen.level.levelId) / 80.0F)));
                this.exitAction.screen.remainingCount = (int) (bonusMoves > 7.0D ? 7.0D : bonusMoves);
                this.exitAction.screen.countdownRunning = false;
            }
            this.exitAction.screen.board.showTargetComplete();
            this.exitAction.screen.board.requestAutoMove(this.exitAction.screen.remainingCount);
        }
        // Balances the increment made in onPieceDropped.
        this.exitAction.screen.pendingActions--;
    }
}
