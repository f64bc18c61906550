package app.level;

/**
 * Grid position data structure.
 *  <p>
 * Represents a cell's row and column.
 * </p>
 */
public class Position {
    public int row, col;

    public Position(int r, int c) {
        row = r;
        col = c;
    }

    /**
     * (-1, -1) marks an unset position.
     */
    public Position() {
        row = -1;
        col = -1;
    }

    public Position(Position other) {
        row = other.row;
        col = other.col;
    }

    /**
     * Compares coordinates. equals is not overridden, so equals and hashing still use identity.
     */
    public boolean isSame(Position other) {
        return row == other.row && col == other.col;
    }
}
