/*
 * Draws a match-three board model as scene2d actors and drives every turn through a state machine
 * in act. Touches are captured on the group and turned into a pair of adjacent cells. The pair is
 * tested with model.simulateSwap and animated, then act walks the turn through Match, Effect, Fall
 * and PrepareWait until the board settles, with side paths for shuffling, auto moves and jumper
 * slides. cookieGrid and iceGrid hold the actor for each model tile and are swapped and cleared in
 * step with the model, so cellActor returns the actor for the tile at the same index. activateCell
 * is the common clearing path that specials, explosions and bolts call back into, and the counters
 * specialCount, pendingCount and pendingMoves hold the state machine until their animations end.
 * initBoard must run before playIntro or act, because it creates the layers and grids they use.
 */
package app.ui.widget;

import app.board.effects.AnimatedSprite;
import app.board.effects.BoltPair;
import app.board.effects.LightningWave;
import app.board.effects.RowReveal;
import app.board.effects.SpinBurst;
import app.board.effects.ThunderChain;
import app.board.effects.ZapTile;
import app.graphics.ActionEffects;
import app.graphics.GameSettings;
import app.graphics.TextureCache;
import app.level.Board;
import app.level.BoardListener;
import app.level.LevelLoader;
import app.level.MatchList;
import app.level.Position;
import app.level.PositionList;
import app.level.Square;
import app.manager.FontManager;
import app.manager.ScreenManager;
import app.manager.SoundManager;
import app.motion.OrbitMoveAction;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

/**
 * Position.row indexes the horizontal axis (0 to model.rows - 1) and Position.col the vertical
 * one, and cell (r, c) is drawn at x = r * 72, y = (model.cols - 1 - c) * 72. So col 0 is the top
 * row on screen; with cols = 9, col 8 sits at y = 0 and col 0 at y = 576. Every pixel formula in
 * this class follows that mapping.
 */
public class CookieBoard extends Group {

    /**
     * Only loads the shared disappear particle effect and sets the first state. The layers and
     * grids stay null until initBoard runs, so act must not be called before it.
     */
    public CookieBoard(Board model) {
        super();
        this.model = model;
        stateTimer = 0.0;
        idleTime = 0.0;
        disappearEffect = new ParticleEffect();
        disappearEffect.load(Gdx.files.internal("effects/dis.p"), TextureCache.playScreenAtlas);
        stateTimer = 0.0f;
        state = BoardState.Wait;
    }

    /**
     * Wiggles the first two cells of a hint, which are the pair to swap. It does this only in Wait
     * and when Gdx.input.isTouched() is false; otherwise it only resets the idle clock.
     */
    private void showHint() {
        if (!Gdx.input.isTouched() && state == BoardState.Wait) {
            // findHint yields the cells of a possible move; the code treats its first two entries
            // as the pair to swap.
            PositionList idx = model.findHint();
            if (!idx.isEmpty()) {
                currentMatch = idx;
                // Only the first two entries are wiggled (i <= 1). currentMatch is kept so that
                // clearMatchHighlight can later stop exactly these actions.
                for (int i = 0; i < currentMatch.size() && i <= 1; i++) {
                    Actor cell = cellActor(currentMatch.get(i).row, currentMatch.get(i).col, true);
                    if (cell instanceof CookieActor) {
                        cell.addAction(ActionEffects.wiggle(0.4f, 3));
                    }
                }
            }
        } else {
            idleTime = 0.0;
        }
    }

    /**
     * Called from act every 0.1 s while comboMultiplier is above 1. Each cookie jolts 3 px in one
     * of four directions and back within 0.1 s, so it ends where it started.
     */
    private void shakeCookies() {
        for (int x = 0; x < model.rows; x++) {
            for (int y = 0; y < model.cols; y++) {
                if (cookieGrid[x][y] != null) {
                    float moveX = 0.0f;
                    float moveY = -3.0f;
                    // Half the time the jolt is horizontal, split evenly left and right. Otherwise
                    // moveY keeps its -3 (down) when the inner randomBoolean is true and becomes
                    // +3 when it is false, so each of the four directions has a one-in-four
                    // chance.
                    if (MathUtils.randomBoolean()) {
                        if (MathUtils.randomBoolean())
                            moveX = -3.0f;
                        else
                            moveX = 3.0f;
                        moveY = 0.0f;
                    } else if (!MathUtils.randomBoolean()) {
                        moveY = 3.0f;
                    }
                    cookieGrid[x][y].addAction(Actions.sequence(Actions.moveBy(moveX, moveY, 0.05f), Actions.moveBy(-moveX, -moveY, 0.05f)));
                }
            }
        }
    }

