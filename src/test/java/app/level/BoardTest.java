/*
 * Unit tests of the board model with no game running. board() builds a Board from a LevelLoader
 * whose rows layout has filled, and each test then drives simulateSwap, findHint, areAdjacent or
 * applyGravity and reads tiles back through getTile. layout is public and static so that the
 * desktop play tests reuse the same pattern.
 */
package app.level;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;

/** The match-3 model: level start, runs and their shapes, swaps, gravity and the turn flags. */
public class BoardTest {
	/**
	 * No libGDX application runs here, so Gdx.files is set by hand once, before any level file is
	 * read.
	 */
	@BeforeClass
	public static void files() {
		Gdx.files = new Lwjgl3Files();
	}

	/** Sets the level's rows to a pattern with no run and no move (colours 3..6), then "x,y=TTCE" cells as in a level file. */
	public static void layout(LevelLoader l, String... cells) {
		// Cell (x, y) gets colour 3 + (x + 2y) mod 4 as a "0T00" code. A row cycles 3,4,5,6 and
		// each row down shifts by two, so column 0 reads 3,5,3,5.
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				l.rows[y][x] = "0" + (3 + (x + 2 * y) % 4) + "00";
		for (String c : cells) {
			// "2,1=0100" splits into 2, 1 and 0100: the first number is x and the second is y, so
			// the code goes to rows[1][2].
			String[] p = c.split("[,=]");
			l.rows[Integer.parseInt(p[1])][Integer.parseInt(p[0])] = p[2];
		}
	}

	/** A board laid out by layout. */
	static Board board(String... cells) {
		LevelLoader l = new LevelLoader();
		l.typeCount = 4;
		l.goalType = LevelLoader.GoalType.Block;
		layout(l, cells);
		Board b = new Board();
		b.loadLevel(l, true);
		return b;
	}

	@Test
	public void everyLevelStartsWithNoMatchAMoveAndItsScriptedSwap() {
		// All 200 levels are loaded. In guided levels that are not in reverse mode, the first
		// scripted path's two positions must make a match when swapped.
		for (int n = 1; n <= 200; n++) {
			LevelLoader level = new LevelLoader();
			level.loadLevel(n, 3);
			assertEquals(n, level.levelId);
			Board board = new Board();
			board.loadLevel(level, false);
			assertTrue("level " + n, board.findMatches().isEmpty());
			assertFalse("level " + n, board.findHint().isEmpty());
			if (level.hasGuide && !level.reverseMode) {
				PositionList step = level.paths.get(0);
				assertFalse("level " + n, board.simulateSwap(step.get(0), step.get(1)).isEmpty());
			}
		}
	}

