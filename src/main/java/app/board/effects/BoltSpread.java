/*
 * Strikes two adjacent board rows at once: a double-size burst centred on the struck cell's lower
 * right corner, and bolts stretched to twice their height, each bolt playing a thunder sound as it
 * is added. Each act() sweeps left and right from the origin column and calls onCellHit for the
 * same column in both rows whenever a new column is reached. Completion follows the bolts' own
 * fade-and-remove, not a fixed time, and the callback runs once before the group removes itself.
 */
package app.board.effects;

import app.graphics.FloatMath;
import app.graphics.TextureCache;
import app.level.BoardListener.Animatable;
import app.level.BoardListener.Swiper;
import app.level.Position;
import app.level.PositionList;
import app.level.Square;
import app.manager.SoundManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Works like BoltPair but strikes two lines, origin.col and origin.col + 1. It finishes when every
 * bolt present reports false from hasParent().
 */
public class BoltSpread extends Group {
    private int cellCount;
    private double elapsed;
    private Swiper cellListener;
    private PositionList cellsAdded;
    private Animatable onFinish;
    private  AnimatedSprite leftBolt;
    private AnimatedSprite rightBolt;
    private Position origin;
    private PositionList revealed;

    public BoltSpread(Position p,
                      Square.SquareType type,
                      int gridWidth,
                      int gridHeight,
                      Swiper handler,
                      Animatable onFinish) {

        cellCount = gridWidth;
        final int col = p.row;
        float x = col*72;
        float y = (gridHeight-1-p.col)*72;

        final Actor circle = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("circle"), 0.05f, 1);
        // Doubling the size stretches every circle frame through sizeChanged() before the position
        // is worked out from the new size.
        circle.setSize(circle.getWidth()*2,circle.getHeight()*2);
        circle.setPosition(
                x + 72f + 0f -circle.getWidth()/2,
                y + 0f -circle.getHeight() /2);
         this.addActor(circle);

        if (col!=0) {
            // Each bolt helper resets elapsed and plays a thunder sound, so up to two sounds start
            // from the constructor.
            addLeftBolt(x, y,type);
        }
        if (col< gridWidth-1) {
            addRightBolt(x, y,type);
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

    private void addLeftBolt(float x , float y,Square.SquareType type){
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);
        this.elapsed =0;

        leftBolt = new AnimatedSprite(TextureCache.thunderAtlas.createSprites("thunder"), 0.05f, 1);
        // At twice the height and 40 units lower, the bolt's centre sits at y - 4, just below the
        // edge shared by the struck row and the row beneath it, so the bolt covers both rows.
        leftBolt.setSize(leftBolt.getWidth(),leftBolt.getHeight()*2f);
        leftBolt.setPosition(x - leftBolt.getWidth() + 72f+20f, y - (leftBolt.getHeight()-72f)/2 -40f);
        leftBolt.setTiming(0.3f,0.15f);
        this.addActor(leftBolt);

    }
    private void addRightBolt(float x , float y,Square.SquareType type){
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);
        this.elapsed =0;

        rightBolt = new AnimatedSprite(TextureCache.thunderAtlas.createSprites("thunder"), 0.05f, 1);
        rightBolt.setSize(rightBolt.getWidth(),rightBolt.getHeight()*2f);
        rightBolt.setPosition(x + rightBolt.getWidth()-20f, y - (rightBolt.getHeight()-72f)/2-40f );
        rightBolt.setRotation(-180f);
        // Turned 180 degrees about its left-middle point, so it extends to the right of the cell.
        rightBolt.setOrigin(0,rightBolt.getHeight()/2);
        rightBolt.setTiming(0.3f,0.15f);
        this.addActor(rightBolt);
    }

    @Override
    public void act(float delta){
        this.elapsed += delta;

        if (cellListener!=null) {
            int horizontal = origin.row;
            if (horizontal>0) {
                // The left side's span is the number of columns left of the origin, passed
                // negative.
                int checkCol = Math.round(FloatMath.scaleOffset(elapsed, origin.row, -horizontal, horizontal*0.1f));
                Position p = new Position(checkCol, origin.col);
                if (!revealed.containsPosition(p)) {
                    revealed.add(p);
                    cellListener.onCellHit(checkCol, origin.col);
                    // The second call hits the row below. Only the first row's position is stored,
                    // so a column that repeats is skipped for both rows together.
                    cellListener.onCellHit(checkCol, origin.col+1);
                }
            }
            horizontal = cellCount-1-origin.row;
            if (horizontal>0) {
                int checkCol = Math.round(FloatMath.scaleOffset(elapsed, origin.row, horizontal, horizontal*0.1f));
                Position p = new Position(checkCol, origin.col);
                if (!revealed.containsPosition(p)) {
                    revealed.add(p);
                    cellListener.onCellHit(checkCol, origin.col);
                    cellListener.onCellHit(checkCol, origin.col+1);
                }
            }
        }

        // On a one-column board neither bolt exists, so this condition holds on the first act()
        // and the group finishes at once.
        if ((leftBolt ==null || !leftBolt.hasParent()) && (rightBolt==null ||!rightBolt.hasParent())) {
            if (onFinish!=null){
                onFinish.onComplete();
                onFinish = null;
                remove();
            }
        }
        super.act(delta);
    }
}
