/*
 * Plays a horizontal bolt strike along one board row: a burst circle on the struck cell and a
 * thunder bolt toward each side that has cells. Each act() turns the elapsed time into a column on
 * each side and reports each newly reached cell to the Swiper once, using revealed to remember the
 * cells already reported. After 0.8 s it calls the finish callback and removes itself; the bolt
 * sprites remove themselves when their own animations end.
 */
package app.board.effects;

import app.graphics.FloatMath;
import app.graphics.TextureCache;
import app.level.BoardListener.Animatable;
import app.level.BoardListener.Swiper;
import app.level.Position;
import app.level.PositionList;
import app.level.Square;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class BoltPair extends Group {
    private int cellCount;
    private double elapsed;
    private Swiper cellListener;
    private PositionList cellsAdded;
    private Animatable onFinish;
    private AnimatedSprite rightBolt=null;
    private  AnimatedSprite leftBolt = null;
    private Position origin;
    /**
     * Cells already passed to onCellHit; it starts with the origin, so the sweep never reports the
     * struck cell itself.
     */
    private PositionList revealed;

    public BoltPair(Position p, Square.SquareType type,
                    int gridWidth, int gridHeight,
                    Swiper handler,
                    Animatable onFinish) {

        cellCount = gridWidth;
        // Position.row serves as the board column and Position.col as the row; y flips the row so
        // row 0 is at the top, with cells 72 units apart.
        final int col = p.row;
        float x = col*72;
        float y = (gridHeight-1-p.col)*72;

        final Actor circle = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("circle"), 0.05f, 1);
        // x + 36 is the cell's horizontal centre, so the burst is centred on the cell.
        circle.setPosition(
                x + 36f -circle.getWidth()/2,
                y + 36f -circle.getHeight() /2);
         this.addActor(circle);

        // A bolt is added only toward a side that has cells: a strike in column 0 has no left
        // bolt, and a strike in the last column has no right bolt.
        if (col!=0) {
            leftBolt = new AnimatedSprite(TextureCache.thunderAtlas.createSprites("thunder"), 0.05f, 1);
            leftBolt.setPosition(x - leftBolt.getWidth() + 72f+20f, y - (leftBolt.getHeight()-72f)/2);
            // When its frames end, the bolt fades to alpha 0.3 over 0.15 s and then removes
            // itself.
            leftBolt.setTiming(0.3f,0.15f);
            this.addActor(leftBolt);
        }
        if (col< gridWidth-1) {
            rightBolt = new AnimatedSprite(TextureCache.thunderAtlas.createSprites("thunder"), 0.05f, 1);
            rightBolt.setPosition(x + rightBolt.getWidth()-20f, y - (rightBolt.getHeight()-72f)/2 );
            // A 180 degree turn about the left-middle origin makes this bolt extend to the right,
            // starting 20 units left of the cell.
            rightBolt.setRotation(-180f);
            rightBolt.setOrigin(0,rightBolt.getHeight()/2);
            rightBolt.setTiming(0.3f,0.15f);
            this.addActor(rightBolt);
        }

        this.cellListener=handler;
        this.onFinish=onFinish;
        this.elapsed =0;
        this.origin=p;
        this.cellsAdded = new PositionList();
        this.cellsAdded.add(p);
        this.revealed = new PositionList();
        this.revealed.add(p);
    }



    @Override
    public void act(float delta){
        this.elapsed += delta;

        if (cellListener!=null) {
            // Left sweep: the count of cells left of the origin is passed as a negative span, with
            // horizontal*0.1f; for an origin in column 4 these are -4 and 0.4f.
            int horizontal = origin.row;
            if (horizontal>0) {
                // The result is rounded to the nearest column; the revealed check keeps a column
                // computed again on later frames from being reported twice.
                int checkCol = Math.round(FloatMath.scaleOffset(elapsed, origin.row, -horizontal, horizontal*0.1f));
                Position p = new Position(checkCol, origin.col);
                if (!revealed.containsPosition(p)) {
                    revealed.add(p);
                    cellListener.onCellHit(checkCol, origin.col);
                }
            }
            // Right sweep: cellCount-1-origin.row cells lie to the right, for example 3 for column
            // 4 on an 8-wide board.
            horizontal = cellCount-1-origin.row;
            if (horizontal>0) {
                int checkCol = Math.round(FloatMath.scaleOffset(elapsed, origin.row, horizontal, horizontal*0.1f));
                Position p = new Position(checkCol, origin.col);
                if (!revealed.containsPosition(p)) {
                    revealed.add(p);
                    cellListener.onCellHit(checkCol, origin.col);
                }
            }
        }

        // The finish time is 0.8 s whatever the board width. Clearing onFinish means the callback
        // and remove() run once.
        if ( elapsed >0.8f) {
            if (onFinish!=null){
                onFinish.onComplete();
                onFinish = null;
                remove();
            }
        }
        // Children act after the finish check, so they still advance in the frame in which the
        // group removes itself.
        super.act(delta);
    }
}
