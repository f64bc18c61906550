/*
 * Plays a lightning strike on one board cell and reports to a listener the cells it reaches along
 * that cell's column, in both directions. The constructor adds a circle and up to two bolt sprites
 * as children and seeds the struck list with the start cell. Each act advances a shared elapsed
 * clock, turns it into the column each sweep has reached, and notifies each column once. After 0.8
 * of elapsed time it calls the finish callback once and detaches itself.
 */
package app.board.effects;

import app.graphics.FloatMath;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.level.Position;
import app.level.PositionList;
import app.level.Square;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ZapTile extends Group {
    private BoardListener.Swiper listener;
    private BoardListener.Animatable onFinish;

    private double elapsed;
    private int height;

    private AnimatedSprite upperBolt;
    private AnimatedSprite lowerBolt;

    private Position cell;
    private PositionList visited;
    private PositionList struck;

    public ZapTile(Position pos, Square.SquareType type, int height, BoardListener.Swiper listener, BoardListener.Animatable onFinish) {
        this.height = height;

        // Cells are 72 px square; x comes from the row, and y from the column flipped so column 0
        // has the highest y, e.g. height 8 and col 3 give y (8-1-3)*72 = 288.
        float colOffset = pos.row *72;
        float rowOffset = (height-1-pos.col)*72;

        AnimatedSprite circle = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("circle"),0.05f, 1);
        circle.setPosition(colOffset+36-circle.getWidth()/2, rowOffset+36-circle.getHeight()/2);
        addActor(circle);

        // The bolt toward column 0 is only added when at least one cell lies on that side; the
        // lower bolt likewise needs a cell past pos.col.
        if (pos.col != 0) {
            upperBolt = new AnimatedSprite(TextureCache.thunderAtlas.createSprites("thunder"),0.05f, 1);
            upperBolt.setPosition(colOffset-upperBolt.getWidth()+35, rowOffset - (upperBolt.getHeight()-72)/2-72);
            upperBolt.setRotation(-90);
            upperBolt.setOrigin(upperBolt.getWidth(), upperBolt.getHeight()/2);

            upperBolt.setTiming(0.3f,0.15f);

            addActor(upperBolt);
        }

        if (pos.col < height-1) {
            lowerBolt = new AnimatedSprite(TextureCache.thunderAtlas.createSprites("thunder"), 0.05f, 1);
            lowerBolt.setPosition(colOffset - lowerBolt.getWidth() + 45, rowOffset - (lowerBolt.getHeight() - 72) / 2 + 35);
            lowerBolt.setRotation(90);
            lowerBolt.setOrigin(lowerBolt.getWidth(), lowerBolt.getHeight()/2);

            lowerBolt.setTiming(0.3f,0.15f);

            addActor(lowerBolt);
        }

        this.listener = listener;
        this.onFinish = onFinish;

        elapsed = 0;

        cell = pos;

        visited = new PositionList();
        visited.add(pos);

        struck = new PositionList();
        // Both sweeps begin at cell.col, so seeding the start cell keeps it from being reported.
        struck.add(pos);
    }

    @Override
    public void act(float delta) {
        elapsed += delta;

        // Sweep the strike along the column over time, notifying each newly reached cell once
        if (listener != null) {
            if (cell.col > 0) {
                float left = cell.col;
                // Sweep toward column 0: it starts at cell.col, moves by -cell.col and takes 0.08
                // per cell travelled, so col 3 gives a span of 0.24.
                int newCol = Math.round(FloatMath.scaleOffset(elapsed, left, -left, left * 0.08f));
                if (!struck.containsPosition(new Position(cell.row, newCol))) {
                    struck.add(new Position(cell.row, newCol));
                    listener.onCellHit(cell.row, newCol);
                }
            }

            // Sweep toward the last column over the height-1-col cells on that side; height 8 and
            // col 3 give 4 cells over 0.32.
            if (height-1-cell.col > 0) {
                float left = height-1-cell.col;
                int newCol = Math.round(FloatMath.scaleOffset(elapsed, cell.col, left, 0.08f * left));
                if (!struck.containsPosition(new Position(cell.row, newCol))) {
                    struck.add(new Position(cell.row, newCol));
                    listener.onCellHit(cell.row, newCol);
                }
            }
        }

        // Nulling onFinish makes the callback and remove() happen once; super.act still runs for
        // this frame afterwards.
        if (elapsed > 0.8f && onFinish != null) {
            onFinish.onComplete();
            onFinish = null;

            remove();
        }

        super.act(delta);
    }
}