	@Test
	public void runsSwapsAndTheirShapes() {
		// four in a column made by a swap along the row: one straight group of 4, found on a copy
		Board b = board("2,1=0100", "2,2=0100", "2,4=0100", "1,3=0100");
		assertTrue(board().findHint().isEmpty());
		assertFalse(b.findHint().isEmpty());
		MatchList m = b.simulateSwap(new Position(1, 3), new Position(2, 3));
		assertEquals(1, m.size());
		assertEquals(4, m.get(0).size());
		assertTrue(m.get(0).isStraight());
		// The board is unchanged after the simulation: (2,3) keeps its pattern colour 3 + (2 + 6)
		// mod 4 = 3.
		assertTrue(b.getTile(2, 3).isType(Square.SquareType.Type3));
		// an L of five is one group, not straight; five in a row is straight
		m = board("2,1=0100", "2,2=0100", "1,3=0100", "3,3=0100", "4,3=0100").simulateSwap(new Position(1, 3), new Position(2, 3));
		assertEquals(5, m.get(0).size());
		assertFalse(m.get(0).isStraight());
		m = board("0,3=0100", "1,3=0100", "2,2=0100", "3,3=0100", "4,3=0100").simulateSwap(new Position(2, 2), new Position(2, 3));
		assertTrue(m.get(0).size() == 5 && m.get(0).isStraight());
		// no run: no match; a colour bomb with a cookie, or two specials, match as a pair
		b = board("2,3=1900");
		assertTrue(b.simulateSwap(new Position(0, 0), new Position(1, 0)).isEmpty());
		assertEquals(2, b.simulateSwap(new Position(2, 3), new Position(3, 3)).get(0).size());
		// A level-2 tile next to a plain tile makes no pair; once its neighbour is level 4 as
		// well, the two match.
		b.getTile(5, 5).level = 2;
		assertTrue(b.simulateSwap(new Position(5, 5), new Position(5, 6)).isEmpty());
		b.getTile(5, 6).level = 4;
		assertEquals(2, b.simulateSwap(new Position(5, 5), new Position(5, 6)).get(0).size());
		// blocked cells (ice, chain, chocolate), holes and diagonals are not swap neighbours
		b = board("1,1=0103", "2,1=0101", "3,1=1400", "4,1=1300");
		assertFalse(b.areAdjacent(new Position(1, 0), new Position(1, 1)));
		assertFalse(b.areAdjacent(new Position(2, 0), new Position(2, 1)));
		assertFalse(b.areAdjacent(new Position(3, 0), new Position(3, 1)));
		assertFalse(b.areAdjacent(new Position(4, 0), new Position(4, 1)));
		assertFalse(b.areAdjacent(new Position(5, 0), new Position(6, 1)));
		assertTrue(b.areAdjacent(new Position(5, 0), new Position(5, 1)));
	}

	@Test
	public void gravityFallsPastHolesSlidesUnderBlockersAndRefills() {
		Board b = board("2,0=1500", "2,4=1300", "2,5=1300", "5,2=0122", "5,3=1600", "4,0=0200");
		LevelLoader l = b.level;
		// Loading this layout sets both counters to two.
		assertEquals(2, l.cracksLeft);
		assertEquals(2, l.chainsLeft);
		// Clearing (2,6) and (4,4) makes the holes that gravity has to fill.
		b.getTile(2, 6).reset();
		b.getTile(2, 3).fixed = true;
		b.getTile(2, 3).selected = true;
		b.getTile(4, 4).reset();
		b.applyGravity();
		// the box falls with the column past the two holes; the flagged tile takes its fixed flag along
		assertTrue(b.getTile(2, 1).isType(Square.SquareType.box2));
		// The fixed flag moves with the tile from (2,3) to (2,6), while selected stays on the
		// cell.
		assertTrue(b.getTile(2, 6).fixed && !b.getTile(2, 3).fixed && b.getTile(2, 3).selected);
		assertTrue(b.getTile(2, 6).used);
		// The fallPath starts at 3 and ends at 6 in col, the y values of that move.
		assertEquals(3, b.getTile(2, 6).fallPath.get(0).col);
		assertEquals(6, b.getTile(2, 6).fallPath.get(b.getTile(2, 6).fallPath.size() - 1).col);
		// the chained tile stays; the empty cell under it is filled from the side
		assertTrue(b.getTile(5, 2).blocked && b.getTile(5, 2).isType(Square.SquareType.Type1));
		assertFalse(b.getTile(5, 3).isEmpty());
		// every cell is filled again; new tiles come from above the board
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				assertFalse(b.getTile(x, y).isEmpty());
		assertTrue(b.getTile(2, 0).marked && b.getTile(2, 0).fallPath.get(0).col == -1);
		// Column 4 shifted down by one into the gap at (4,4), so the type 02 cookie went from
		// (4,0) to (4,1) and a new marked tile took (4,0).
		assertTrue(b.getTile(4, 0).marked && b.getTile(4, 1).isType(Square.SquareType.Type2));
		// the end of a step clears the per-step flags but keeps the pending activation
		b.resetTiles();
		assertTrue(b.getTile(2, 6).fixed && !b.getTile(2, 6).used && !b.getTile(2, 3).selected);
	}
}