    /**
     * Undoes a hint or guide wiggle on the first two cells of currentMatch. clearActions removes
     * every action on those actors, and rotation and colour are reset because a wiggle can be
     * stopped midway. Emptying currentMatch makes a second call a no-op, and the idle clock
     * restarts so the next hint waits a full seven seconds.
     */
    private void clearMatchHighlight() {
        idleTime = 0.0;
        for (int i = 0; i < currentMatch.size() && i <= 1; i++) {
            Actor cell = cellActor(currentMatch.get(i).row, currentMatch.get(i).col, true);
            if (cell instanceof CookieActor) {
                cell.clearActions();
                cell.setRotation(0.0f);
                cell.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        currentMatch.clear();
    }

    /**
     * Turns the model's fall result into animations. A tile flagged used has moved or spawned
     * during this fall, fallPath lists its path from start to end cell, and marked means a new
     * cookie must be created. pendingCount counts the tiles; each DelayDroppingDownRunnable takes
     * one off, and act stays in Fall until it reaches zero.
     */
    private void dropCells() {
        // tempGrid collects actors by destination while cookieGrid is still read by start cell.
        // Without it, a cookie landing where another still has to be read would overwrite that
        // actor before it is picked up.
        pendingCount = 0;
        for (int x = 0; x < model.rows; x++) {
            for (int y = model.cols - 1; y >= 0; y--) {
                tempGrid[x][y] = null;
            }
        }
        ParallelAction fadeInMove = null;
        // Despite the names, col walks the x index over model.rows and row walks the y index from
        // bottom (cols - 1) to top.
        for (int col = 0; col < model.rows; col++) {
            // spawned cookies of one column appear one after another
            int spawnIndex = 0;
            for (int row = model.cols - 1; row >= 0; row--) {
                Square tile = model.getTile(col, row);
                // Tiles that did not move are skipped entirely and keep their cookieGrid slot,
                // because the copy-back at the end only writes non-null tempGrid entries.
                if (tile.used) {
                    pendingCount++;
                    Position start = tile.fallPath.get(0);
                    Actor cell;
                    if (tile.marked) {
                        // A spawned cookie starts at its first path point. A start.col of -1 with
                        // cols = 9 would place it at 9 * 72 = 648, one row above the top.
                        cell = createCookie(col, row, start.row * 72.0F, (model.cols - 1 - start.col) * 72.0F);
                        cellLayer.addActor(cell);
                    } else {
                        cell = cellActor(start.row, start.col, true);
                        // The start slot is emptied now; the actor is written to its destination
                        // later from tempGrid.
                        cookieGrid[start.row][start.col] = null;
                    }
                    if (cell instanceof CookieActor) {
                        ParallelAction dropAction = Actions.sequence();
                        if (tile.marked) {
                            dropAction.addAction(Actions.alpha(0.0f));
                            dropAction.addAction(Actions.delay(spawnIndex * (0.1f)));
                            spawnIndex++;
                            // fadeInMove is assigned only for spawned cookies and read only
                            // when tile.marked is true, so its null start value is never read.
                            // The first path segment is appended to it, after its own first step.
                            fadeInMove = Actions.parallel(Actions.alpha(1.0f, 0.05f));
                        }
                        // Each path point after the first becomes a moveTo. Step i reads point i -
                        // 1 to pick its duration.
                        for (int i = 1; i < tile.fallPath.size(); i++) {
                            float timeToMove;
                            // Equal row means the cookie falls straight within its x index, and it
                            // takes 0.1 s per cell: from col 2 to col 5 lasts 0.3 s. Any other
                            // step is a sideways slide and always takes 0.1 s.
                            if (tile.fallPath.get(i).row == tile.fallPath.get(i - 1).row) {
                                timeToMove = (tile.fallPath.get(i).col - tile.fallPath.get(i - 1).col) * 0.1f;
                            } else {
                                timeToMove = 0.1f;
                            }
                            if (i == 1 && tile.marked) {
                                fadeInMove.addAction(
                                        Actions.moveTo(tile.fallPath.get(i).row * 72.0F, (model.cols - 1
                                                        - tile.fallPath.get(i).col) * 72.0F, timeToMove));
                                dropAction.addAction(fadeInMove);
                            } else {
                                dropAction.addAction(
                                        Actions.moveTo(tile.fallPath.get(i).row * 72.0F, (model.cols - 1
                                                        - tile.fallPath.get(i).col) * 72.0F, timeToMove));
                            }
                        }
                        // A 3 px rise and settle, 0.06 s in total, gives the landing a small
                        // bounce after the last path point.
                        dropAction.addAction(Actions.moveBy(0.0f, 3.0f, 0.03f, Interpolation.pow2Out));
                        dropAction.addAction(Actions.moveBy(0.0f, -3.0f, 0.03f, Interpolation.pow2In));
                        // The last path point is the landing cell. The cast holds because the
                        // enclosing check confirmed a CookieActor.
                        tempGrid[tile.fallPath.get(tile.fallPath.size() - 1).row][tile.fallPath.get(tile.fallPath.size() - 1).col] = (CookieActor) cell;
                        dropAction.addAction(Actions.run(new DelayDroppingDownRunnable()));
                        cell.addAction(dropAction);
                    }
                }
            }
        }
        // The copy-back runs after all columns are planned, so no start slot read in the loop
        // above was overwritten early.
        for (int col = 0; col < model.rows; col++)
            for (int row = model.cols - 1; row >= 0; row--) {
                if (tempGrid[col][row] != null) {
                    cookieGrid[col][row] = tempGrid[col][row];
                }
            }
    }

    /**
     * Fires every tile flagged fixed and reports whether any fired. The flag is
     * cleared before the call, so a flag set again during activation stays for the next pass.
     */
    private boolean resolvePending() {
        boolean collapsed;
        collapsed = false;
        for (int x = 0; x < model.rows; x++) {
            for (int y = 0; y < model.cols; y++) {
                Square t = model.getTile(x, y);
                if (t.fixed) {
                    t.fixed = false;
                    // withSpecial is true so the level stored on the tile fires its bolt or
                    // explosion now, after the fall that made it wait.
                    activateCell(x, y, false, true, 0);
                    collapsed = true;
                }
            }
        }
        return collapsed;
    }

    /**
     * model.dropCookies runs first. Then, for every x whose tile at y index model.cols - 1 (the
     * row drawn at y = 0) is flagged hidden, that cookie is redrawn from the new tile state. The
     * cast assumes a cookie actor exists in those cells.
     */
    private void refillTop() {
        model.dropCookies();
        for (int x = 0; x < model.rows; x++) {
            // Only the row at index model.cols - 1 is checked; other rows are left as they are.
            if (model.getTile(x, model.cols - 1).hidden) {
                CookieActor cell = (CookieActor) cellActor(x, model.cols - 1, true);
                cell.updateTile(model.getTile(x, model.cols - 1));
            }
        }
    }

    /**
     * Runs once from initBoard, before any layer is added, so every tile and border image sits
     * below the cookies. The first pass draws a 72 px checkerboard on playable cells. The second
     * pass walks a one-cell margin around the board and draws border pieces on each unplayable
     * cell from its eight neighbours.
     */
    private void buildBackground() {
        for (int r = 0; r < model.rows; r++) {
            for (int c = 0; c < model.cols; c++) {
                float tileX = 0.0f + r * 72.0F;
                float tileY = 0.0f + (model.cols - 1 - c) * 72.0F;
                if (isPlayable(r, c)) {
                    // Cells whose indices are both even or both odd, i.e. r + c even, get
                    // cell_white: (0,0) and (1,1) are white, (0,1) is black.
                    if (r % 2 == 0 && c % 2 == 0 || r % 2 == 1 && c % 2 == 1) {
                        Actor image = new ImageActor(TextureCache.playScreenAtlas.findRegion("cell_white"));
                        image.setPosition(tileX, tileY);
                        image.setSize(72.0f, 72.0f);
                        addActor(image);
                    } else {
                        Actor image = new ImageActor(TextureCache.playScreenAtlas.findRegion("cell_black"));
                        image.setPosition(tileX, tileY);
                        image.setSize(72.0f, 72.0f);
                        addActor(image);
                    }
                }
            }
        }
        // r runs from -1 to model.rows and c from -1 to model.cols, so cells just outside the
        // board also get border pieces. isPlayable returns false for them instead of reading the
        // model.
        for (int r = -1; r <= model.rows; r++) {
            for (int c = -1; c <= model.cols; c++) {

                float tileX = 0.0f + r * 72.0F;
                float tileY = 0.0f + (model.cols - 1 - c) * 72.0F;
                Actor image;
                if (!isPlayable(r, c)) {
                    // up is c - 1 because a smaller col index is higher on screen; down is c + 1.
                    boolean upLeft = isPlayable(r - 1, c - 1);
                    boolean up = isPlayable(r, c - 1);
                    boolean upRight = isPlayable(r + 1, c - 1);
                    boolean right = isPlayable(r + 1, c);
                    boolean downRight = isPlayable(r + 1, c + 1);
                    boolean down = isPlayable(r, c + 1);
                    boolean downLeft = isPlayable(r - 1, c + 1);
                    boolean left = isPlayable(r - 1, c);
                    // The four border_corner pieces go on an unplayable cell whose only playable
                    // neighbour in that quarter is the diagonal. In the integer offsets, 6 * 6 is
                    // 36, and for example tileX - 36 and tileY + 66 place border_corner3 across
                    // the upper-left corner.
                    if (!left && upLeft && !up) {
                        image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_corner3"));
                        image.setPosition((tileX - 6 * 6) , tileY + 72 - 6);
                        addActor(image);
                    }
                    if (!up && upRight && !right) {
                        image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_corner4"));
                        image.setPosition(tileX + 72 - 6, tileY + 72 - 6);
                        addActor(image);
                    }
                    if (!right && downRight && !down) {
                        image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_corner1"));
                        image.setPosition(tileX - 6 + 72, tileY - 36);
                        addActor(image);
                    }
                    if (!down && downLeft && !left) {
                        image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_corner2"));
                        image.setPosition(tileX - 6 * 6, tileY - 36);
                        addActor(image);
                    }
                    // With both left and up playable, an inner corner piece covers the upper-left
                    // quarter. Otherwise straight edge strips are drawn, each only where a
                    // diagonal and an orthogonal neighbour are both playable. 6 / 3 and 72 / 2 are
                    // integer divisions giving 2 and 36, so corner3 goes to (tileX - 2, tileY +
                    // 36).
                    if (left && up) {
                        image = new ImageActor(TextureCache.playScreenAtlas.findRegion("corner3"));
                        image.setPosition(tileX - 6 / 3, tileY + 72 / 2 + 0);
                        addActor(image);
                    } else {
                        if (upLeft && up) {
                            image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_bottom2"));
                            image.setPosition(tileX, tileY + 72 - 6);
                            addActor(image);
                        }
                        if (left && upLeft) {
                            image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_right2"));
                            image.setPosition(tileX - 6 / 3, tileY + 72 / 2);
                            addActor(image);
                        }
                    }
                    // The same corner-or-edges choice is repeated for the upper-right, lower-right
                    // and lower-left quarters, with matching offsets.
                    if (up && right) {
                        image = new ImageActor(TextureCache.playScreenAtlas.findRegion("corner4"));
                        image.setPosition(tileX + 72 / 2 + 0, tileY + 72 / 2 + 0);
                        addActor(image);
                    } else {
                        if (up && upRight) {
                            image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_bottom2"));
                            image.setPosition(tileX + 72 / 2, tileY + 72 - 6);
                            addActor(image);
                        }
                        if (upRight && right) {
                            image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_left2"));
                            image.setPosition(tileX + 72 - 6, tileY + 72 / 2);
                            addActor(image);
                        }
                    }
                    if (right && down) {
                        image = new ImageActor(TextureCache.playScreenAtlas.findRegion("corner1"));
                        image.setPosition(tileX + 72 / 2 + 0, tileY - 6 / 3);
                        addActor(image);
                    } else {
                        if (right && downRight) {
                            image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_left2"));
                            image.setPosition(tileX + 72 - 6, tileY);
                            addActor(image);
                        }
                        if (downRight && down) {
                            image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_top2"));
                            image.setPosition(tileX + 72 / 2, tileY - 6 / 3);
                            addActor(image);
                        }
                    }
                    if (down && left) {
                        image = new ImageActor(TextureCache.playScreenAtlas.findRegion("corner2"));
                        image.setPosition(tileX - 6 / 3, tileY - 6 / 3);
                        addActor(image);
                    } else {
                        if (down && downLeft) {
                            image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_top2"));
                            image.setPosition(tileX, tileY - 6 / 3);
                            addActor(image);
                        }
                        if (downLeft && left) {
                            image = new ImageActor(TextureCache.playScreenAtlas.findRegion("border_right2"));
                            image.setPosition(tileX - 6 / 3, tileY);
                            addActor(image);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the current tutorial step and then advances hintIndex, so each call shows the next
     * step. Once the steps run out, both tutorial flags are cleared.
     */
    private void showMission() {
        if (model.level.hasGuide)
            if (model.level.hintIndex < model.level.paths.size()) {
                PositionList idx = model.level.paths.get(model.level.hintIndex);
                currentMatch = new PositionList();
                if (idx.size() > 0)
                    currentMatch.addAll(idx.subList(0, idx.size()));
                // On level 1 the scripted pair is first tested with simulateSwap. If it would not
                // match on the current board, the step is skipped and the whole tutorial is
                // switched off, so no guide can point at a move that does nothing.
                if (model.level.levelId == 1 && currentMatch.size() == 2 && !model.level.reverseMode) {
                    MatchList m = model.simulateSwap(currentMatch.get(0), currentMatch.get(1));
                    if (m.size() == 0) {
                        model.level.hintIndex++;
                        model.level.reverseMode = false;
                        model.level.hasGuide = false;
                        return;
                    }
                }
                blurBox = new ImageActor(TextureCache.getAllAtlas().findRegion("blur"));
                blurBox.setSize(760.0f, 1150.0f);
                // blurBox is a child of cellLayer inside this board. Subtracting the board's and
                // its parent's offsets moves its corner back to the parent's parent origin, so the
                // 760 by 1150 overlay covers the space around the board and not just the grid.
                blurBox.setPosition(-(getX() + getParent().getX()), -(getY() + getParent().getY()));
                blurBox.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.alpha(1.0f, 0.2f)));
                cellLayer.addActor(blurBox);
                missionGroup = new Group();
                // helpPositions entries are used as pixel offsets, row as x and col as y, not as
                // cell indices.
                missionGroup.setPosition(model.level.helpPositions.get(model.level.hintIndex).row,
                        model.level.helpPositions.get(model.level.hintIndex).col);
                missionGroup.setColor(1.0f, 1.0f, 1.0f, 0.0f);
                missionGroup.addAction(Actions.sequence(Actions.alpha(1.0f, 0.2f)));

                cellLayer.addActor(missionGroup);
                // nearestRow ends as the smallest col index among the guide cells, i.e. the
                // topmost one on screen. model.cols is its start value because every valid col is
                // smaller.
                int nearestRow = model.cols;
                for (int i = 0; i < currentMatch.size(); i++) {
                    Actor cellBg = cellActor(currentMatch.get(i).row, currentMatch.get(i).col, false);
                    // Ice images of guide cells are raised above the blur, which was added to
                    // cellLayer just before, so they stay visible.
                    if (cellBg instanceof EffectImage && cellBg != null) {
                        cellBg.toFront();
                    }
                    Actor cell = cellActor(currentMatch.get(i).row, currentMatch.get(i).col, true);
                    if (cell instanceof CookieActor) {
                        Actor bg;

                        if ((currentMatch.get(i).row % 2 == 0 && currentMatch.get(i).col % 2 == 0)
                                || (currentMatch.get(i).row % 2 == 1 && currentMatch.get(i).col % 2 == 1)) {
                            bg = new ImageActor(TextureCache.playScreenAtlas.findRegion("cell_white"));
                        } else {
                            bg = new ImageActor(TextureCache.playScreenAtlas.findRegion("cell_black"));
                        }
                        // The copied cell background is a child of missionGroup, so the group's
                        // offset is subtracted to keep it under the real cell.
                        bg.setPosition(currentMatch.get(i).row * 72.0F - missionGroup.getX(),
                                (model.cols - 1 - currentMatch.get(i).col) * 72.0F - missionGroup.getY());
                        bg.setSize(72.0F, 72.0F);
                        missionGroup.addActor(bg);

                        // A repeat count of Integer.MAX_VALUE keeps the pair wiggling until
                        // clearMatchHighlight calls clearActions. In reverseMode the cells are
                        // lifted but do not wiggle.
                        if (i <= 1 && !model.level.reverseMode) {
                            cell.addAction(ActionEffects.wiggle(0.4f, Integer.MAX_VALUE));
                        }
                        cell.toFront();
                    }
                    if (currentMatch.get(i).col < nearestRow)
                        nearestRow = currentMatch.get(i).col;
                }
                // The arrow sits over the first guide cell, one row above the topmost one: with
                // cols = 9 and nearestRow = 3, y = (9 - 1 - 3 + 1) * 72 = 432, before the group
                // offset.
                float arrowPosX = currentMatch.get(0).row * 72.0F - missionGroup.getX();
                float arrowPosY = (model.cols - 1 - nearestRow + 1) * 72.0F - missionGroup.getY();
                Actor arrow = new ImageActor(TextureCache.playScreenAtlas.findRegion("instruction_arrow"));
                arrow.setPosition(arrowPosX, arrowPosY);
                arrow.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0.0f, 20.0f, 0.2f), Actions.moveBy(0.0f, -20.0f, 0.2f))));
                missionGroup.addActor(arrow);

                ImageActor bg = new ImageActor(TextureCache.getAllAtlas().findRegion("instruction_bg"));
                float bgPosX = 0.0f;

                // Keeps the instruction box between x = 0 and 640 in the parent's space. If its
                // right edge would pass 640 it is shifted left to end exactly there, and if its
                // left edge would be below 0 it starts 10 px in.
                if (missionGroup.getX() + bgPosX + bg.getWidth() + getX() > 640.0F) {
                    bgPosX = 640.0F - bg.getWidth() - missionGroup.getX() - getX();
                } else if (missionGroup.getX() + bgPosX + getX() < 0) {
                    bgPosX = -(missionGroup.getX() + getX()) + 10;
                }
                bg.setPosition(bgPosX, 220);
                missionGroup.addActor(bg);
                BitmapFont font = FontManager.getInstance().getFont("fntMission");
                // Only the first string of this step's text list is shown, scaled by level.scale
                // and fitted inside the box with 10 px margins.
                ArrayList<String> textMsg = model.level.helpTexts.get(model.level.hintIndex);
                FittingLabel txt = new FittingLabel(textMsg.get(0), font);
                txt.setFontScale(model.level.scale);
                txt.setSize(bg.getWidth() - 10 * 2, bg.getHeight() - 10 * 3);
                txt.setPosition(bg.getX() + 10, bg.getY() + 10 * 2);

                txt.setWrap(true);
                txt.setAlignment(Align.center);
                txt.fitText();

                missionGroup.addActor(txt);
                model.level.hintIndex++;
            } else {
                model.level.reverseMode = false;
                model.level.hasGuide = false;
            }
    }

    /**
     * True when any tile still has fixed set, i.e. a special that was stamped during resolveSwap
     * to fire again after the fall. act uses it to choose ExcuteAfterFall over looking for new
     * matches.
     */
    private boolean hasPendingCells() {
        boolean pending = false;
        for (int x = 0; x < model.rows; x++) {
            for (int y = 0; y < model.cols; y++) {
                Square t = model.getTile(x, y);
                if (t.fixed) {
                    pending = true;
                }
            }
        }

        return pending;
    }

    /**
     * Returns the first unlocked basic tile that is an icon_special or has level above 1,
     * scanning x then y. (-1, -1) means none, and callers test x >= 0.
     */
    private Position findSpecialCell() {
        for (int x = 0; x < model.rows; x++)
            for (int y = 0; y < model.cols; y++) {
                Square t = model.getTile(x, y);
                if (Square.isBasic(t.getType()) && !t.blocked) {
                    if (t.isType(Square.SquareType.icon_special) || t.level > 1)
                        return new Position(x, y);
                }
            }
        return new Position(-1, -1);
    }

    /**
     * Used on KillCookie levels once per turn. Each hidden tile (a jumper) moves one step towards
     * col 0, which is up on screen, jumping over Hole tiles. The model, cookieGrid and both actors
     * are swapped together.
     */
    private void slideCookies() {
        pendingMoves = 0;
        // The outer loop walks col upward. A jumper always moves to a smaller col that has already
        // been passed, so it is never moved twice in one call.
        for (int col = 0; col < model.cols; col++) {
            for (int row = 0; row < model.rows; row++) {

                if (model.getTile(row, col).hidden) {
                    // Hole tiles above are skipped, so the jumper lands on the first non-hole
                    // cell. When only holes remain, targetRow goes below zero.
                    int targetRow = col - 1;
                    while (targetRow >= 0 && model.getTile(row, targetRow).isType(Square.SquareType.Hole))
                        targetRow--;
                    if (targetRow < 0) {
                        // With targetRow = -1 the slide ends at y = model.cols * 72, one row above
                        // the top (648 when cols = 9). Nothing is swapped and pendingMoves is not
                        // raised for this jumper.
                        if (listener != null) {
                            ((CookieActor) cellActor(row, col, true)).slideTo(row * 72.0F, (model.cols - 1 - targetRow) * 72.0F, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // listener is set to null inside the callback, so when several
                                    // jumpers leave at once only the first finished slide reports
                                    // onGameFinished and sets state None.
                                    if (listener != null) {
                                        listener.onGameFinished();

                                        state = BoardState.None;
                                        listener = null;
                                    }
                                }
                            }));
                        }
                        continue;
                    }
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CookieJumperWinOrAppear);
                    // There are two slides per swap. Each callback takes one off, a cell with no
                    // actor takes its one off at once, and MoveMonsterCookie waits for zero.
                    pendingMoves += 2;
                    // The model swap comes first, but the actors are looked up before cookieGrid
                    // is swapped below, so cell is still the jumper's actor and target is the
                    // cookie it trades with.
                    model.swap(row, col, row, targetRow);
                    CookieActor cell = (CookieActor) cellActor(row, col, true);
                    CookieActor target = (CookieActor) cellActor(row, targetRow, true);

                    CookieActor temp = cookieGrid[row][col];
                    cookieGrid[row][col] = cookieGrid[row][targetRow];
                    cookieGrid[row][targetRow] = temp;

                    float targetX = row * 72.0F;
                    float targetY = (model.cols - 1 - targetRow) * 72.0F;

                    if (cell != null)
                        cell.slideTo(targetX, targetY, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                pendingMoves--;
                            }
                        }));
                    else
                        pendingMoves--;

                    // The cookie that was above moves down into the jumper's old place, keeping
                    // its x.
                    float sourceY = (model.cols - 1 - col) * 72.0F;

                    if (target != null)
                        target.slideTo(targetX, sourceY, Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        pendingMoves--;
                                    }
                                }));
                    else
                        pendingMoves--;
                }
            }
        }
    }

    /**
     * Called from PrepareWait at the end of each settled turn. score holds what showScore added
     * since the swap, and the banners are scaled by the level's typeCount. typeCount 4 gives 1280,
     * 1600 and 2080, typeCount 5 gives 1040, 1300 and 1690, and any other count gives 800, 1000
     * and 1300.
     */
    private void finishTurn() {
        LevelLoader level = model.level;
        float thresholdScale = 1.0F;
        if (level.typeCount == 4)
            thresholdScale = 1.6F;
        else if (level.typeCount == 5)
            thresholdScale = 1.3F;
        // Only the highest reached threshold shows a banner: a score of 1100 with scale 1 gives
        // showCongrats(1) only.
        if (score >= 1300.0F * thresholdScale) {
            showCongrats(2);
        } else if (score >= 1000.0F * thresholdScale) {
            showCongrats(1);
        } else if (score >= thresholdScale * 800.0F) {
            showCongrats(0);
        }
        // score, the cascade multiplier and the model's per-turn tile flags all start fresh for
        // the next turn.
        score = 0;
        multiplier = 1;
        model.resetTiles();
    }

    /**
     * For each x, only the lowest non-hole cell is looked at: the scan starts at y = cols - 1 and
     * stops at the first cell that is not a Hole, and never goes above y = 5. A falling item there
     * is handed to the listener and collected. A true result sends act back to Effect so the gap
     * is refilled.
     */
    private boolean fallCookies() {
        boolean moved;
        moved = false;
        for (int x = 0; x < model.rows; x++) {
            for (int y = model.cols - 1; y >= 5; y--) {
                if (model.getTile(x, y).isType(Square.SquareType.Hole)) {
                    continue;
                }
                // The break below ends the scan for this x whether or not the cell held a falling
                // item.
                if (model.getTile(x, y).isFalling()) {
                    if (listener != null) {
                        listener.onItemDropped(cookieGrid[x][y], model.getTile(x, y).getType());
                        model.collect(x, y);
                    }
                    moved = true;
                }
                // Reached for the first non-hole cell of the x; Hole cells continue past it
                // instead.
                break;
            }
        }
        return moved;
    }

    /**
     * Runs once per Match state, on the list act or the touch handler left in matches. A two-entry
     * list stands for swapping a special with another special and is handled by its own
     * combination rules. Runs of three or more clear their cells and may form a new special at one
     * of them.
     */
    private void resolveSwap() {
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Match);

        // Reset before clearMatch raises it for every special being formed; act leaves Effect only
        // once it is back to zero.
        specialCount = 0;

        int matchCount = matches.size();
        for (int matchIndex = 0; matchIndex < matchCount; matchIndex++) {
            PositionList idx = matches.get(matchIndex);
            int matchSize = idx.size();
            int swipePos = -1;
            int swipeIndex = -1;
            // Two-entry lists use the swap cells from and to directly rather than the list
            // contents.
            if (matchSize == 2) {

                Square.SquareType movedType;
                movedType = model.getTile(from.row, from.col).getType();
                Square.SquareType targetType;
                targetType = model.getTile(to.row, to.col).getType();
                // Neither cell is a colour bomb here, so the pair is two cookies with levels (2, 3
                // or 4) and the combination depends on their levels.
                if (movedType != Square.SquareType.icon_special && targetType != Square.SquareType.icon_special) {

                    int moveLevel = model.getTile(from.row, from.col).level;
                    int targetLevel = model.getTile(to.row, to.col).level;

                    Square.SquareType created;
                    // Two level-4 cookies: the moved one is cleared, an explosion starts at the
                    // target, and fixed makes the target explode once more after the fall.
                    if (moveLevel == 4 && targetLevel == 4) {
                        activateCell(from.row, from.col, false, false, 0);
                        explodeAt(to);
                        model.getTile(to.row, to.col).fixed = true;

                        Actor cell = cellActor(to.row, to.col, true);
                        if (cell != null)
                            ActionEffects.blink(cell, 0.25f);
                        breakBackplane(to.row, to.col);
                        triggerNeighbors(to.row, to.col);
                        continue;
                    }
                    created = model.getTile(to.row, to.col).getType();

                    // One level-4 cookie with another special sweeps a 2 by 2 block around the
                    // target. created keeps the type of the non-level-4 cookie for the chain
                    // effect.
                    if (moveLevel == 4 || targetLevel == 4) {
                        if (targetLevel == 4)
                            created = model.getTile(from.row, from.col).getType();
                        // Equal row means the swap was along the y index. For from (3,4) to (3,5):
                        // to.col > from.col gives swipeIndex -1 and swipePos 0, so the block
                        // covers x 3 to 4 and y 4 to 5. When to.row is the last x, swipePos stays
                        // -1 and the block shifts left to stay on the board.
                        if (to.row == from.row) {
                            if (to.col > from.col)
                                swipeIndex = -1;
                            else
                                swipeIndex = 0;
                            if (to.row != model.rows - 1)
                                swipePos = 0;
                        } else {
                            if (to.row > from.row)
                                swipePos = -1;
                            else
                                swipePos = 0;
                            if (to.col == model.cols - 1)
                                swipeIndex = -1;
                            else
                                swipeIndex = 0;
                        }
                        // Each of the four block cells slides half a cell (36 px) towards the
                        // block centre in 0.1 s, then is cleared without its own special. Only the
                        // block's top-left cell scores 400.
                        for (int i = 0; i <= 1; i++)
                            for (int j = 0; j <= 1; j++) {
                                final Actor cell = cellActor(to.row + swipePos + i, to.col + swipeIndex + j, true);
                                if (cell != null) {
                                    final int offsetX = swipePos;
                                    final int offsetY = swipeIndex;
                                    final int dx = i;
                                    final int dy = j;
                                    cell.addAction(Actions.sequence(Actions.moveBy(72.0F * (i == 0 ? 1 : -1) * 0.5f,
                                            72.0F * (j == 0 ? -1 : 1) * 0.5f, 0.1f,
                                            Interpolation.linear), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            int tileScore = 0;
                                            if (offsetX + dx == 0 && offsetY + dy == 0)
                                                tileScore = 400;
                                            activateCell(to.row + offsetX + dx, to.col + offsetY + dy, false,
                                                    false, tileScore);
                                        }

                                    })));
                                }
                            }
                        stripeEffect(new Position(to.row + swipePos, to.col + swipeIndex), created);
                        continue;
                    }
                    // Two striped cookies: both are cleared without their own effects, and a
                    // horizontal bolt with the moved type plus a vertical bolt with the target
                    // type cross at the target.
                    Square.SquareType fromType = model.getTile(from.row, from.col).getType();
                    activateCell(from.row, from.col, false, false, 0);
                    activateCell(to.row, to.col, false, false, 400);
                    thunderHorizontal(to, fromType);
                    thunderVertical(to, created);
                    continue;
                }
                // A colour bomb was swapped. activatePower gets the bomb first and its partner
                // second, whichever cell the bomb was in.
                if (movedType == Square.SquareType.icon_special)
                    activatePower(from, to);
                else
                    activatePower(to, from);
                continue;
            }
            Square.SquareType type = model.getTile(idx.get(0).row, idx.get(0).col).getType();
            // Picks where the new special forms: the first unlocked cell that is one of the
            // swapped pair, a falling tile, or any cell during a cascade (from.row == -1). Jumpers
            // are avoided. If no cell qualifies (e.g. a run made by a jumper slide) or all cells are
            // jumpers, swipeIndex = -1 and no special forms; the run is matched again as a cascade.
            if (matchSize >= 4) {
                for (int tt = 0; tt < matchSize; tt++) {
                    Position i = idx.get(tt);
                    Square tile = model.getTile(i.row, i.col);
                    if ((i.isSame(from) || i.isSame(to) || tile.used || from.row == -1) && !tile.blocked) {
                        swipeIndex = tt;
                        break;
                    }
                }
                if (swipeIndex >= 0 && model.getTile(idx.get(swipeIndex).row, idx.get(swipeIndex).col).hidden)
                    for (int tt = 0; tt < matchSize; tt++) {
                        if (!model.getTile(idx.get(tt).row, idx.get(tt).col).hidden) {
                            swipeIndex = tt;
                            break;
                        }
                    }
                if (swipeIndex >= 0 && model.getTile(idx.get(swipeIndex).row, idx.get(swipeIndex).col).hidden) {
                    swipeIndex = -1;
                }
            }
            // Only the cell at swipeIndex becomes a special; when swipeIndex stayed -1, no cell is
            // changed in this loop for runs of four or more.
            for (int i = 0; i < matchSize; i++) {
                Position j = idx.get(i);
                Square t = model.getTile(j.row, j.col);
                if (i == swipeIndex) {
                    int moveLevel = t.level;
                    int score;
                    // Five or more in a straight line make a colour bomb worth 200 times both
                    // multipliers; five or more in another shape make level 4 worth 150. Four make
                    // level 2 for a swap with equal col, otherwise level 3 (cascades always get
                    // 3), worth 100. With multiplier 2 and comboMultiplier 2, a four-match scores
                    // 400.
                    if (matchSize >= 5) {
                        if (idx.isStraight()) {
                            t.setType(Square.SquareType.icon_special);
                            clearMatch(idx, i);
                            score = multiplier * 200 * comboMultiplier;
                        } else {
                            t.level = 4;
                            clearMatch(idx, i);
                            score = multiplier * 150 * comboMultiplier;
                        }
                    } else {
                        // from.col != -1 excludes cascades, where from and to are both (-1, -1)
                        // and would otherwise compare equal.
                        if (from.col == to.col && from.col != -1) {
                            t.level = 2;
                            clearMatch(idx, i);
                        } else {
                            t.level = 3;
                            clearMatch(idx, i);
                        }
                        score = multiplier * 100 * comboMultiplier;
                    }
                    // Ice or chain on the forming cell loses one layer instead of the cell being
                    // cleared. Only an unblocked cell cracks its backplane and hits its
                    // neighbours.
                    if (t.layers > 0) {
                        breakIce(j.row, j.col);
                    } else if (t.damage > 0) {
                        breakLock(j.row, j.col);
                    } else if (!t.blocked) {
                        breakBackplane(j.row, j.col);
                        triggerNeighbors(j.row, j.col);
                    }
                    showScore(score, idx.get(swipeIndex).row, idx.get(swipeIndex).col, type);
                    // moveLevel was read before the level was overwritten, so a cookie that was
                    // already a special fires its old effect now. fixed makes it fire once more
                    // after the fall through resolvePending.
                    if (moveLevel > 1) {
                        if (moveLevel == 2)
                            thunderHorizontal(j, type);
                        else if (moveLevel == 3)
                            thunderVertical(j, type);
                        else if (moveLevel == 4)
                            explodeAt(j);
                        t.fixed = true;
                    }
                } else if (matchSize <= 3) {
                    int scoreBoost = 0;
                    if (i == 1)
                        scoreBoost = 50;
                    activateCell(j.row, j.col, false, true, scoreBoost);

                }
            }
        }
    }

    /**
     * Spends one auto move: a pointer flies to model.pickSpawnPosition and sets that tile's
     * level. The target must have a cookie actor, because its position is read straight
     * away.
     */
    private void showPointer() {
        final Position target = model.pickSpawnPosition();
        final Actor cell = cellActor(target.row, target.col, true);

        final AnimatedSprite pointer = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("pointer"), 0.1f);

        if (listener != null)
            listener.onPointerAdded(pointer);

        // distanceX runs from the pointer's centre to the cell's centre and distanceY from the
        // cell's bottom up to the pointer's top. Their ratio over the straight distance is the
        // sine of the tilt that aims the pointer's tip at the cell.
        float distanceX = cell.getX() + 72 / 2.0F - (pointer.getX() + pointer.getWidth() / 2.0F);
        float distanceY = pointer.getY() + pointer.getHeight() - cell.getY();

        float distance = (float) Math.sqrt((distanceX * distanceX + distanceY * distanceY));
        float rot = distanceX / distance;

        pointer.setRotation((float) Math.toDegrees(Math.asin(rot)));
        pointer.setOrigin(pointer.getWidth() / 2.0F, pointer.getHeight());

        pointer.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        pointer.setScale(0.3F);
        // The horizontal move is shortened by the pointer's height so its tip, not its base,
        // reaches the cell. The vertical move is cell.getY() - pointer.getY(), because dividing
        // and multiplying by distance cancel.
        distanceX = rot * (distance - pointer.getHeight());
        distanceY = (cell.getY() - pointer.getY()) / distance * distance;
        // The pointer grows from 0.3 to full scale while fading in, then flies at 0.05 s per 72
        // px: a 360 px flight takes 0.25 s.
        pointer.addAction(Actions.sequence(
                Actions.parallel(Actions.alpha(1.0F, 0.15F), Actions.scaleTo(1.0F, 1.0F, 0.15F)),
                Actions.moveBy(distanceX, distanceY, distance / 72F * 0.05F), Actions.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pointer.remove();
                        showScore(200, target.row, target.col, model.getTile(target.row, target.col).getType());

                        // MathUtils.random with int bounds includes both ends, so the cell becomes
                        // level 2, 3 or 4 at random.
                        model.getTile(target.row, target.col).level = MathUtils.random(2, 4);
                        CookieActor cookie = (CookieActor) cell;
                        cookie.updateTile(model.getTile(target.row, target.col));
                        cookie.addAction(Actions.sequence(Actions.scaleBy(0.25F, 0.25F, 0.1F, Interpolation.pow2), Actions.delay(0.1F),
                                Actions.scaleBy(-0.25F, -0.25F, 0.05F, Interpolation.pow2)));

                        final RegionImage img = new RegionImage(TextureCache.playScreenAtlas.findRegion("pointer_circle"), 40, 40);

                        img.setPosition(cookie.getX() + (72 - img.getWidth()) / 2.0F, cookie.getY() + (72 - img.getHeight()) / 2.0F);
                        // Index 0 puts the ring behind every cookie in cellLayer, so the expanding
                        // circle does not cover them.
                        cellLayer.addActorAt(0, img);

                        img.addAction(Actions.sequence(Actions.parallel(Actions.scaleBy(10.0F, 10.0F, 0.5F), Actions.alpha(0.2F, 0.5F)),
                                Actions.run(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        img.remove();
                                    }
                                })));
                    }
                })));
        effectLayer.addActor(pointer);
    }

    /**
     * Called from RefreshBoard when no move is left. Movable cells are basic, unblocked and not
     * hidden. Their cookies gather at the board centre and jitter while the tiles are reshuffled,
     * then fly to their new homes. Returns false after 40 failed passes, which sends act to
     * RefreshFail.
     */
    private boolean shuffleBoard() {
        float ox = (model.rows - 1) / 2.0F * 72.0F;
        float oy = (model.cols - 1) / 2.0F * 72.0F;
        // Each cell is stored as one int, cols * x + y, and decoded with / and %: with cols = 9,
        // cell (2,5) is 23, and 23 / 9 = 2, 23 % 9 = 5.
        ArrayList<Integer> used = new ArrayList<Integer>();

        for (int x = 0; x < model.rows; x++) {
            for (int y = 0; y < model.cols; y++) {
                Square t = model.getTile(x, y);
                if (Square.isBasic(t.getType()) && !t.blocked && !t.hidden) {
                    used.add(model.cols * x + y);
                    Actor cell = cellActor(x, y, true);
                    if (cell != null) {
                        float d = Math.abs((model.rows - 1) / 2.0F - x);
                        float dy = Math.abs((model.cols - 1) / 2.0F - y);
                        if (dy > d) {
                            d = dy;
                        }

                        // Each cookie gets its own offset of up to 36 px, swings between plus and
                        // minus that offset four times, and ends back at the centre.
                        float mx = MathUtils.random(0.0f, 36.0F);
                        float my = MathUtils.random(0.0f, 36.0F);
                        cell.addAction(
                                Actions.sequence(Actions.moveTo(ox, oy, 0.3f),

                                        Actions.moveBy(-mx, -my, 0.05f), Actions.repeat(4,
                                                Actions.sequence(Actions.moveBy(mx * 2, my * 2, 0.1f),
                                                        Actions.moveBy(mx * -2, -2 * my, 0.1f))),
                                        Actions.moveBy(mx, my, 0.05f)));
                    }
                }
            }
        }
        int retry = 0;
        do {
            int size = used.size();

            // Each pass swaps every listed cell with a random listed cell, in the model and in
            // cookieGrid together. Passes build on each other's results rather than starting from
            // the original layout.
            for (int i = 0; i < size; i++) {
                int a = MathUtils.random(0, size - 1);
                if (i != a) {
                    int x = used.get(i) / model.cols;
                    int y = used.get(i) % model.cols;
                    int x2 = used.get(a) / model.cols;
                    int y2 = used.get(a) % model.cols;
                    model.getTile(x, y).swapWith(model.getTile(x2, y2));
                    CookieActor temp = cookieGrid[x][y];
                    cookieGrid[x][y] = cookieGrid[x2][y2];
                    cookieGrid[x2][y2] = temp;
                }
            }
            // The loop repeats until the board has no ready match and still has a hint, and gives
            // up on the 40th pass.
            retry++;
            if (retry == 40)
                return false;
        } while (!(model.findMatches().isEmpty() && !model.findHint().isEmpty()));
        // Homes are the cells' final positions after the accepted shuffle. All basic unblocked
        // cells are visited, including ones that were not shuffled.
        for (int x = 0; x < model.rows; x++)
            for (int y = 0; y < model.cols; y++) {
                Square t = model.getTile(x, y);
                if (Square.isBasic(t.getType()) && !t.blocked) {
                    Actor cell = cellActor(x, y, true);
                    if (cell != null) {
                        float tx = x * 72.0F;
                        float ty = (model.cols - 1 - y) * 72.0F;
                        CookieActor c = (CookieActor) cell;
                        // append to the running shuffle animation so the cookie moves home after it
                        if (c.getActions().size > 0 && c.getActions().get(c.getActions().size - 1) instanceof SequenceAction) {
                            ((SequenceAction) c.getActions().get(c.getActions().size - 1)).addAction(Actions.moveTo(tx, ty, 0.3f, Interpolation.linear));
                        } else {
                            c.addAction(Actions.moveTo(tx, ty, 0.3F, Interpolation.linear));
                        }
                    }
                }
            }
        return true;
    }

    public void playIntro() {
        // Math.round(2.8294213) is 3, so rotation is -3 * 6 * 60 = -1080 degrees, whole turns that
        // leave each cookie upright when the 1.5 s slide from 640 px to the left ends.
        float rotation = -Math.round(2.8294213) * 6 * 60;
        for (int x = 0; x < model.rows; x++)
            for (int y = 0; y < model.cols; y++) {
                Actor cell = cellActor(x, y, true);
                if (cell != null) {
                    cell.setPosition(cell.getX() - 640.0F, cell.getY());
                    cell
                            .addAction(Actions.parallel(Actions.rotateBy(rotation, 1.5F),
                                    Actions.moveBy(640.0F, 0.0F, 1.5F, Interpolation.linear)));
                }
            }
        // Init waits the same 1.5 s as the intro animation before switching to Wait and showing
        // the first tutorial step.
        stateTimer = 0.0;
        state = BoardState.Init;
    }

    /**
     * initialized makes the target-complete banner show at most once per board, however often this
     * is called.
     */
    public void showTargetComplete() {
        if (!initialized) {
            showCongrats(3);
            initialized = true;
        }
    }

    /**
     * paused makes PrepareWait go to AutoMove instead of Wait, and stops a failed swap's callback
     * from returning to Wait. Only Wait and MatchFail switch at once; a turn still running reaches
     * AutoMove through PrepareWait when it settles.
     */
    public void prepareAutoMove() {
        autoMode = false;
        autoMoveCount = 0;
        paused = true;
        if (state == BoardState.Wait || state == BoardState.MatchFail) {
            stateTimer = 0.0;
            state = BoardState.AutoMove;
        }
    }

    /**
     * Must be called once before playIntro or act. The background goes in first; the layers are
     * then stacked so later ones draw on top: cells, chain breaks, effects, text, animations.
     */
    public void initBoard() {
        buildBackground();

        cellLayer = new Group();
        addActor(cellLayer);
        chainLayer = new Group();
        addActor(chainLayer);
        effectLayer = new Group();
        addActor(effectLayer);
        textLayer = new Group();
        addActor(textLayer);
        animLayer = new Group();
        addActor(animLayer);
        this.iceGrid = new EffectImage[model.rows][model.cols];
        this.cookieGrid = new CookieActor[model.rows][model.cols];
        this.tempGrid = new CookieActor[model.rows][model.cols];

        // all cells of the big monster share the actor of its first cell
        CookieActor firstMonster = null;
        // Hole tiles get no actors, so their cookieGrid and iceGrid slots stay null.
        for (int x = 0; x < model.rows; x++)
            for (int y = 0; y < model.cols; y++) {
                float tx = 0.0F + x * 72.0F;
                float ty = 0.0F + (model.cols - 1 - y) * 72.0F;
                if (!model.getTile(x, y).isType(Square.SquareType.Hole)) {
                    if (model.getTile(x, y).crackLevel > 0) {
                        EffectImage ice = new EffectImage(TextureCache.getMainIconAtlas().findRegion("icon_ice" + model.getTile(x, y).crackLevel));

                        ice.setPosition(tx, ty);
                        ice.setSize(72.0f, 72.0f);
                        cellLayer.addActorAt(0, ice);
                        iceGrid[x][y] = ice;

                        // crackLevel 5 backplanes get an extra effect and are never worn down by
                        // breakBackplane.
                        if (model.getTile(x, y).crackLevel == 5) {
                            ice.addEffect();
                        }
                    }
                    if (!model.getTile(x, y).isType(Square.SquareType.sqEmpty)) {
                        CookieActor cookie = createCookie(x, y, tx, ty);
                        // Only the first monster3 actor is added to the stage; the other monster3
                        // slots point at it. That is why removeMonsters fades just one actor.
                        if (model.getTile(x, y).isType(Square.SquareType.monster3)) {

                            if (firstMonster == null) {
                                cookieGrid[x][y] = cookie;
                                cellLayer.addActor(cookie);
                                firstMonster = cookie;
                            } else {
                                cookieGrid[x][y] = firstMonster;
                            }

                        } else {
                            cookieGrid[x][y] = cookie;
                            cellLayer.addActor(cookie);
                        }
                    }
                }
            }
        setTouchable(Touchable.enabled);
        // A capture listener sees touches before any child actor can handle them, so taps on
        // cookies always reach the board.
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // from is kept between touchDown and touchDragged. Returning false for a touch off
                // the board means no drag events follow for that touch.
                from = cellAt(x, y);

                if (!model.inBounds(from.row, from.col))
                    return false;
                Square.SquareType touchedType = model.getTile(from.row, from.col).getType();

                if (touchedType == Square.SquareType.monster1 || touchedType == Square.SquareType.monster2
                        || touchedType == Square.SquareType.monster3) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.BadMonsterWinOrAppear);
                }
                // In reverseMode any touch dismisses the guide overlay and ends the tutorial. On
                // level 14 the guide cells' ice is sent back under the cookies.
                if (model.level.hasGuide)
                    if (model.level.reverseMode) {
                        if (blurBox != null)
                            blurBox.remove();
                        blurBox = null;
                        if (missionGroup != null)
                            missionGroup.remove();
                        missionGroup = null;
                        model.level.reverseMode = false;
                        model.level.hasGuide = false;
                        if (model.level.levelId == 14)
                            for (int i = 0; i < currentMatch.size(); i++) {
                                Actor cellBg = cellActor(currentMatch.get(i).row, currentMatch.get(i).col, false);
                                if (cellBg instanceof EffectImage && cellBg != null) {
                                    cellBg.toBack();
                                }
                            }
                    }
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Drags only count in Wait; while a turn animates, later drag events are dropped.
                if (state != BoardState.Wait)
                    return;
                if (!model.inBounds(from.row, from.col))
                    return;
                if (!model.level.hasGuide)
                    clearMatchHighlight();
                to = cellAt(x, y);
                // A drag along one axis is clamped to the neighbouring cell: from (3,4) dragged to
                // (3,7) gives to = (3,5). A diagonal drag keeps its raw cell, and areAdjacent then
                // rejects it.
                if (from.row == to.row) {
                    if (from.col > to.col)
                        to.col = from.col - 1;
                    else if (from.col < to.col)
                        to.col = from.col + 1;
                } else if (from.col == to.col)
                    if (from.row > to.row) {
                        to.row = from.row - 1;
                    } else if (from.row < to.row) {
                        to.row = from.row + 1;
                    }
                // to is checked after clamping, so a drag past the board edge from an edge cell
                // does nothing.
                if (!model.inBounds(to.row, to.col))
                    return;
                if (!from.isSame(to)) {
                    final Actor cell = cellActor(to.row, to.col, true);
                    stateTimer = 0.0f;
                    if (model.areAdjacent(from, to)) {
                        matches = model.simulateSwap(from, to);
                        if (!matches.isEmpty()) {
                            // While a guide is shown, only the scripted pair is accepted, in
                            // either order; any other matching swap is ignored.
                            if (model.level.hasGuide && !model.level.reverseMode) {
                                if ((!currentMatch.get(0).isSame(from)
                                        || !currentMatch.get(1).isSame(to))
                                        && (!currentMatch.get(1).isSame(from)
                                        || !currentMatch.get(0).isSame(to))) {
                                    return;
                                }
                                blurBox.remove();
                                blurBox = null;
                                missionGroup.remove();
                                missionGroup = null;
                                if (model.level.levelId == 27 || model.level.levelId == 9) {
                                    for (int i = 0; i < currentMatch.size(); i++) {
                                        Actor cellBg = cellActor(currentMatch.get(i).row, currentMatch.get(i).col, false);
                                        if (cellBg instanceof EffectImage && cellBg != null) {
                                            cellBg.toBack();
                                        }
                                    }
                                }
                                clearMatchHighlight();
                            }
                            // score restarts with each player swap so finishTurn judges this turn
                            // alone.
                            score = 0;
                            state = BoardState.Swap;
                            if (listener != null)
                                listener.onMoveUsed(true);
                            // The model swaps first, but cookieGrid is swapped only after the
                            // actor animation is set up. So cellActor(from) is still the dragged
                            // cookie and cell is the cookie at to.
                            model.swap(from.row, from.col, to.row, to.col);

                            ((CookieActor) cellActor(from.row, from.col, true)).swapWith((CookieActor) cell,
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            matchStarted = false;
                                            stateTimer = 0.0f;
                                            state = BoardState.Match;
                                        }
                                    }));
                            CookieActor tmp = cookieGrid[from.row][from.col];
                            cookieGrid[from.row][from.col] = cookieGrid[to.row][to.col];
                            cookieGrid[to.row][to.col] = tmp;
                        } else if (!model.level.hasGuide) {
                            SoundManager.getInstance().playSound(SoundManager.SoundEffect.WrongSwap);

                            state = BoardState.MatchFail;

                            ((CookieActor) cellActor(from.row, from.col, true)).swapWithEffect((CookieActor) cell,
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When paused was set meanwhile, state stays MatchFail
                                            // so prepareAutoMove can take over.
                                            if (!paused) {
                                                stateTimer = 0.0F;
                                                state = BoardState.Wait;
                                            }
                                        }
                                    }));
                        }
                    }
                }
            }
        });
    }

    public boolean isWaiting() {
        return (state == BoardState.Wait);
    }

    /**
     * Every monster3 tile is collected and its slot cleared, but the shared actor is faded out
     * only once.
     */
    public void removeMonsters() {
        boolean foundAndInited = false;
        for (int x = 0; x < model.rows; x++) {
            for (int y = 0; y < model.cols; y++) {
                if (model.getTile(x, y).isType(Square.SquareType.monster3)) {
                    Actor cell;
                    model.collect(x, y);
                    if ((cell = cellActor(x, y, true)) != null) {
                        if (!foundAndInited) {
                            ((CookieActor) cell).fadeOutAndRemove();
                            foundAndInited = true;
                        }
                    }
                    cookieGrid[x][y] = null;
                }
            }
        }
    }

    /**
     * damage is the tile's chain count, and one chain is removed per call. The break animation is
     * skipped only for the last chain on a Block-goal level. The tile unlocks when no chain is
     * left.
     */
    private void breakLock(int x, int y) {
        Square t = model.getTile(x, y);
        int chains = t.damage;
        if (chains > 0) {
            if (chains != 1 || model.level.goalType != LevelLoader.GoalType.Block) {
                Actor breakEffect = new SpinBurst(TextureCache.playScreenAtlas.findRegions("chain" + t.damage));
                breakEffect.setPosition(x * 72.0F, (model.cols - 1 - y) * 72.0F);
                chainLayer.addActor(breakEffect);
            }
            t.damage--;
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.LockBreaker);

            Actor cell = cellActor(x, y, true);
            if (cell instanceof CookieActor) {
                // An actor found in effectLayer is moved back to cellLayer before the chain is
                // redrawn.
                if (cell.getParent() == effectLayer)
                    cellLayer.addActor(cell);
                if (listener != null)
                    listener.onLockBroken((CookieActor) cell);
                ((CookieActor) cell).updateChain(t);
            }
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.Break);
            if (t.damage == 0) {
                t.blocked = false;
            }
        }
    }

    /**
     * selected limits an ice tile to one hit until the flag is cleared. The tile unlocks only
     * once ice and chain are both zero.
     */
    private void breakIce(int x, int y) {
        Square t = model.getTile(x, y);
        Actor cell = cellActor(x, y, true);
        // The actor is moved back to cellLayer whenever ice remains, even when selected blocks the
        // hit below.
        if (t.layers > 0 &&
                cell != null && cell.getParent() == effectLayer) {
            cellLayer.addActor(cell);
        }
        if (t.layers > 0 && !t.selected) {
            t.selected = true;

            Actor fx = new SpinBurst(TextureCache.playScreenAtlas.findRegions("ice" + t.layers));
            fx.setPosition(x * 72.0F, (model.cols - 1 - y) * 72.0F);

            chainLayer.addActor(fx);
            t.layers--;
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.IceBreaker);
            Actor c = cellActor(x, y, true);
            if (c instanceof CookieActor) {
                CookieActor ca = (CookieActor) c;
                ca.updateIce(t);
            }

            SoundManager.getInstance().playSound(SoundManager.SoundEffect.Break);
            if (t.layers == 0 && t.damage == 0) {
                t.blocked = false;
            }
        }
    }

    /**
     * Takes one chocolate layer off, at most once per selected flag. The last layer plays a
     * different animation and scores 30 times both multipliers. Removing it destroys the cookie
     * and collects the tile.
     */
    private void breakChocolate(int x, int y) {
        Square t = model.getTile(x, y);

        int ch = t.lockCount;
        if (ch > 0 && !t.selected) {
            Actor fx;
            // A layer that is not the last gets a spinning break effect in chainLayer; the last
            // one plays a one-shot sprite in effectLayer, centred horizontally and bottom-aligned
            // to the cell.
            if (ch > 1) {
                fx = new SpinBurst(TextureCache.playScreenAtlas.findRegions(t.label()));
                fx.setPosition(x * 72.0F, (model.cols - 1 - y) * 72.0F);
                chainLayer.addActor(fx);
            } else {
                fx = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites(t.label()), 0.082F, 1);
                fx.setPosition(x * 72.0F - (fx.getWidth() - 72.0F) / 2.0F,
                        (model.cols - 1 - y) * 72.0F + 72.0F - fx.getHeight());
                effectLayer.addActor(fx);
            }

            int score = multiplier * 30 * comboMultiplier;
            showScore(score, x, y, Square.SquareType.icon_special);

            t.selected = true;
            t.lockCount--;
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.ChocolateBreaker);
            Actor c = cellActor(x, y, true);
            if (c instanceof CookieActor) {
                CookieActor ca = (CookieActor) c;
                if (t.lockCount == 0) {
                    t.blocked = false;
                    ca.fadeOutAndRemove();
                    cookieGrid[x][y] = null;
                    model.collect(x, y);
                } else {
                    ca.updateTile(t);
                }
            }
        }
    }

    /**
     * The four orthogonal neighbours of a cleared cell lose a layer of ice or chocolate when
     * blocked and not yet hit this turn. On KillBoss levels all eight neighbours are also checked
     * for the monster, and damaged stops the search after the first one found.
     */
    private void triggerNeighbors(int x, int y) {
        boolean damaged = false;
        for (int nx = x - 1; nx <= x + 1; nx++) {
            for (int ny = y - 1; ny <= y + 1; ny++) {

                if (nx >= 0 && nx < model.rows && ny >= 0 && ny < model.cols && (nx != x || ny != y))
                {
                    if (Math.abs(nx - x) + Math.abs(ny - y) == 1 && model.isBlocked(nx, ny)
                            && !model.getTile(nx, ny).selected) {
                        if (model.getTile(nx, ny).layers > 0) {
                            // A neighbour that is itself part of the current matches is left
                            // alone, since clearing the match hits it directly.
                            if (!matches.containsPosition(new Position(nx, ny)))
                                breakIce(nx, ny);
                        } else {
                            breakChocolate(nx, ny);
                        }
                    }
                    if (model.level.goalType == LevelLoader.GoalType.KillBoss && !damaged)
                        damaged = handleMonsterMove(nx, ny, x, y);
                }
            }
        }
    }

    /**
     * Inverse of the drawing formula: with cols = 9, the point (150, 100) gives x index 2 and y
     * index 9 - 1 - 1 = 7. Results outside the board are possible and callers check them with
     * inBounds.
     */
    public Position cellAt(float x, float y) {
        return new Position((int) (x / 72.0F), model.cols - 1 - (int) (y / 72.0F));
    }

    private boolean breakBackplane(int x, int y) {

        Square t = model.getTile(x, y);
        boolean popped = false;
        // Level 5 backplanes never crack; other levels drop by one per hit, and the image is
        // removed at 0 or switched to the next lower icon_ice level.
        if (t.crackLevel > 0 && t.crackLevel != 5) {
            t.crackLevel--;
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.GetBackplane);
            Actor actor = cellActor(x, y, false);
            if (actor instanceof EffectImage) {
                EffectImage ice = (EffectImage) actor;
                if (listener != null)
                    listener.onBackplaneBroken(ice);
                if (t.crackLevel == 0) {
                    iceGrid[x][y] = null;
                    ice.remove();
                } else {
                    ice.setRegion(TextureCache.getMainIconAtlas().findRegion("icon_ice" + t.crackLevel));
                }
            }
        }
        return popped;
    }

    /**
     * Fires the booster carried by a tile as it is cleared. Several cases only hand a pixel
     * position to the listener; the rest start a board effect at the cell.
     */
    private void activateSpecial(int x, int y) {
        Square t = model.getTile(x, y);
        switch (t.booster) {
            case Time:
                float px = x * 72.0F;
                float py = (model.cols - 1 - y) * 72.0F;
                if (listener != null) {
                    listener.onTimeBonus(px, py, 5.0F);
                }
                break;
            case Boom:
                explodeAt(new Position(x, y));
                break;
            case ThunderH:
                thunderHorizontal(new Position(x, y), model.getTile(x, y).getType());
                break;
            case ThunderV:
                thunderVertical(new Position(x, y), model.getTile(x, y).getType());
                break;
            case Special:
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.ColorPop);

                // Targets every tile of the same kind that is not in the current matches, since
                // those are already being cleared.
                PositionList idx = new PositionList();
                for (int i = 0; i < model.rows; i++)
                    for (int j = 0; j < model.cols; j++)
                        if (model.getTile(i, j).isSameType(t) && !matches.containsPosition(new Position(i, j)))
                            idx.add(new Position(i, j));
                activateSpecialBurst(new Position(x, y), 1, idx);
                break;
            case Power:
                // Power doubles scores for GameSettings.powerDuration. A second Power while one is
                // active adds its time to what is left instead of restarting it.
                if (comboMultiplier > 1) {
                    powerTimer += GameSettings.powerDuration;
                } else {
                    powerTimer = GameSettings.powerDuration;
                }
                powerTime = 0.0;

                comboMultiplier = 2;
                break;
            case Coin:
                float coinX = x * 72.0F;
                float coinY = (model.cols - 1 - y) * 72.0F;
                if (listener != null) {
                    listener.onCoin(coinX, coinY);
                }
                break;
            case Bullet:
                float bulletX = x * 72.0F;
                float bulletY = (model.cols - 1 - y) * 72.0F;
                if (listener != null) {
                    listener.onBullet(bulletX, bulletY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each hit takes one hp and bounces the actor. At hp 0 the kill scores 300 times both
     * multipliers and the tile is collected.
     */
    private void hitMonster(int x, int y) {
        Square t = model.getTile(x, y);
        t.hp--;
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.BadMonsterHit);
        Actor cell = cellActor(x, y, true);
        boolean isCookie = cell instanceof CookieActor;
        if (isCookie) {
            ((CookieActor) cell).updateTile(t);
            ActionEffects.bounceRepeated(cell, 0.1F, 0.2F, 3);
        }
        if (t.hp <= 0) {
            if (isCookie &&
                    listener != null) {
                listener.onMonsterDie((CookieActor) cell, t.getType());
            }

            int scoreLevel = multiplier * 300 * comboMultiplier;
            showScore(scoreLevel, x, y, Square.SquareType.icon_special);
            cookieGrid[x][y] = null;
            model.collect(x, y);
            ScreenManager.getInstance().getGame().onMonsterKilled();
        }
    }

    private void onTurnReady() {
    }

    /**
     * col and row are the tile's x and y indices, while x and y are the pixel position, which can
     * differ from the tile's own cell for cookies that fall in from above.
     */
    private CookieActor createCookie(int col, int row, float x, float y) {
        CookieActor cookie = new CookieActor(model.getTile(col, row));

        cookie.setPosition(x, y);
        return cookie;
    }

    @Override
    public void act(float dt) {
        // When stopped, super.act is skipped too, so every child action on the board freezes along
        // with the state machine.
        if (stopped)
            return;
        super.act(dt);

        // After seven idle seconds without a guide, a hint is shown and the clock restarts.
        if (state == BoardState.Wait) {
            idleTime += dt;
            if (idleTime >= 7.0D && !model.level.hasGuide) {
                idleTime = 0.0;
                showHint();
            }
        } else if (state == BoardState.Match) {
            // The 0.1 s pause lets the swap land before resolveSwap starts the clears.
            stateTimer += dt;
            if (stateTimer >= 0.10000000149011612D) {
                stateTimer = 0.0F;
                state = BoardState.Effect;
                resolveSwap();
            }
        } else if (state == BoardState.Effect && !effectLayer.hasChildren() && !animLayer.hasChildren() && specialCount == 0) {
            stateTimer += dt;
            if (stateTimer >= 0.0D) {
                model.resetTiles();
                model.applyGravity();
                dropCells();
                stateTimer = 0.0F;
                state = BoardState.Fall;
            }
        } else if (state == BoardState.Fall && pendingCount == 0) {
            // Fall waits for every drop animation and a further 0.1 s.
            stateTimer += dt;
            if (stateTimer >= 0.10000000149011612D) {
                // Order matters: falling items are collected first, then stamped specials fire,
                // and only then are new matches searched. So a cascade never starts while fixed
                // specials are still waiting.
                if (fallCookies()) {
                    stateTimer = 0.0F;
                    state = BoardState.Effect;
                } else if (hasPendingCells()) {
                    stateTimer = 0.0F;
                    state = BoardState.ExcuteAfterFall;
                } else {
                    // from and to become (-1, -1) so resolveSwap treats the new runs as a cascade,
                    // and each cascade raises multiplier by one: the first cascade after a swap
                    // scores twice.
                    matches = model.findMatches();
                    if (!matches.isEmpty()) {
                        from = to = new Position(-1, -1);

                        multiplier++;
                        stateTimer = 0.0f;
                        state = BoardState.Match;
                    } else if (model.findHint().isEmpty()) {
                        stateTimer = 0.0F;

                        state = BoardState.RefreshBoard;
                    } else {
                        stateTimer = 0.0F;
                        state = BoardState.PrepareWait;
                    }
                }
            }
        } else if (state == BoardState.ExcuteAfterFall) {
            // Waits 0.2 s after the fall before firing the specials stamped fixed.
            stateTimer += dt;
            if (stateTimer >= 0.20000000298023224D) {
                resolvePending();
                stateTimer = 0.0F;
                state = BoardState.Effect;
            }
        } else if (state == BoardState.RefreshBoard) {
            // Waits 0.2 s, then shuffles; the RefreshBoardFinish branch below gives the shuffle
            // animation 1.8 s before the turn ends.
            stateTimer += dt;
            if (stateTimer >= 0.20000000298023224D) {
                stateTimer = 0.0F;
                if (shuffleBoard()) {
                    state = BoardState.RefreshBoardFinish;
                } else {
                    state = BoardState.RefreshFail;
                }
            }
        } else if (state == BoardState.RefreshBoardFinish) {
            stateTimer += dt;
            if (stateTimer >= 1.7999999523162842D) {
                stateTimer = 0.0F;

                state = BoardState.PrepareWait;
            }
        } else if (state == BoardState.AutoMove) {
            stateTimer += dt;
            // Nothing happens while the target-complete banner is shown (targetShown), and each
            // step waits 0.3 s.
            if (stateTimer >= 0.30000001192092896D && !targetShown) {
                multiplier = 1;
                // With requestAutoMove the sequence runs: magic-time banner once, existing
                // specials fired one at a time, then autoMode false so pointers are spent, then
                // autoMode true again to fire the specials the pointers made, and finally Finish
                // when no special and no move remain.
                if (autoMode) {
                    Position special = findSpecialCell();
                    // The banner shows only when there is something to do: moves left or a special
                    // on the board.
                    if (!helpShown && (autoMoveCount > 0 || special.row >= 0)) {
                        showCongrats(4);
                        helpShown = true;
                    } else if (!magicTimeShown && !effectLayer.hasChildren()) {
                        // Each special goes through Effect and the normal fall and returns here
                        // via PrepareWait, which sees paused and picks AutoMove.
                        if (special.row >= 0) {
                            activateCell(special.row, special.col, false, true, 0);
                            stateTimer = 0.0f;
                            state = BoardState.Effect;
                        } else {
                            autoMode = false;
                        }
                    }
                } else if (autoMoveCount > 0) {
                    // One move is spent per 0.3 s; stateTimer restarts so the next pointer waits
                    // again.
                    autoMoveCount--;
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.Select);
                    if (listener != null)
                        listener.onMoveUsed(false);
                    showPointer();
                    if (autoMoveCount == 0)
                        autoMode = true;
                    stateTimer = 0.0f;
                } else {
                    // No moves and autoMode off means the auto phase is over.
                    stateTimer = 0.0F;
                    state = BoardState.Finish;
                }
            }
        } else if (state == BoardState.Finish) {
            // Finish waits until every score label and banner has left textLayer, then reports
            // once and moves to None.
            stateTimer += dt;
            if (stateTimer >= 0.30000001192092896D &&
                !textLayer.hasChildren() &&
                    listener != null) {
                listener.onGameFinished();
                state = BoardState.None;
            }
        } else if (state == BoardState.RefreshFail) {
            // The shuffle failed after 40 tries; the listener is told and the board goes idle.
            stateTimer += dt;
            if (stateTimer >= 0.30000001192092896D &&
                    listener != null) {
                listener.onRefreshFail();
                state = BoardState.None;
            }
        } else if (state == BoardState.Init) {
            stateTimer += dt;
            if (stateTimer >= 1.5D) {
                state = BoardState.Wait;
                System.out.println("init board finish");
                if (listener != null) {
                    listener.onBoardReady();
                    if (model.level.goalType == LevelLoader.GoalType.KillBoss || model.level.goalType == LevelLoader.GoalType.Kill) {
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.BadMonsterWinOrAppear);
                    }
                }
                showMission();
            }
        } else if (state == BoardState.MoveMonsterCookie) {
            // MoveMonsterCookie waits until every jumper slide callback has run, then either
            // cascades the matches the slides made or refreshes the jumper row and returns to
            // Wait.
            if (pendingMoves == 0) {
                if (!matchStarted) {
                    matches = model.findMatches();
                } else {
                    matches = model.findMatches();
                }
                if (matches.isEmpty()) {
                    refillTop();
                    if (model.level.hasGuide)
                        showMission();
                    state = BoardState.Wait;
                } else {
                    stateTimer = 0.0F;
                    state = BoardState.Match;
                }

            }

        } else if (state == BoardState.PrepareWait) {
            // PrepareWait lasts one frame. Unless paused, it scores the turn and then either
            // starts the jumper slides or opens the next turn.
            stateTimer = 0.0F;
            if (!paused) {
                finishTurn();
                if (model.level.goalType == LevelLoader.GoalType.KillCookie) {
                    // matchStarted lets the jumpers slide only once per player swap; the swap
                    // callback clears it, but the cascades after a slide pass here again without
                    // moving them.
                    if (!matchStarted) {
                        slideCookies();
                        matchStarted = true;
                    }
                    state = BoardState.MoveMonsterCookie;
                } else {
                    state = BoardState.Wait;
                    if (model.level.hasGuide)
                        showMission();
                    onTurnReady();
                }
            } else {
                state = BoardState.AutoMove;
            }
        }

        // While Power is active, powerTimer counts down to end it and powerTime shakes the cookies
        // every 0.1 s.
        if (comboMultiplier > 1) {
            powerTimer -= dt;
            if (powerTimer <= 0.0D) {
                comboMultiplier = 1;
            }
            powerTime += dt;
            if (powerTime > 0.10000000149011612D) {
                powerTime = 0.0;
                shakeCookies();
            }
        }
    }

    /**
     * Starts a vertical bolt actor in animLayer. Each cell it reports, other than its own origin,
     * is cleared with withSpecial true and 50 points, so specials on the line fire in turn.
     */
    private void thunderVertical(final Position pos, Square.SquareType type) {
        ZapTile zap = new ZapTile(pos, type, model.cols, new BoardListener.Swiper() {
            @Override
            public void onCellHit(int r, int c) {
                if (pos.row != r || pos.col != c)
                    if (model.inBounds(r, c))
                        activateCell(r, c, false, true, 50);
            }
        }, new BoardListener.Animatable() {
            @Override
            public void onComplete() {
            }
        });
        animLayer.addActor(zap);

        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * Works on a copy of pos because the Swiper callback runs later and must not see later changes
     * to the caller's object.
     */
    private void explodeAt(Position pos) {
        final Position p = new Position(pos);
        // The wave is centred on the middle of the cell: cell (2,3) with cols = 9 is centred at
        // (180, 396).
        float px = (p.row + 0.5F) * 72.0F;
        float py = (model.cols - 1 - p.col + 0.5F) * 72.0F;
        LightningWave boom = new LightningWave(TextureCache.mainEffectAtlas.createSprites("boom"), p, new BoardListener.Swiper() {
            @Override
            public void onCellHit(int r, int c) {

                if (p.row != r || p.col != c)
                    if (model.inBounds(r, c))
                        activateCell(r, c, false, true, 50);
            }
        }, new BoardListener.Animatable() {
            @Override
            public void onComplete() {

            }
        });
        boom.setPosition(px - boom.getWidth() / 2.0F, py - boom.getHeight() / 2.0F);
        animLayer.addActor(boom);

        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Explostion);
        // Besides the wave, every other cookie on the board gets a short push away from the blast.
        pushNeighbors(pos);
    }

    /**
     * A horizontal and a vertical bolt cross at pos; sqEmpty as the type makes the struck cells
     * score without a floating label.
     */
    private void triggerThunder(Position pos) {
        thunderHorizontal(pos, Square.SquareType.sqEmpty);
        thunderVertical(pos, Square.SquareType.sqEmpty);

        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * Starts a RowReveal wave over the whole board. Each reported cell except pos is cleared with
     * specials and 50 points.
     */
    private void colorWave(final Position pos) {
        RowReveal wave = new RowReveal(pos, model.rows, model.cols, new BoardListener.Swiper() {
            @Override
            public void onCellHit(int r, int c) {
                if (pos.row != r || pos.col != c)
                    if (model.inBounds(r, c))
                        activateCell(r, c, false, true, 50);
            }
        }, new BoardListener.Animatable() {
            @Override
            public void onComplete() {

            }
        });
        animLayer.addActor(wave);

        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * level picks the banner: 0 to 2 are the score banners of finishTurn, 3 is target complete, 4
     * is magic time. Only 0 to 2 report onCongrats, with 1 to 3.
     */
    public void showCongrats(final int level) {
        final Group g = new Group();
        g.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        g.addAction(Actions.sequence(Actions.alpha(1.0F, 0.2F)));
        Actor bg = new ImageActor(TextureCache.getDialogScreenAtlas().findRegion("congra_bg"));
        bg.setPosition(0.0F, -20.0F);
        g.addActor(bg);

        Actor people = null;
        Actor txt = null;
        if (level == 0) {
            if (listener != null)
                listener.onCongrats(1);
            people = new ImageActor(TextureCache.peopleAtlas.findRegion("congra_people_awesome"));
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.Awesome);
            txt = new RegionImage(TextureCache.textAtlas.findRegion("txt_awesome"));
        } else if (level == 1) {
            if (listener != null)
                listener.onCongrats(2);
            people = new ImageActor(TextureCache.peopleAtlas.findRegion("congra_people_good"));
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.Good);
            txt = new RegionImage(TextureCache.textAtlas.findRegion("txt_good"));
        } else if (level == 2) {
            if (listener != null)
                listener.onCongrats(3);

            people = new ImageActor(TextureCache.peopleAtlas.findRegion("congra_people_perfect"));
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.Perfect);
            txt = new RegionImage(TextureCache.textAtlas.findRegion("txt_perfect"));

            ScreenManager.getInstance().getGame().onPerfectScore();
        } else if (level == 3) {
            people = new ImageActor(TextureCache.peopleAtlas.findRegion("congra_people_target_complete"));
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.TargetCompleteBg);
            txt = new RegionImage(TextureCache.textAtlas.findRegion("txt_target_complete"));
            // targetShown and magicTimeShown stay set until the banner's text is removed, which
            // holds AutoMove and keeps the next magic-time step from running.
            targetShown = true;
        } else if (level == 4) {
            people = new ImageActor(TextureCache.peopleAtlas.findRegion("congra_people_good"));
            txt = new RegionImage(TextureCache.textAtlas.findRegion("txt_magic_time"));
            magicTimeShown = true;
        }
        // Both images are centred horizontally on the board width, model.rows * 72.
        people.setPosition((model.rows * 72.0F - people.getWidth()) / 2.0F, 44.0F);

        g.addActor(people);
        txt.setPosition((model.rows * 72.0F - txt.getWidth()) / 2.0F, 355.0F);
        txt.setScale(0.0F);

        // The text grows from 0 in 0.3 s, holds for 0.5 s (0.8 s for banners 3 and 4), fades in
        // 0.1 s, and then removes the whole group.
        float delay = (level == 3 || level == 4) ? 0.8F : 0.5F;
        txt.addAction(Actions.sequence(Actions.scaleTo(1.0F, 1.0F, 0.3F), Actions.delay(delay), Actions.alpha(0.0F, 0.1F), Actions.run(new Runnable() {
            @Override
            public void run() {
                g.remove();
                if (level == 3) {
                    targetShown = false;
                } else if (level == 4) {
                    magicTimeShown = false;
                }
            }
        })));
        g.addActor(txt);
        textLayer.addActor(g);
    }

    /**
     * Same as thunderVertical, but with a BoltPair that also gets model.rows.
     */
    private void thunderHorizontal(final Position pos, Square.SquareType type) {

        BoltPair bolt = new BoltPair(pos, type, model.rows, model.cols, new BoardListener.Swiper() {
            @Override
            public void onCellHit(int r, int c) {
                if (pos.row != r || pos.col != c)
                    if (model.inBounds(r, c))
                        activateCell(r, c, false, true, 50);
            }
        }, new BoardListener.Animatable() {
            @Override
            public void onComplete() {

            }
        });
        animLayer.addActor(bolt);

        SoundManager.getInstance().playSound(SoundManager.SoundEffect.Thunder);
    }

    /**
     * Reports a monster3 neighbour moving towards the cleared cell (tX, tY) and returns true only
     * for such a tile. The actor's current y is used when there is one, since it may be
     * mid-animation.
     */
    private boolean handleMonsterMove(int x, int y, int tX, int tY) {
        boolean damaged = false;
        if (model.getTile(x, y).isType(Square.SquareType.monster3)) {
            if (listener != null) {
                Actor cookie = cellActor(x, y, true);
                float sourceY = (model.cols - 1 - y) * 72.0F;
                if (cookie != null) {
                    sourceY = cookie.getY();
                }
                listener.onMonsterMove(x * 72.0F, sourceY,
                        tX * 72.0F,
                        (model.cols - 1 - tY) * 72.0F, (CookieActor) cellActor(x, y, true));
            }
            damaged = true;
        }

        return damaged;
    }

    /**
     * prepareAutoMove clears autoMode, so it is set again here afterwards. A board already in
     * Finish is sent back to AutoMove to spend the new moves.
     */
    public void requestAutoMove(int count) {
        prepareAutoMove();
        autoMode = true;
        autoMoveCount = count;
        if (state == BoardState.Finish) {
            stateTimer = 0.0F;
            state = BoardState.AutoMove;
        }
    }

    /**
     * etalon is the index in idx where the new special forms. Every other cookie in the run slides
     * into it and fades, and then all those cells are cleared. specialCount stays raised until the
     * forming special is collected.
     */
    private void clearMatch(PositionList idx, int etalon) {
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.CreateSpecial);

        specialCount++;

        Position ep = idx.get(etalon);
        Square etalonTile = model.getTile(ep.row, ep.col);
        // Any booster already on the etalon is dropped, because the cell is becoming a new
        // special.
        Square.Booster booster = etalonTile.booster;
        if (booster == Square.Booster.Boom || booster == Square.Booster.ThunderH || booster == Square.Booster.ThunderV
                || booster == Square.Booster.Special) {
            etalonTile.booster = Square.Booster.None;

            Actor etalonCell = cellActor(ep.row, ep.col, true);
            if (etalonCell != null) {
                ((CookieActor) etalonCell).clearBoosters();
            }
        }
        // A jumper on the etalon stops being one, and the listener is told it was removed without
        // being destroyed.
        if (etalonTile.hidden) {
            etalonTile.hidden = false;
            if (listener != null) {
                CookieActor jumper = (CookieActor) cellActor(ep.row, ep.col, true);
                listener.onJumperRemoved(jumper, false);
            }
        }
        int delay = 0;
        for (int kk = 0; kk < idx.size(); kk++) {
            if (kk == etalon)
                continue;
            Position p = idx.get(kk);
            Actor a = cellActor(p.row, p.col, true);
            // Only unblocked cookies that are not collect targets and not jumpers slide; the
            // others stay in place for activateCell to handle.
            if (a != null && !model.getTile(p.row, p.col).blocked) {
                Square tile = model.getTile(p.row, p.col);
                if (model.level.collectTypes.contains(tile.getType()) || tile.hidden)
                    continue;
            } else {
                continue;
            }
            int distance = 0;
            final CookieActor cookie = (CookieActor) a;
            float movex = 0.0f;
            float movey = 0.0f;
            // Movement is along the one axis that differs, with y flipped: p.col = 2 into ep.col = 4
            // gives movey = -144, two cells down.
            if (p.row != ep.row) {
                movex = 72.0F * (ep.row - p.row);
                distance = Math.abs(ep.row - p.row);
            } else {
                distance = Math.abs(ep.col - p.col);
                movey = 72.0F * -(ep.col - p.col);
            }
            if (delay < distance)
                delay = distance;
            // The slot is emptied before activateCell runs below, so activateCell finds no actor
            // and plays no second disappear animation on a cookie that is already sliding.
            if (!model.getTile(p.row, p.col).blocked)
                cookieGrid[p.row][p.col] = null;
            MoveByAction moveAction = Actions.moveBy(movex, movey, distance * 0.1f, Interpolation.linear);
            // A cookie two cells away moves for 0.2 s and fades during its last 0.1 s, then
            // removes itself.
            float fadeDelay = (distance - 1) * 0.1f;
            cookie.addAction(Actions.parallel(moveAction,
                    Actions.sequence(Actions.delay(fadeDelay), Actions.alpha(0.0f, 0.1f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            cookie.remove();
                        }
                    }))));
        }
        // pending marks the tile as forming. DelayedEffectRunnable runs after the slide of the
        // farthest cookie.
        Actor a = cellActor(ep.row, ep.col, true);
        if (a != null) {
            CookieActor cookie = (CookieActor) a;

            Square formingTile = model.getTile(ep.row, ep.col);
            formingTile.pending = true;
            // The etalon's effect waits for the farthest slide, the largest distance times 0.1 s.
            // pending defers its own activation until then.
            cookie.addAction(Actions.sequence(Actions.delay(delay * 0.1f), Actions.run(new DelayedEffectRunnable(this, cookie, formingTile, ep))));
        } else {
            // Without an actor nothing would run the delayed effect, so the count taken above is
            // returned at once.
            specialCount--;
        }
        // The slid cells are still live tiles, so they are cleared here with withSpecial true; any
        // special among them fires.
        for (int kk = 0; kk < idx.size(); kk++) {
            if (kk == etalon)
                continue;
            activateCell(idx.get(kk).row, idx.get(kk).col, false, true, 0);
        }
    }

    /**
     * The shared clear path for matches, bolts, bursts and boosters. It hits a monster, or takes
     * one layer off a blocked tile, or clears a basic cookie with its animations, optional
     * special, score, neighbour hits, booster and model collect. isSwipe skips the neighbour hits;
     * extraScores is multiplied by both multipliers.
     */
    final void activateCell(int x, int y, boolean isSwipe, boolean withSpecial, int extraScores) {
        Square t = model.getTile(x, y);
        if (t.isMonster()) {
            hitMonster(x, y);
        } else {
            // A blocked tile loses exactly one layer, ice before chain before chocolate, and keeps
            // its cookie. Blocked tiles with lockCount 1 go on to the clearing below.
            if (t.blocked && t.lockCount != 1) {
                if (t.layers > 0) {
                    breakIce(x, y);
                } else if (t.damage > 0) {
                    breakLock(x, y);
                } else if (t.lockCount > 0) {
                    breakChocolate(x, y);
                }

                return;
            }
            // Backplanes under chocolate are not cracked.
            if (t.lockCount == 0) {
                breakBackplane(x, y);
            }
            if (Square.isBasic(t.getType())) {
                int moveLevel = t.level;

                Actor c = cellActor(x, y, true);
                if (c instanceof CookieActor) {

                    // a special that is still being formed fires once it is done
                    if ((moveLevel > 1 || t.isType(Square.SquareType.icon_special)) && t.pending) {
                        t.visited = true;
                        return;
                    }
                    // Collect targets are not faded here; the listener receives the actor and
                    // whether its backplane is level 5.
                    if (model.level.collectTypes.contains(t.getType())) {
                        CookieActor cookie = (CookieActor) c;
                        cookie.clearBoosters();
                        if (listener != null)
                            listener.onTargetCollected(cookie, t.getType(), t.crackLevel == 5);
                    } else if (t.hidden) {
                        // Jumpers are reported as destroyed (true) and faded out.
                        if (listener != null) {
                            listener.onJumperRemoved((CookieActor) c, true);
                        }
                        ((CookieActor) c).fadeOutAndRemove();
                    } else {
                        // Colour bombs get no disappear sprite or particles, only the fade.
                        if (!t.isType(Square.SquareType.icon_special)) {
                            AnimatedSprite disAnim = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("dis"), 0.04F, 1);
                            disAnim.setPosition(c.getX() - (disAnim.getWidth() - 72.0F) / 2.0F, c.getY() - (disAnim.getHeight() - 72.0F) / 2.0F);
                            effectLayer.addActor(disAnim);

                            disAnim.setTiming(0.3f, 0.1f);

                            // Each emitter is built from the one disappearEffect loaded in the
                            // constructor and added to the board itself, not to a layer.
                            ParticleActor emitter = new ParticleActor(this.disappearEffect);
                            emitter.setPosition(c.getX(), c.getY());

                            addActor(emitter);
                            emitter.resetEffect();
                        }
                        ((CookieActor) c).fadeOutAndRemove();
                    }
                }
                // Only with withSpecial does a cleared special fire: levels 2, 3 and 4 start a
                // horizontal bolt, a vertical bolt or an explosion and add 200 points. A colour
                // bomb fires alone on the most common colour.
                if (withSpecial) {
                    if (moveLevel > 1) {
                        if (moveLevel == 2)
                            thunderHorizontal(new Position(x, y), t.getType());
                        else if (moveLevel == 3) {

                            thunderVertical(new Position(x, y), t.getType());
                        } else if (moveLevel == 4) {

                            explodeAt(new Position(x, y));
                        }
                        extraScores += 200;
                    } else if (t.isType(Square.SquareType.icon_special)) {
                        activatePower(new Position(x, y), new Position(-1, -1));
                    }
                }
                // Empty tiles score nothing, hit no neighbours and are not collected, but their
                // slot is still cleared.
                if (!t.isType(Square.SquareType.sqEmpty)) {

                    // Example: extraScores 50 with multiplier 2 and comboMultiplier 1 shows 100.
                    if (extraScores > 0) {
                        int scoreLevel = extraScores * multiplier * comboMultiplier;
                        showScore(scoreLevel, x, y, t.getType());
                    }
                    if (!isSwipe)
                        triggerNeighbors(x, y);
                    activateSpecial(x, y);
                    // A tile still marked pending gives back the count clearMatch took for it when
                    // it is collected.
                    if (t.pending) {
                        specialCount--;

                    }
                    model.collect(x, y);
                }
                cookieGrid[x][y] = null;
            } else {
                // Non-basic tiles such as chocolate take a chocolate hit instead.
                breakChocolate(x, y);
            }
        }
    }

    /**
     * False outside the board or on a Hole, so the background border pass can ask about cells one
     * step beyond the edges.
     */
    private boolean isPlayable(int x, int y) {
        return !(x < 0 || x >= model.rows || y < 0 || y >= model.cols || model.getTile(x, y).isType(Square.SquareType.Hole) );
    }

    /**
     * a is the colour bomb and b its partner, or (-1, -1) when the bomb fires alone.
     */
    private void activatePower(Position a, Position b) {
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.ColorPop);

        Square.SquareType type = Square.SquareType.sqEmpty;
        int level = 1;
        // b.row == -1 means the icon_special fires alone. It picks the most common of Type1 to
        // Type6, ties going to the earlier one. With none on the board, type stays sqEmpty.
        if (b.row == -1) {

            int typeCount[] = new int[6];
            for (int i = 0; i < model.rows; i++) {
                for (int j = 0; j < model.cols; j++) {
                    Square.SquareType st = model.getTile(i, j).getType();
                    switch (st) {
                    case Type1:
                        typeCount[0]++;
                        break;
                    case Type2:
                        typeCount[1]++;
                        break;
                    case Type3:
                        typeCount[2]++;
                        break;
                    case Type4:
                        typeCount[3]++;
                        break;
                    case Type5:
                        typeCount[4]++;
                        break;
                    case Type6:
                        typeCount[5]++;
                        break;

                    default:
                        break;
                    }
                }
            }
            int etalon = 0;
            for (int i = 1; i < 6; i++) {
                if (typeCount[i] > typeCount[etalon]) {
                    etalon = i;
                }
            }
            if (typeCount[etalon] > 0) {
                type = Square.typeOf(etalon + 1);
            }
        } else {
            type = model.getTile(b.row, b.col).getType();
        }

        if (b.row != -1 && model.getTile(b.row, b.col).isType(Square.SquareType.icon_special)) {
            // two color bombs: every basic cookie goes to one of them, alternating
            int counter = 0;
            PositionList idx1 = new PositionList();
            PositionList idx2 = new PositionList();
            for (int i = 0; i < model.rows; i++) {
                for (int j = 0; j < model.cols; j++) {
                    if (Square.isBasic(model.getTile(i, j).getType())) {
                        if (counter != 0)
                            idx1.add(new Position(i, j));
                        else
                            idx2.add(new Position(i, j));
                        counter ^= 1;
                    }
                }
            }
            // Each bomb is cleared with 200 points and bursts over its own half of the basic
            // cookies.
            activateCell(a.row, a.col, false, false, 200);
            activateSpecialBurst(a, 1, idx1);
            activateCell(b.row, b.col, false, false, 200);
            activateSpecialBurst(b, 1, idx2);
        } else {
            // The burst takes the partner's level; when fired alone it is 1.
            if (b.row != -1)
                level = model.getTile(b.row, b.col).level;
            PositionList idx = new PositionList();
            for (int i = 0; i < model.rows; i++) {
                for (int j = 0; j < model.cols; j++) {
                    if (model.getTile(i, j).isType(type))
                        idx.add(new Position(i, j));
                }
            }
            // The bomb is cleared with 200 points and sends a flying icon to every tile of the
            // chosen type. With type sqEmpty, the list holds every empty tile.
            activateCell(a.row, a.col, false, false, 200);
            activateSpecialBurst(a, level, idx);
        }
    }

    /**
     * Plays a burst sprite at p. For each target, an icon fades in, orbits near the burst for 0.3
     * s, flies to the target in 0.25 s and fades, then ItemPlaceRunnable takes over with level.
     */
    private void activateSpecialBurst(Position p, final int level, PositionList idx) {
        float px = (p.row + 0.5F) * 72.0F;
        float py = (model.cols - 1 - p.col + 0.5F) * 72.0F;

        Actor burst = new AnimatedSprite(TextureCache.mainEffectAtlas.createSprites("special"), 0.07F, 1);
        burst.setPosition(px - burst.getWidth() / 2.0F + 10.0F, py - burst.getHeight() / 2.0F);
        animLayer.addActor(burst);

        for (int i = 0; i < idx.size(); i++) {
            final Position ep = idx.get(i);
            float destX = (ep.row + 0.5F) * 72.0F;
            float destY = (model.cols - 1 - ep.col + 0.5F) * 72.0F;

            RegionImage flyingIcon = new RegionImage(TextureCache.getMainIconAtlas().findRegion("icon_special"));
            flyingIcon.setSize(28.800001F, 28.800001F);
            flyingIcon.setPosition(destX, destY);
            flyingIcon.setColor(1.0F, 1.0F, 1.0F, 0.0F);
            // The icon is first placed on its target, but the orbit action moves it round the
            // burst centre before the moveTo brings it back.
            flyingIcon.addAction(Actions.sequence(
                    Actions.alpha(0.0f), Actions.parallel(Actions.alpha(1.0F, 0.05F),
                            Actions.repeat(1, OrbitMoveAction.create(px - 12.0F,
                                    py - 13.0F, 43.2F, 1.0F, false, 0.3F))),
                    Actions.moveTo(destX, destY, 0.25F), Actions.alpha(0.0F, 0.1F), Actions.run(new ItemPlaceRunnable(this, ep, flyingIcon, level))));

            effectLayer.addActor(flyingIcon);
        }
    }

    /**
     * cookie true reads cookieGrid, false reads iceGrid; both are model.rows by model.cols and
     * indices must lie in that range. Empty or cleared cells give null.
     */
    public Actor cellActor(int x, int y, boolean cookie) {
        if (cookie) {
            return cookieGrid[x][y];
        }
        return iceGrid[x][y];
    }

    /**
     * Starts the chain effect used by the level-4 combination. Each reported cell except pos is
     * cleared with specials and 50 points.
     */
    private void stripeEffect(final Position pos, Square.SquareType type) {
        ThunderChain chain = new ThunderChain(pos, type, model.rows, model.cols, new BoardListener.Swiper() {
            @Override
            public void onCellHit(int r, int c) {
                if (pos.row != r || pos.col != c)
                    if (model.inBounds(r, c))
                        activateCell(r, c, false, true, 50);
            }
        }, new BoardListener.Animatable() {
            @Override
            public void onComplete() {
            }
        });
        animLayer.addActor(chain);
    }

    /**
     * Most callbacks check for null, so a board without a listener still animates, but it adds
     * nothing to score and does not finish the game.
     */
    public void setListener(BoardListener.View2 listener) {
        this.listener = listener;
    }

    /**
     * score grows only when a listener is set, matching the points it was told about.
     */
    private void showScore(int points, int x, int y, Square.SquareType type) {
        if (listener != null) {
            listener.onScore(x, y, points);
            score += points;
        }
        // sqEmpty shows no floating label. Other types pick a font named after the type and centre
        // the label on the cell.
        if (type == Square.SquareType.sqEmpty) {
            return;
        }
        float labelY = (model.cols - 1 - y) * 72.0F;
        final FittingLabel label = new FittingLabel("" + points, FontManager.getInstance().getFont(type.toString()));
        label.setPosition((x + 0.5F) * 72.0F - label.getWidth() / 2.0F, labelY);
        ActionEffects.popIn(label, Actions.run(new Runnable() {
            @Override
            public void run() {
                label.remove();
            }
        }));
        textLayer.addActor(label);
    }

    /**
     * Pushes every other cookie away from the explosion and back within 0.5 s.
     */
    private void pushNeighbors(Position center) {
        float centerX = (center.row + 0.5F) * 72.0F;
        int cols = model.cols;
        float centerY = (cols - 1 - center.col + 0.5F) * 72.0F;
        int lastX = model.rows - 1;
        int lastY = cols - 1;
        for (int x = 0; x <= lastX; x++) {
            for (int y = 0; y <= lastY; y++) {
                if (model.inBounds(x, y) && cookieGrid[x][y] != null && (center.row != x || center.col != y)) {
                    float dx = (x + 0.5F) * 72.0F - centerX;
                    float dy = (model.cols - 1 - y + 0.5F) * 72.0F - centerY;
                    // Example: a cookie one cell away has distance 72, push 10368 / 86.4 = 120,
                    // and moves 120 px straight away from the centre. At two cells the push drops
                    // to 60 px.
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    // the push gets weaker with the distance to the explosion
                    float push = 10368.0F / (1.2F * distance);
                    float moveX = dx * push / distance;
                    float moveY = push * dy / distance;
                    cookieGrid[x][y].addAction(Actions.sequence(Actions.moveBy(moveX, moveY, 0.2F, Interpolation.pow3Out), Actions.delay(0.1F),
                            Actions.moveBy(-moveX, -moveY, 0.2F, Interpolation.pow3In)));
                }
            }
        }
    }

    /**
     * ThunderH writes 0 into pos.row, changing the caller's Position, and starts the wave from x =
     * 0. Painter makes the cell an icon_special without starting a turn; every other booster moves
     * to Effect.
     */
    public void useBooster(Position pos, Square.Booster booster) {
        if (booster == Square.Booster.Hammer) {
            activateCell(pos.row, pos.col, false, true, 50);
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.Hammer);
        } else if (booster == Square.Booster.Boom) {
            activateCell(pos.row, pos.col, false, true, 50);
            explodeAt(pos);
        } else if (booster == Square.Booster.ThunderH) {
            pos.row = 0;
            activateCell(pos.row, pos.col, false, true, 50);
            colorWave(pos);
        } else if (booster == Square.Booster.Painter) {
            Square t = model.getTile(pos.row, pos.col);
            Actor cell = cellActor(pos.row, pos.col, true);
            Square.Booster current = t.booster;
            if (current == Square.Booster.Boom || current == Square.Booster.ThunderH || current == Square.Booster.ThunderV
                    || current == Square.Booster.Special) {
                t.booster = Square.Booster.None;
                if (cell != null) {
                    ((CookieActor) cell).clearBoosters();
                }
            }
            model.getTile(pos.row, pos.col).setType(Square.SquareType.icon_special);
            if (cell != null) {
                ((CookieActor) cell).updateTile(t);
            }
        } else if (booster == Square.Booster.Gun) {
            activateCell(pos.row, pos.col, false, true, 50);
            triggerThunder(pos);
        }
        // Hammer, Boom, ThunderH and Gun start an Effect pass, so the board falls and cascades as
        // after a swap.
        if (booster != Square.Booster.Painter) {
            stateTimer = 0.0;
            state = BoardState.Effect;
        }
    }

    /**
     * The normal turn runs Wait, Swap, Match, Effect, Fall and back through PrepareWait. The other
     * states cover failed swaps, shuffles, auto moves, finishing and jumper slides.
     */
    enum BoardState {
        None, Init, Wait, PrepareWait, Swap, Match, Effect, Fall, MatchFail, RefreshBoard, 
        RefreshBoardFinish, RefreshFail, AutoMove, Finish, ExcuteAfterFall, MoveMonsterCookie, MoveMonsterCookie1, MoveMonsterCookie2;
    }

    /**
     * The board model shared with the level logic. The tile at (x, y) here is the same object the
     * actors are drawn from.
     */
    Board model;
    private Group cellLayer;
    private Group chainLayer;
    Group effectLayer;
    private Group textLayer;
    private Group animLayer;
    private EffectImage[][] iceGrid;
    /**
     * cookieGrid may hold the same actor in several slots for monster3, and null for holes and
     * cleared cells.
     */
    private CookieActor[][] cookieGrid;
    private CookieActor[][] tempGrid;
    /**
     * The runs currently being resolved, set by a successful swap or by the cascade search in
     * Fall.
     */
    private  MatchList matches = new MatchList();
    private  PositionList currentMatch = new PositionList();
    private  ParticleEffect disappearEffect;
    private BoardState state;
    /**
     * Cells of the current or last swap. Both are set to one (-1, -1) Position during cascades.
     */
    private Position from, to;
    
    /**
     * idleTime drives hints in Wait; stateTimer times each state and is reset on every change.
     */
    private double idleTime, stateTimer;
    private BoardListener.View2 listener = null;
    /**
     * Cascade multiplier: 1 for the swap itself, raised by one per cascade, reset by finishTurn.
     */
    private int multiplier = 1;
    private boolean paused = false;
    private boolean autoMode = false;
    private int autoMoveCount = 0;
    /**
     * 2 while a Power booster is active, otherwise 1; it multiplies every score.
     */
    private int comboMultiplier = 1;
    /**
     * Points shown this turn, judged by finishTurn.
     */
    private int score = 0;
    private ImageActor blurBox;
    private Group missionGroup;
    private double powerTimer = 0;
    private double powerTime = 0;

	private boolean targetShown;

	private boolean magicTimeShown;

	private boolean helpShown;

	private boolean initialized;

	/**
	 * Specials still forming; raised by clearMatch and lowered when the forming tile is collected
	 * or has no actor. Effect waits for zero.
	 */
	int specialCount;

	/**
	 * Drop animations still running, set by dropCells; Fall waits for zero.
	 */
	private int pendingCount;
    
    /**
     * Jumper slide animations still running, two per swap; MoveMonsterCookie waits for zero.
     */
    private int pendingMoves;
    
    /**
     * Set once the jumpers have slid in this turn, cleared when a swap lands.
     */
    private boolean matchStarted;

    /**
     * Added at the end of every drop sequence so dropCells' count falls to zero only when all
     * cookies have landed.
     */
    class DelayDroppingDownRunnable implements Runnable {
        @Override
        public void run() {
            pendingCount--;
        }
    }

    /**
     * Public so the owner can freeze the board; act returns at once while it is true.
     */
    public boolean stopped = false;
    
}
