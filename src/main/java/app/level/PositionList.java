/*
 * A list of board positions with a lookup by Position.isSame, a straight flag that starts true,
 * and a printable form.
 */
package app.level;

import java.util.ArrayList;

public class PositionList extends ArrayList<Position> {
	
	private boolean straight;
	
	public PositionList() {
		straight = true;
	}
	
	public boolean containsPosition(Position p) {
		for (Position position : this) {
			if (position.isSame(p)) return true;
		}
		return false;
	}

	public boolean isStraight() {
		return straight;
	}
	
	@Override
	public String toString() {
		String text = new String("Matches: ");
		for (int i=0;i<this.size();i++) {
			// Pairs are joined with no separator, giving for example "Matches: (2, 1)(3, 1)".
			text += new String("(" + this.get(i).row + ", " + this.get(i).col + ")");
		}
		return text;
	}

	public void markNotStraight(boolean b) {
		straight = false;
	}
}
