/*
 * Sends a trailing sprite from the origin cell to the right edge of its row and reports each cell
 * it passes to the Swiper once. Actions drive the sprite's travel, while the hits are worked out
 * separately from elapsed time; activeCount tracks the sprites still moving. The group calls the
 * finish callback once and removes itself only when no sprite is active and the expected travel
 * time has passed.
 */
package app.board.effects;

import app.graphics.FloatMath;
import app.graphics.TextureCache;
import app.level.BoardListener.Animatable;
import app.level.BoardListener.Swiper;
import app.level.Position;
import app.level.PositionList;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class RowReveal extends Group {
    /**
     * Number of cells the sprite travels; sets the minimum finish time in act().
     */
    private int maxSteps = 0;
    /**
     * Count of sprites still moving; the last action of each sprite decrements it.
     */
    private int activeCount = 0;

    private PositionList visited;
    private int cellCount;
    private double elapsed;
    private Swiper cellListener;
    private Animatable onFinish;
    private Position origin;

    public RowReveal(
            Position origin, int gridWidth, int gridHeight,
            Swiper handler, Animatable onFinish){
        cellCount = gridWidth;
        final int col = origin.row ;
        // A strike in the last column spawns nothing and leaves maxSteps at 0, so the group
        // finishes just after 0.1 s with no cell reported.
        int right = gridWidth-1-col;
        if (right>0){
            float x = col * 72 ;
            float y = (gridHeight - 1 - origin.col) * 72;
            spawnSprite("cookieman", x, y, right, -30f);
        }

        maxSteps = Math.abs(right);

        this.cellListener=handler;
        this.onFinish=onFinish;
        this.elapsed =0;
        this.origin=origin;
        this.visited = new PositionList();
        this.visited.add(origin);
    }

    private void spawnSprite(
            String keyBase,
            float originX,
            float originY,
            float steps,
            float trailOffsetX){

        activeCount++;

        // Trail copies are drawn 30 units further left for each step of lag, so they fall behind
        // the sprite as it moves right.
        final TrailAnimation trail = new TrailAnimation(
                TextureCache.boosterAntAtlas.createSprites(keyBase),
                0.07f, trailOffsetX, 0f);
        trail.setPosition(originX,originY);
        // Travel takes 0.14 s per cell, for example 0.7 s for 5 cells. The finish test in act()
        // repeats 0.1 + 0.14 per step, so change both together.
        float stepTime = 0.14f;
        // The sprite starts invisible and fades in over 0.1 s before it moves; this is the 0.1 in
        // the finish test.
        trail.addAction(Actions.sequence(
                Actions.alpha(0f),
                Actions.alpha(1, 0.1f),
                Actions.moveBy(
                        steps*72,0f,
                        stepTime *Math.abs(steps),
                        Interpolation.linear),
                Actions.run(new Runnable(){
                    public void run() {
                        trail.remove();
                        activeCount--;
                    }
                })
        ));
        addActor(trail);
    }

    @Override
    public void act(float delta){
        this.elapsed += delta;

        if (cellListener!=null) {
            if (elapsed >= 0) {
                int horizontal = cellCount-1-origin.row;
                if (horizontal>0){
                    // Casting truncates toward zero, unlike the Math.round used by the bolt
                    // effects.
                    int checkCol = (int) FloatMath.scaleOffset(elapsed, this.origin.row, horizontal, horizontal *0.1f);
                    Position p = new Position(checkCol, origin.col);
                    if (!visited.containsPosition(p)) {
                        visited.add(p);
                        cellListener.onCellHit(checkCol, origin.col);
                    }
                }
            }
        }


        // For 5 cells to the right, the group finishes no earlier than 0.1 + 5*0.14 = 0.8 s.
        if (activeCount == 0 && elapsed >0.1f+maxSteps*0.14f ) {
            if (onFinish!=null){
                onFinish.onComplete();
                onFinish = null;
            }
            // remove() sits outside the null check, so it runs even if onFinish was null.
            remove();
        }

        super.act(delta);
    }


}
