/*
 * Holds the grid of Square tiles for one level and runs its rules. loadLevel fills the grid from
 * the LevelLoader strings and rerolls the random cells until the board has no ready match but has
 * at least one move. findMatches and findMatchesAfterSwap detect lines of three or more, and
 * applyGravity drops, slides and refills tiles recursively while recording each tile's path.
 * findHint and simulateSwap test swaps on copies made by the copy constructor, so the live grid is
 * left alone. The LevelLoader held in level is also the shared goal state: collect, dropCookies,
 * loadLevel and applyGravity read and change its counters, so loadLevel must run before them.
 */
package app.level;

import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;
import java.util.List;

public class Board {
    /**
     * The first index is the lane that applyGravity walks, and tiles fall toward a higher second
     * index; loadLevel fills tiles[y][x] from level.rows[x][y].
     */
    private Square[][] tiles;
    /**
     * One flag per cell, rebuilt by updateSettled at the start of each applyGravity call;
     * applyGravity lets a tile slide diagonally into a neighbouring lane only where that lane is
     * settled at the tile's depth.
     */
    private boolean[][] settled;
    /**
     * Both start at 8; findMatches and extendLine bound their scans with the literal 8 rather than
     * these fields.
     */
    public int rows = 8, cols = 8;
    private int moveCount = 0;
    /**
     * The six basic types plus icon_special; only these can start a run in findMatches, and
     * isMatchable and findMatchesAfterSwap test against this same list.
     */
    private static List<Square.SquareType> matchableTypes = Arrays.asList(
            Square.SquareType.Type1, Square.SquareType.Type2, Square.SquareType.Type3,
            Square.SquareType.Type4, Square.SquareType.Type5, Square.SquareType.Type6,
            Square.SquareType.icon_special);

    /**
     * Set only by loadLevel; until then it is null, and collect, dropCookies and applyGravity,
     * which read and change its counters, throw NullPointerException on it.
     */
    public LevelLoader level;

    /**
     * Allocates both grids but leaves every cell null, so loadLevel must fill tiles before any
     * other method reads them.
     */
    public Board() { this.tiles = new Square[rows][cols];this.settled = new boolean[rows][cols];}

