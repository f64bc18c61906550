/*
 * Plays one pass of a wave animation lasting 0.7 s and triggers an area hit around its origin part
 * way through. The end of the run goes to the constructor's callback instead of the inherited
 * finish listener, and the inherited act() then removes the actor.
 */
package app.board.effects;

import app.level.BoardListener.Animatable;
import app.level.BoardListener.Swiper;
import app.level.Position;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;

public class LightningWave extends AnimatedSprite {
    private Swiper cellHandler;
    private double waveTime;
    private Animatable onFinish;
    private Position origin;
    private static float totalTime=0.7f;

    public LightningWave(Array<Sprite> frames, Position p, Swiper handler, Animatable onFinish){
        // Frame duration is the total time divided by the frame count; for example, 10 frames give
        // 0.07 s each.
        super(frames,totalTime/ frames.size,1);
        this.cellHandler=handler;
        this.onFinish=onFinish;
        this.waveTime =0;
        this.origin=p;

    }
    @Override
    protected void onFinished(){
        if (onFinish!=null){
            onFinish.onComplete();
        }
   }
    @Override
    public void act(float delta){
        // waveTime counts from the first act() and ignores any start offset, unlike the inherited
        // elapsed.
        this.waveTime+=delta;

        // halfway through, strike the 3x3 block around the origin once
        if (waveTime > totalTime/2  && cellHandler!=null ) {
            // Indices are not bounded here: an origin on the board edge passes indices one outside
            // the board.
            for (int i=origin.row-1;i<=origin.row+1;i++){
                for (int j=origin.col-1;j<=origin.col+1;j++){
                    cellHandler.onCellHit(i,j);
                }
            }
            cellHandler=null;
        }

        super.act(delta);

    }
}
