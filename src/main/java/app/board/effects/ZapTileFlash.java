/*
 * Plays a wider lightning strike that sweeps one cell's column in both directions and reports each
 * reached column for two neighbouring rows, pos.row and pos.row+1. The constructor adds an
 * enlarged circle and up to two stretched bolts, and each bolt plays the thunder sound as it is
 * added. Each act advances elapsed and notifies the listener of newly reached columns. Once every
 * bolt it created has left this group, it calls the finish callback a single time and detaches
 * itself.
 */
package app.board.effects;

import app.graphics.FloatMath;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.level.Position;
import app.level.PositionList;
import app.level.Square;
import app.manager.SoundManager;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ZapTileFlash extends Group {
    private BoardListener.Swiper listener;
    private BoardListener.Animatable onFinish;

    private double elapsed;
    private int height;

    private AnimatedSprite upperBolt;
    private AnimatedSprite lowerBolt;

    private Position cell;
    private PositionList visited;
    private PositionList struck;

    public ZapTileFlash(Position pos, Square.SquareType type, int height, BoardListener.Swiper listener, BoardListener.Animatable onFinish) {
        this.height = height;

        float colOffset = pos.row *72;
        float rowOffset = (height-1-pos.col)*72;

        AnimatedSprite circle = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("circle"),0.05f, 1);
        circle.setSize(circle.getWidth()*2, circle.getHeight()*2);
        // The circle, doubled in size, is centred on the cell's corner at its right x edge and
        // lower y edge rather than on its centre, between this row and the next.
        circle.setPosition(colOffset+72-circle.getWidth()/2, rowOffset-circle.getHeight()/2);
        addActor(circle);

        // As in the single-row strike, each bolt needs at least one cell on its side; when neither
        // exists, the completion check passes on the first act.
        if (pos.col != 0)
            addUpperBolt(colOffset, rowOffset, type);

        if (pos.col < height-1)
            addLowerBolt(colOffset, rowOffset, type);

        this.listener = listener;
        this.onFinish = onFinish;

        elapsed = 0;

        cell = pos;

        visited = new PositionList();
        visited.add(pos);

        struck = new PositionList();
        struck.add(pos);
    }

    private void addLowerBolt(float colOffset, float rowOffset, Square.SquareType type) {
        // Each added bolt plays its own thunder sound, so a cell with neighbours on both sides
        // plays it twice.
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);

        elapsed = 0;
        lowerBolt = new AnimatedSprite(TextureCache.thunderAtlas.createSprites("thunder"), 0.05f, 1);
        lowerBolt.setSize(lowerBolt.getWidth(),lowerBolt.getHeight()*2);
        // The height is doubled while the width is kept, and x uses +70 instead of the single-row
        // strike's +45, moving the bolt toward the next row.
        lowerBolt.setPosition(colOffset - lowerBolt.getWidth() + 70, rowOffset - (lowerBolt.getHeight() - 72) / 2 + 35);
        lowerBolt.setRotation(90);
        lowerBolt.setOrigin(lowerBolt.getWidth(), lowerBolt.getHeight()/2);

        lowerBolt.setTiming(0.3f,0.15f);

        addActor(lowerBolt);
    }

    private void addUpperBolt(float colOffset, float rowOffset, Square.SquareType type) {
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);

        elapsed = 0;
        upperBolt = new AnimatedSprite(TextureCache.thunderAtlas.createSprites("thunder"),0.05f, 1);
        upperBolt.setSize(upperBolt.getWidth(),upperBolt.getHeight()*2);
        upperBolt.setPosition(colOffset-upperBolt.getWidth()+70, rowOffset - (upperBolt.getHeight()-72)/2-72);
        upperBolt.setRotation(-90);
        upperBolt.setOrigin(upperBolt.getWidth(), upperBolt.getHeight()/2);

        upperBolt.setTiming(0.3f,0.15f);

        addActor(upperBolt);
    }

    @Override
    public void act(float delta) {
        elapsed += delta;

        // Sweep the strike along two adjacent columns over time, notifying each newly reached cell once
        if (listener != null) {
            if (cell.col > 0) {
                float left = cell.col;
                int newCol = Math.round(FloatMath.scaleOffset(elapsed, left, -left, left * 0.08f));
                // Only the pos.row entry goes into struck, and the pos.row+1 hit is sent together
                // with it, never on its own.
                if (!struck.containsPosition(new Position(cell.row, newCol))) {
                    struck.add(new Position(cell.row, newCol));
                    listener.onCellHit(cell.row, newCol);
                    listener.onCellHit(cell.row+1, newCol);
                }
            }

            if (height-1-cell.col > 0) {
                float left = height-1-cell.col;
                int newCol = Math.round(FloatMath.scaleOffset(elapsed, cell.col, left, 0.08f * left));
                if (!struck.containsPosition(new Position(cell.row, newCol))) {
                    struck.add(new Position(cell.row, newCol));
                    listener.onCellHit(cell.row, newCol);
                    listener.onCellHit(cell.row + 1, newCol);
                }
            }
        }

        // Completion waits on the bolts, not on a fixed time: each bolt that was created must have
        // been detached from this group, and a bolt never created counts as done.
        if ((upperBolt == null || !upperBolt.hasParent())
                && (lowerBolt == null || !lowerBolt.hasParent())
                && onFinish != null) {
            onFinish.onComplete();
            onFinish = null;

            remove();
        }

        super.act(delta);
    }
}