    /**
     * Each Square is rebuilt through Square's copy constructor, so swaps on the copy do not move
     * the source's tiles; level and the settled array are the same objects as the source's.
     */
    public Board(Board source) { this.tiles = new Square[rows][cols];

        for (int y = 0; y < rows; y++) {


            for (int x = 0; x < cols; x++) {
                this.tiles[y][x] = new Square(source.tiles[y][x]);
            }
        }

        // The array above was sized with this board's own rows and cols, which are 8 until these
        // lines copy the source's values.
        cols = source.cols;
        rows = source.rows;
        level = source.level; // shallow copy
        moveCount = source.moveCount;
        settled = source.settled;
    }
    // Marks every cell from the first blocked tile of a row to its end as settled.
    private void updateSettled()
    {
        // Worked: a line whose cells 0-2 are open and cell 3 is blocked ends as false, false,
        // false, true, true, true, true, true; the blocked flag is not read again after the first
        // one, so an open cell past it stays settled.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if(tiles[i][j].blocked == false)
                    settled[i][j] = false;
                else {
                    for (; j < cols; j++) {
                        settled[i][j] = true;
                    }
                    break;
                }

            }
        }

    }
    /**
     * Delegates to Square.swapWith; nothing here checks that the indices are in range or adjacent.
     */
    public void swap(int r1, int c1, int r2, int c2) {
        tiles[r1][c1].swapWith(tiles[r2][c2]);
    }

    /**
     * Returns null for any index outside the grid instead of throwing.
     */
    public Square getTile(int row, int col) {
        if (row >= 0 && row < rows && col >= 0 && col < cols) {
            return tiles[row][col];
        }
        return null;
    }
    /**
     * Clears the per-move flags and the fall paths applyGravity leaves on each tile, including the
     * used flag it sets when compressing paths.
     */
    public void resetTiles(){
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                tiles[i][j].used = false;
                tiles[i][j].selected = false;
                tiles[i][j].marked = false;
                tiles[i][j].fallPath.clear();
            }
        }
    }
    /**
     * Reads the tile's type and layers, not the blocked field that updateSettled and applyGravity
     * test; indices must be in range.
     */
    public boolean isBlocked(int row, int col) {
        return tiles[row][col].isType(Square.SquareType.locker) || tiles[row][col].layers > 0;
    }

    /**
     * Draws random cells until one holds a matchable type at level 1 that is neither blocked nor
     * frozen, then freezes it so a later call cannot pick the same cell. The loop has no other
     * exit, so at least one such cell must exist.
     */
    public Position pickSpawnPosition() {
        Position pos=new  Position();
        while(true){
           pos.row=MathUtils.random(0,this.rows-1);
            pos.col=MathUtils.random(0,this.cols-1);

            if(isMatchable(tiles[pos.row][pos.col].getType())) {
                if (tiles[pos.row][pos.col].level == 1
                        && !tiles[pos.row][pos.col].blocked
                        && !tiles[pos.row][pos.col].frozen) {
                    tiles[pos.row][pos.col].frozen = true;
                    return pos;
                }
            }
        }
    }

    /**
     * Each cell is tried only with its left and upper neighbour, which covers every adjacent pair
     * once, and all probe swaps happen on a copy.
     */
    public PositionList findHint() {
        Board copy = new Board(this);
        PositionList hint = new PositionList();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Position pos = new Position(r, c);
                // Playability is read from the live tiles; the copy matches them here because
                // every probe swap is undone before the scan moves on.
                if (!tiles[r][c].isPlayable()) continue;
                if (c > 0 && tiles[r][c - 1].isPlayable()) {
                    copy.swap(r, c, r, c - 1);
                    MatchList matches = copy.findMatchesAfterSwap(pos, new Position(r, c - 1));
                    if (!matches.isEmpty()) {
                        // hint keeps only the latest success: the swapped pair first, then the
                        // cells of the first match not already listed.
                        hint.clear();
                        hint.add(pos);
                        hint.add(new Position(r, c - 1));
                        for (Position p : matches.get(0)) {
                            if (!hint.containsPosition(p)) hint.add(p);
                        }
                        // A success is returned at once with chance 1 in 4; otherwise the scan
                        // goes on, so the result is often a later move, and the last one found if
                        // the scan finishes. An empty result means no swap makes a match.
                        if (MathUtils.random(1, 4) == 1) return hint;
                    }
                    // Undoes the probe swap so later probes start from the live layout.
                    copy.swap(r, c, r, c - 1);
                }
                if (r > 0 && tiles[r - 1][c].isPlayable()) {
                    copy.swap(r, c, r - 1, c);
                    MatchList matches = copy.findMatchesAfterSwap(pos, new Position(r - 1, c));
                    if (!matches.isEmpty()) {
                        hint.clear();
                        hint.add(pos);
                        hint.add(new Position(r - 1, c));
                        for (Position p : matches.get(0)) {
                            if (!hint.containsPosition(p)) hint.add(p);
                        }
                        if (MathUtils.random(1, 4) == 1) return hint;
                    }
                    copy.swap(r, c, r - 1, c);
                }
            }
        }
        return hint;
    }

    /**
     * Counts a collected CookieStar, fall1 or fall2 in starsCollected, keysCollected or boatsCollected.
     * applyGravity compares these with the spawn counters to tell how many are still on the board.
     */
    public void collect(int row, int col) {
        if (tiles[row][col].isType(Square.SquareType.CookieStar))
            level.starsCollected++;
        else if (tiles[row][col].isType(Square.SquareType.fall1))
            level.keysCollected++;
        else if (tiles[row][col].isType(Square.SquareType.fall2))
            level.boatsCollected++;
        tiles[row][col].reset();
    }
    /**
     * Hides cookies in the last cell (cols - 1) of some lanes. maxHidden caps how many may be out at
     * once: one below level 20, two below 60, otherwise three.
     */
    public void dropCookies() {
        int maxHidden = 1;
        if (level.levelId < 20) maxHidden = 1;
        else if (level.levelId < 60) maxHidden = 2;
        else maxHidden = 3;
        for (int x = 0; x < rows; x++) {
            if (Square.isBasic(tiles[x][cols - 1].getType()) &&
                    !tiles[x][cols - 1].isType(Square.SquareType.icon_special) &&
                    !tiles[x][cols - 1].hidden) {
                // Worked: kills 5, killsToSpawn 3 and killsDone 1 give left 1, and with maxHidden at 2
                // another drop may happen.
                int left = level.kills - level.killsToSpawn -
                        level.killsDone;
                if (level.killsToSpawn > 0 && left < maxHidden) {
                    // random(1, 10) == x + 1 gives each of lanes 0-7 a 1-in-10 chance. With none
                    // left out, lanes 5 and up drop for sure while killsToSpawn lasts.
                    if (MathUtils.random(1, 10) == x + 1 || (left == 0 && x >= 5)) {
                        // Each drop lowers killsToSpawn, which raises left by one for later lanes.
                        // Worked: kills 5, killsToSpawn 5, killsDone 0 and maxHidden 1 allow one
                        // drop in the call; if lanes 0-4 all miss their draw, lane 5 drops for
                        // sure.
                        level.killsToSpawn--;
                        tiles[x][cols - 1].hidden = true;
                        tiles[x][cols - 1].level = 1;
                    }
                }
            }
        }
    }

    public MatchList findMatches() {
        MatchList matches = new MatchList();
        // First pass: runs along the first index within each second-index line. A run only starts
        // on a matchable type and grows while later cells have the same type as its first.
        for (int c = 0; c < cols; c++) {
            for (int r = 0; r < rows - 2; r++) {
                if (!matchableTypes.contains(tiles[r][c].getType())) continue;
                PositionList group = new PositionList();
                group.add(new Position(r, c));
                int i = r + 1;
                while (i < 8 && tiles[r][c].isSameType(tiles[i][c])) {
                    group.add(new Position(i, c));
                    i++;
                }
                // Three or more in a line make a match; extendLine may then add a crossing line
                // through one of its cells.
                if (group.size() > 2) {
                    extendLine(group);
                    matches.add(group);
                }
                // Resumes just after the run, so a run of four yields one group rather than one
                // from each start; with r = i - 1 the loop's r++ lands on i.
                r = i - 1;
            }
        }
        // Second pass: runs along the second index within each first-index line.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols - 2; c++) {
                if (!matchableTypes.contains(tiles[r][c].getType())) continue;
                PositionList group = new PositionList();
                group.add(new Position(r, c));
                int i = c + 1;
                while (i < 8 && tiles[r][c].isSameType(tiles[r][i])) {
                    group.add(new Position(r, i));
                    i++;
                }
                // A run is dropped when its first cell already lies in a group of five or more,
                // whether that group came from the first pass or this one; other overlap between
                // groups is kept.
                boolean hasLong = false;
                for (PositionList existing : matches) {
                    if (existing.size() >= 5 && existing.containsPosition
                            (new Position(r, c))) {
                        hasLong = true;
                        break;
                    }
                }
                if (group.size() > 2 && !hasLong) {
                    extendLine(group);
                    matches.add(group);
                }
                c = i - 1;
            }
        }
        return matches;
    }

    /**
     * Tests the swap on a tile-by-tile copy, so this board's tiles are unchanged.
     */
    public MatchList simulateSwap(Position p1, Position p2) {
        Board test = new Board(this);
        test.swap(p1.row, p1.col, p2.row, p2.col);
        return test.findMatchesAfterSwap(p1, p2);
    }

    /**
     * level.rows[x][y] fills tiles[y][x]. Each string needs at least 4 digits: the type code in
     * chars 0-1 (0 means random 1..level.typeCount), the crack count in char 2, and the effect in char
     * 3 ('0' for none). A non-digit throws NumberFormatException.
     */
    public void loadLevel(LevelLoader loader, boolean quickRestart) {this.level = loader;boolean reset;
       // Each pass resets the goal counters from the loader's totals, so a rerolled layout starts
       // counting again.
       do {
           loader.starsToDrop=loader.starCount;
           loader.keysToDrop=loader.keys;
           loader.boatsToDrop=loader.boats;
           loader.killsToSpawn=loader.kills;
           loader.monstersLeft = 0;
           loader.chainsLeft = 0;
           loader.cracksLeft = 0;
           // In Fall levels at most one fall1 or fall2 is placed per pass.
           boolean specialInserted = false;
           for (int x = 0; x < cols; x++) {
                for (int y = 0; y < rows; y++) {
                    // level and loader are the same object here; only code 0 is random, so a
                    // rerolled pass keeps every fixed cell.
                    int type = Integer.parseInt(level.rows[x][y].substring(0,
                            2));

                    if (type == 0) {
                        type = MathUtils.random(1, level.typeCount);
                        if (level.goalType == LevelLoader.GoalType.Fall && specialInserted == false) {
                            // A key is placed when keys remain and either the 1-in-4 draw hits or
                            // y is 6 or 7, except in level 5, or always at x 0, y 2. Worked: level
                            // 5 with keysToDrop 1 gets its key only at x 0, y 2, unless a boat was
                            // placed earlier in the pass.
                            if (specialInserted == false && loader.keysToDrop > 0 && (
                                    ((MathUtils.random(1, 4) == 2 || y >= 6)
                                            && loader.levelId != 5) || (x == 0 && y == 2))) {
                                loader.keysToDrop--;
                                type = Square.codeOf(Square.SquareType.fall1);
                                specialInserted = true;
                            }
                            // Boats are tried only when no key was placed in this pass, with the
                            // same 1-in-4 draw or y of 6 or 7.
                            if (specialInserted == false && loader.boatsToDrop >
                                    0 && ((MathUtils.random(1, 4) == 2 || y >= 6)))
                            {
                                loader.boatsToDrop--;
                                type = Square.codeOf(Square.SquareType.fall2);
                                specialInserted = true;
                            }
                        }
                    }
                    // Every cell gets a new Square on each pass, so state from a rejected pass
                    // does not carry over.
                    tiles[y][x] = new Square(Square.typeOf(type));
                    tiles[y][x].setCracks(Integer.parseInt(level.rows[x][y].charAt(2) + ""));
                    // Crack level 5 is left out of cracksLeft.
                    if (tiles[y][x].crackLevel > 0 && tiles[y][x].crackLevel != 5)
                        loader.cracksLeft = loader.cracksLeft + tiles[y][x].crackLevel;
                    if (level.rows[x][y].charAt(3) != '0')
                        tiles[y][x].applyEffect(Integer.parseInt(level.rows
                                [x][y].charAt(3) + ""));
                    // Goal totals are summed only for the goal type that uses them, onto counters
                    // zeroed at the top of this pass.
                    if (level.goalType == LevelLoader.GoalType.Block && tiles[y][x].damage > 0)
                        loader.chainsLeft = loader.chainsLeft + tiles[y][x].damage;
                    if (level.goalType == LevelLoader.GoalType.Kill && tiles[y][x].isMonster())
                        loader.monstersLeft++;
                    if (level.goalType == LevelLoader.GoalType.KillBullet) {
                        if (Square.isBasic(tiles[y][x].getType())) {
                            if (MathUtils.random(1, 5) == 2)
                                tiles[y][x].booster = Square.Booster
                                        .Bullet;
                            if (level.levelId == 9 && x == 3 && y == 1)
                                tiles[y][x].booster = Square.Booster
                                        .Bullet;
                        }
                    }
                }
            }
            // A full load rerolls while the board already holds a match or findHint finds no move;
            // findHint returns empty only when no swap matches, so its random early return does
            // not affect this test. quickRestart keeps the first pass.
            if (quickRestart)
                reset = false;
            else reset = findMatches().isEmpty()==false || findHint().isEmpty()==true;
        }while(reset) ;
        if (level.goalType == LevelLoader.GoalType.KillCookie) {
           // Level 17 hides the cookie at tiles[3][7] itself and counts it against killsToSpawn;
           // dropCookies then skips that cell since it is already hidden.
           if(this.level.levelId==17) {
               loader.killsToSpawn--; tiles[3][7].hidden=true;
           }
            dropCookies();
        }

    }

    public boolean inBounds(int row, int col) {
        return row >= 0 && row < rows && col >= 0 && col < cols;
    }

    /**
     * Both cells must be playable and differ by one step in exactly one index. Worked: (2,3) and
     * (3,3) give 1 + 0 = 1, true; (2,3) and (3,4) give 2, false. Positions must be in range, as
     * the tiles are read before any check.
     */
    public boolean areAdjacent(Position p1, Position p2) {
        Square a = tiles[p1.row][p1.col];
        Square b = tiles[p2.row][p2.col];
        if (!a.isPlayable() || !b.isPlayable())
            return false;
        return (Math.abs(p1.row - p2.row) + Math.abs(p1.col - p2.col)) == 1;
    }

    // Drops tiles into empty cells (straight, past holes or diagonally), refills the top
    // and finally compresses each moved tile's path in 'fallPath'.
    public void applyGravity() {
        boolean moved = false;
        // settled is rebuilt once, before any move in this call, from the blocked flags.
        this.updateSettled();
        for (int x = 0; x < rows; x++) {
            // y runs from the second-to-last cell upward, so a tile that falls to y + 1 is not
            // seen again in this pass and moves at most one step; the recursive call at the end
            // repeats passes until nothing moves, adding one path entry per step.
            for (int y = cols - 2; y >= 0; y--) {
                if (tiles[x][y].isUsable()) {
                    if (tiles[x][y + 1].isType(Square.SquareType.sqEmpty)) {
                        tiles[x][y].swapWith(tiles[x][y + 1]);
                        // fallPath holds the start cell once, then every cell reached.
                        if (tiles[x][y + 1].fallPath.size() == 0)
                            tiles[x][y + 1].fallPath.add(new Position(x, y));
                        tiles[x][y + 1].fallPath.add(new Position(x, y + 1));
                        moved = true;
                    } else if (tiles[x][y + 1].isType(Square.SquareType.Hole)) {
                        // Skips over holes and lands in the first non-hole cell only if it is
                        // empty; any other cell stops the search. Worked: a tile at y 2 with holes
                        // at 3 and 4 and an empty cell at 5 jumps to 5, and its path gains (x, 2)
                        // then (x, 5).
                        for (int t = y + 2; t < cols; t++) {
                            if (tiles[x][t].isType(Square.SquareType.Hole))
                                continue;
                            if (tiles[x][t].isType(Square.SquareType.sqEmpty)) {
                                tiles[x][y].swapWith(tiles[x][t]);
                                if (tiles[x][t].fallPath.size() == 0)
                                    tiles[x][t].fallPath.add(new Position(x, y));
                                tiles[x][t].fallPath.add(new Position(x, t));
                                moved = true;
                                break;
                            }
                            break;
                        }
                    } else if (tiles[x][y + 1].blocked) {

                        // Under a blocked cell the tile slides down diagonally, trying lane x - 1
                        // first; lane x + 1 is used only if tiles[x + 1][y], the cell above that
                        // empty one, holds no usable tile that would fall into it.
                        if (x > 0 && tiles[x - 1][y + 1].isType(Square
                                .SquareType.sqEmpty)) {
                            tiles[x][y].swapWith(tiles[x - 1][y + 1]);

                            if (tiles[x - 1][y + 1].fallPath.size() == 0)
                                tiles[x - 1][y + 1].fallPath.add(new Position(x
                                        , y));
                            tiles[x - 1][y + 1].fallPath.add(new Position(x - 1,
                                    y + 1));
                            moved = true;
                            continue;
                        } else if (x < rows - 1 &&
                                tiles[x + 1][y + 1].isType(Square.SquareType
                                        .sqEmpty) && !tiles[x + 1][y].isUsable()) {
                            tiles[x][y].swapWith(tiles[x + 1][y + 1]);
                            if (tiles[x + 1][y + 1].fallPath.size() == 0)
                                tiles[x + 1][y + 1].fallPath.add(new Position(x,
                                        y));
                            tiles[x + 1][y + 1].fallPath.add(new Position(x + 1,
                                    y + 1));
                            moved = true;
                            continue;
                        }
                    }
                    else {
                            // When the cell below is an ordinary occupied one, a diagonal slide is
                            // allowed only into a lane settled at depth y, where no tile can
                            // arrive straight from above.
                            if (x > 0 && settled[x-1][y] && tiles[x - 1][y + 1].isType(Square.SquareType.sqEmpty)){
                                    tiles[x][y].swapWith(tiles[x - 1][y + 1]);
                                if (tiles[x - 1][y + 1].fallPath.size() == 0)
                                    tiles[x - 1][y + 1].fallPath.add(new Position(x
                                            , y));
                                tiles[x - 1][y + 1].fallPath.add(new Position(x - 1,
                                        y + 1));
                                moved = true;
                                continue;
                            }
                            else if (x < rows - 1 && settled[x+ 1][y] &&
                                    tiles[x + 1][y + 1].isType(Square.SquareType
                                            .sqEmpty) ) {
                                tiles[x][y].swapWith(tiles[x + 1][y + 1]);
                                if (tiles[x + 1][y + 1].fallPath.size() == 0)
                                    tiles[x + 1][y + 1].fallPath.add(new Position(x,
                                            y));
                                tiles[x + 1][y + 1].fallPath.add(new Position(x + 1,
                                        y + 1));
                                moved = true;
                                continue;
                            }
                    }
                }
            }
        }
        // empties counts the empty cells before refilling and is decremented per refill, so
        // empties <= 0 means the cell being filled is the last one counted, which forces a pending
        // special.
        int empties = 0;
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < cols; y++) {
                if (tiles[x][y].isType(Square.SquareType.sqEmpty)) empties++;
            }
        }

        // pool is the number of fall1 and fall2 on the board: those spawned (keys - keysToDrop)
        // minus those collected (keysCollected), plus the same for boats. Worked: keys 3, keysToDrop 1
        // and keysCollected 1 give 1; boats 2 and boatsToDrop 2 give 0; so pool is 1.
        int pool = level.keys - level.keysCollected - level.keysToDrop;
        pool = pool + level.boats - level.boatsCollected - level.boatsToDrop;

        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < cols; y++) {
                // Only the topmost non-hole cell of each lane is refilled per pass; the new tile
                // falls in later passes, and its path starts at (x, -1), above the board.
                if (tiles[x][y].isType(Square.SquareType.sqEmpty)) {
                    Square.SquareType type = Square.typeOf(MathUtils.random
                            (1, level.typeCount));
                    empties--;
                    // Kill goal: while kills remain, a monster is offered when random(1,
                    // initialMoves) equals y + 1 or fewer than 10 moves remain, then placed on a
                    // 1-in-4 draw or when this is the last empty cell.
                    if (level.goalType == LevelLoader.GoalType.Kill && level.killsToSpawn > 0
                            && (MathUtils.random(1, level.initialMoves) == y + 1 ||
                            level.moves < 10)) {
                        if (MathUtils.random(1, 4) == 2 || empties <= 0) {
                            type = Square.SquareType.monster1;
                            level.killsToSpawn--;
                        }
                    } else if (level.goalType == LevelLoader.GoalType.Star && level.cracksLeft == 0
                            && level.starsToDrop > 0 && (level.starsCollected +
                            level.starsToDrop == level.starCount) &&
                            (MathUtils.random(1, 4) == 2 || empties <= 0)) {
                        type = Square.SquareType.CookieStar;
                        level.starsToDrop--;
                    } else if (level.goalType == LevelLoader.GoalType.Fall && pool <= 1 && (
                            level.keysToDrop > 0 || level.boatsToDrop > 0) &&
                            (pool == 0 || MathUtils.random(1, level.initialMoves)
                                    == y + 1)) {
                        // Setting pool to 2 after a key keeps the boat branch from firing for the
                        // same cell and stops further Fall spawns in this call; pool is recomputed
                        // on the next call.
                        if (level.keysToDrop > 0 && (MathUtils.random(1, 4) ==
                                2 || empties <= 0)) {
                            level.keysToDrop--;
                            type = Square.SquareType.fall1;
                            pool = 2;
                        }

                        if (pool <= 1 && level.boatsToDrop > 0 && (
                                MathUtils.random(1, 4) == 2 || empties <= 0)) {
                            level.boatsToDrop--;
                            type = Square.SquareType.fall2;
                            pool = 2;
                        }

                    }
                    tiles[x][y].setType(type);
                    tiles[x][y].marked = true;

                    tiles[x][y].fallPath.clear();
                    tiles[x][y].fallPath.add(new Position(x, -1));
                    tiles[x][y].fallPath.add(new Position(x, y));
                    if (Square.isBasic(type)) {
                        if (level.goalType == LevelLoader.GoalType.KillBullet && MathUtils.random(1, 5) ==
                                2) {
                            tiles[x][y].booster = Square.Booster.Bullet;
                        } else if (MathUtils.random(1, 45) == x + y) {
                            boolean timed = level.time > 0;
                            Square.Booster boost = Square.Booster.randomFor
                                    (timed, true);
                            tiles[x][y].booster = boost;
                        }
                    }
                    moved = true;
                    break;
                } else if (!tiles[x][y].isType(Square.SquareType.Hole)) break;
            }
        }

        // Recursion repeats passes until one moves and refills nothing; only then are paths
        // compressed.
        if (moved) {
            applyGravity();
        } else {
            for (int x = 0; x < rows; x++) {
                for (int y = 0; y < cols; y++) {
                    // Keeps the first two entries, then merges each later entry into the last kept
                    // one when both share the first index, keeping the later col; a change of lane
                    // starts a new point. Worked: (2,-1),(2,0),(2,1),(2,2),(1,3) becomes
                    // (2,-1),(2,2),(1,3). The merge rewrites the col of a Position object that
                    // fallPath already holds.
                    if (tiles[x][y].fallPath.size() > 1) {
                        PositionList list = new PositionList();
                        list.add(tiles[x][y].fallPath.get(0));
                        list.add(tiles[x][y].fallPath.get(1));
                        for (int g = 2; g < tiles[x][y].fallPath.size(); g++) {
                            if (tiles[x][y].fallPath.get(g).row == list.get(list.size() - 1).row) {
                                list.get(list.size() - 1).col = tiles[x][y].fallPath.get(g).col;
                            } else {
                                list.add(tiles[x][y].fallPath.get(g));
                            }
                        }
                        tiles[x][y].fallPath = list;
                        // used marks every tile that moved or was refilled during this settle;
                        // resetTiles clears it.
                        tiles[x][y].used = true;

                    }
                }
            }
        }
    }
    // A special icon swapped with a matchable tile, or two upgraded tiles, match as a pair.
    public MatchList findMatchesAfterSwap(Position p1, Position p2) {
        // Two special icons also qualify, as icon_special is in matchableTypes. The pair result
        // holds only the two swapped cells; any other swap falls back to a full-board findMatches,
        // which can also report matches away from the swap.
        if ((tiles[p1.row][p1.col].isType(Square.SquareType.icon_special) && matchableTypes.contains
                (tiles[p2.row][p2.col].getType()))
                || (tiles[p2.row][p2.col].isType(Square.SquareType.icon_special) && matchableTypes.contains
                (tiles[p1.row][p1.col].getType()))
                || (tiles[p1.row][p1.col].level >= 2 && tiles[p2.row][p2.col].level >= 2)) {
            MatchList list = new MatchList();
            PositionList match = new PositionList();
            match.add(p1);
            match.add(p2);
            list.add(match);
            return list;
        }
        return findMatches();
    }


    public static boolean isMatchable(Square.SquareType type) {
        return matchableTypes.contains(type);
    }

    /**
     * For each member in order, collects same-type cells on both sides along the other axis and
     * stops at the first member with at least two. Worked: run (2,1),(2,2),(2,3) with matching
     * (1,2) and (3,2) gains those two, giving five cells. The group needs at least two entries, as
     * its direction comes from the first two.
     */
    private void extendLine(PositionList group) {
        PositionList extended = new PositionList();

        // Members sharing a row means the crossing search runs along the first index; otherwise it
        // runs along the second.
        if (group.get(0).row == group.get(1).row) {
            for (int c = 0; c < group.size(); c++) {
                Position p = group.get(c);
                for (int r = p.row - 1; r >= 0; r--) {
                    if (tiles[p.row][p.col].isType(tiles[r][p.col].getType()))
                        extended.add(new Position(r, p.col));
                    else break;
                }
                for (int r = p.row + 1; r < 8; r++) {
                    if (tiles[p.row][p.col].isType(tiles[r][p.col].getType()))
                        extended.add(new Position(r, p.col));
                    else break;
                }
                // With fewer than two neighbours the member makes no line of three, so the partial
                // list is dropped before the next member is tried.
                if (extended.size() < 2) {
                    extended.clear();
                } else {
                    break;
                }
            }
        } else {
            for (int c = 0; c < group.size(); c++) {
                Position p = group.get(c);
                for (int i = p.col - 1; i >= 0; i--) {
                    if (tiles[p.row][p.col].isType(tiles[p.row][i].getType()))
                        extended.add(new Position(p.row, i));
                    else break;
                }
                for (int i = p.col + 1; i < 8; i++) {
                    if (tiles[p.row][p.col].isType(tiles[p.row][i].getType()))
                        extended.add(new Position(p.row, i));
                    else break;
                }
                if (extended.size() < 2) {
                    extended.clear();
                } else {
                    break;
                }
            }
        }
        if (extended.size() >= 2) {
            group.markNotStraight(false);
            group.addAll(extended);
        }
    }
}
