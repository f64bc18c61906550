package app.board.effects;

import app.graphics.FloatMath;
import app.graphics.TextureCache;
import app.level.BoardListener;
import app.level.Position;
import app.level.PositionList;
import app.level.Square;
import app.manager.SoundManager;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Two-row variant of ZapTile. Each reached col is reported for cell.row and cell.row+1, and it
 * finishes when its bolts report done rather than after a fixed time.
 */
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
        // Same 72-unit layout as ZapTile, with col flipped against height.
        float rowOffset = (height-1-pos.col)*72;

        AnimatedSprite circle = new AnimatedSprite(TextureCache.shapeAtlas.b("circle"),0.05f, 1);
        circle.f(circle.C()*2, circle.r()*2);
        circle.d(colOffset+72-circle.C()/2, rowOffset-circle.r()/2);
        c(circle);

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
        // Only cell.row positions are stored, and each entry also stands for the matching cell in
        // row cell.row+1.
        struck.add(pos);
    }

    private void addLowerBolt(float colOffset, float rowOffset, Square.SquareType type) {
        // Plays once per bolt, so a cell away from both edges sounds twice.
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);

        elapsed = 0;
        lowerBolt = new AnimatedSprite(TextureCache.effectAtlas.b("thunder"), 0.05f, 1);
        lowerBolt.f(lowerBolt.C(),lowerBolt.r()*2);
        lowerBolt.d(colOffset - lowerBolt.C() + 70, rowOffset - (lowerBolt.r() - 72) / 2 + 35);
        lowerBolt.d(90);
        lowerBolt.c(lowerBolt.C(), lowerBolt.r()/2);

        lowerBolt.setTiming(0.3f,0.15f);

        c(lowerBolt);
    }

    private void addUpperBolt(float colOffset, float rowOffset, Square.SquareType type) {
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);

        elapsed = 0;
        upperBolt = new AnimatedSprite(TextureCache.effectAtlas.b("thunder"),0.05f, 1);
        upperBolt.f(upperBolt.C(),upperBolt.r()*2);
        upperBolt.d(colOffset-upperBolt.C()+70, rowOffset - (upperBolt.r()-72)/2-72);
        upperBolt.d(-90);
        upperBolt.c(upperBolt.C(), upperBolt.r()/2);

        upperBolt.setTiming(0.3f,0.15f);

        c(upperBolt);
    }

    @Override
    public void a(float delta) {
        elapsed += delta;

        // Sweep the strike along two adjacent columns over time, notifying each newly reached cell once
        if (listener != null) {
            if (cell.col > 0) {
                float left = cell.col;
                int newCol = Math.round(FloatMath.scaleOffset(elapsed, left, -left, left * 0.08f));
                if (!struck.containsPosition(new Position(cell.row, newCol))) {
                    struck.add(new Position(cell.row, newCol));
                    listener.swipe(cell.row, newCol);
                    // Reported in the same step as cell.row, so both rows get each col together
                    // and only once.
                    listener.swipe(cell.row+1, newCol);
                }
            }

            if (height-1-cell.col > 0) {
                float left = height-1-cell.col;
                int newCol = Math.round(FloatMath.scaleOffset(elapsed, cell.col, left, 0.08f * left));
                if (!struck.containsPosition(new Position(cell.row, newCol))) {
                    struck.add(new Position(cell.row, newCol));
                    listener.swipe(cell.row, newCol);
                    listener.swipe(cell.row + 1, newCol);
                }
            }
        }

        // A bolt that was never created counts as done. With height 1 neither exists, so this
        // fires on the first frame.
        if ((upperBolt == null || !upperBolt.G())
                && (lowerBolt == null || !lowerBolt.G())
                && onFinish != null) {
            onFinish.animate();
            // Cleared so the callback runs only once.
            onFinish = null;

            K();
        }

        super.a(delta);
    }
}
