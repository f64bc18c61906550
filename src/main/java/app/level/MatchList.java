/*
 * A list of matched position groups; a position counts as found when any group's own
 * containsPosition reports it.
 */
package app.level;

import java.util.ArrayList;

public class MatchList extends ArrayList<PositionList> {
	
	/**
	 * True if any of the lists holds the position (compared with isSame).
	 */
	public boolean containsPosition(Position p) {
		for (PositionList list : this) {
			if (list.containsPosition(p)) return true;
		}
		return false;
	}
}
