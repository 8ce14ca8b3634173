/*
 * Runs a six-by-six tile-merging game on a SurfaceView: it holds the board, the next piece, one
 * storage slot, the score and the high score, and turns touches into moves. A placed piece
 * triggers a flood fill that upgrades groups of three or more equal pieces and sends the other
 * members to matchedCells to slide and fade. Pieces of type (1,3) wander to free neighbours and
 * upgrade when fully enclosed. After each move, drawFrame resolves these effects, then checks for
 * a full board, while drawScene paints the HUD and the grid. Each Element's done flag serves both
 * as the visited mark during flood fills and as the "fading" mark, so every search must reset the
 * flags it sets.
 */
package com.evletix.triplemanor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

public class Panel extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so it is shared by every Panel; it is filled from SoundPlayer.getInstance in the
     * constructor.
     */
    private static SoundPlayer soundManager;
    /**
     * True while the exit dialog is shown; releases then only test the yes and no buttons.
     */
    private boolean exit;
    /**
     * Value of moveCount at the last board-full check, so checkGameOver scans the board at most
     * once per move.
     */
    private int lastCheckedMoves;
    /**
     * Set after a move and by newGame; drawFrame then runs resolveMatches once, which clears it.
     */
    private boolean needsCheck;
    private int moveCount;
    private boolean paused;
    private int score;
    private int highScore;
    private RenderThread canvasThread = null;
    /**
     * Cell of the last press on an unopened kind 4 piece; the release must land on the same cell
     * to open it.
     */
    private int[] lastTouchedCell = new int[2];
    /**
     * Cells whose element is fading out; shrinkCells slides each toward its tile coords and clears
     * the cell when alpha reaches 0.
     */
    private ArrayList<int[]> matchedCells = new ArrayList<int[]>();
    private final int gridSize = 6;
    private Random random = new Random();
    /**
     * The single hold slot; its element is null when empty.
     */
    private Tile storage = new Tile(null);
    /**
     * Indexed [column][row]: the first index follows touch x and the second follows touch y, as
     * drawScene's pixel formulas show.
     */
    private Tile[][] table = new Tile[gridSize][gridSize];
    /**
     * Time of that press in milliseconds; a release at least 1000 ms later counts as a long press.
     */
    private long touchTime = 0;
    /**
     * The piece the next tap on an empty cell places; the same object becomes the board element on
     * placement.
     */
    private Element toInsert = new Element();
    Paint paint = new Paint();
    private int screenHeight;
    private int screenWidth;
    /**
     * One twenty-seventh of the screen width, e.g. 40 px on a 1080-px screen.
     */
    private final int border;
    private int itemBgBorder;
    /**
     * Width left after two borders, split into six, e.g. (1080 - 80) / 6 = 166 px in integer
     * division.
     */
    private int tileSize;
    private Background boardLayer;
    private LayoutResources hudLayout;
    /**
     * Vertical offset of the board below the HUD, added to every row's pixel y.
     */
    private int topPanel;
    private TileAtlas images;
    private boolean soundEnabled;
    private String[] messages;

    /**
     * Derives every size from the screen width before loadGame or newGame run, because both place
     * elements at tileSize * i + border and tileSize * j + border + topPanel.
     */
    public Panel(Context context, AttributeSet as) {
        super(context, as);
        getHolder().addCallback(this);
        canvasThread = new RenderThread(getHolder(), this);
        setFocusable(true);
        soundManager = SoundPlayer.getInstance(getContext());
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        border = screenWidth / 27;
        itemBgBorder = screenWidth / 54;
        tileSize = (screenWidth - border * 2) / gridSize;
        boardLayer = Background.getInstance(this, screenHeight, screenWidth);
        hudLayout = LayoutResources.getInstance(this, screenWidth, screenHeight);
        // When GameState.currentLevel is above 480, the board is pushed down by one extra border.
        if (GameState.currentLevel > 480) {
            topPanel = hudLayout.getItemsImage().getHeight() + border;
        } else {
            topPanel = hudLayout.getItemsImage().getHeight();
        }
        boardLayer.setOffsetX(0);
        boardLayer.setOffsetY(0);
        images = TileAtlas.getInstance(this);
        // Read before the game loads, because newGame merges starting groups and mergeAt plays
        // sounds using this flag.
        soundEnabled = loadSettings();
        // Picks the message set by device language; both arrays hold six entries that are read by
        // index: 0 is the long-press hint, 1 is the empty-square warning, 2 to 4 are full-board
        // hints and 5 is the game-over notice.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            messages = new String[] { "\u957f\u6309\u6253\u5f00\u5b9d\u7bb1\u53ef\u83b7\u5f97\u91d1\u5e01",
                    "\u56de\u6536\u673a\u4e0d\u80fd\u7528\u5728\u6b64\u5904",
                    "\u60a8\u53ef\u4ee5\u6253\u5f00\u4e00\u4e2a\u5b9d\u7bb1",
                    "\u60a8\u53ef\u4ee5\u4f7f\u7528\u56de\u6536\u673a",
                    "\u60a8\u53ef\u4ee5\u4f7f\u7528\u5728\u6536\u85cf\u680f\u4e2d\u7684\u56de\u6536\u673a",
                    "\u6e38\u620f\u7ed3\u675f\uff0c\u91cd\u65b0\u5f00\u59cb" };
        } else
            messages = new String[] { "Long press to open the chest",
                    "Destructor can't be used on empty square", "You can open a chest",
                    "You can use the destructor", "You can use the destructor in the storage",
                    "Game over, starting again" };
        // A missing save file, or one starting with "nn", makes loadGame return false, so a fresh
        // board is dealt.
        if (!loadGame()) {
            newGame();
        }
    }

    /**
     * Returns false as soon as any listed cell is empty, so for a chain it is true only when no
     * empty neighbour was collected; an empty list gives true.
     */
    private boolean allOccupied(ArrayList<int[]> cells) {
        for (int[] cell : cells) {
            if (table[cell[0]][cell[1]].getElement() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Flood-fills from (i, j) through findSameGroup, which returns the start cell first. With
     * three or more cells, the start is upgraded in place and scored, then merged again
     * recursively, so three (1,1) that become a (2,1) can join two nearby (2,1) at once. The other
     * members are sent toward the start's pixel position to fade. A group of one or two only has
     * its done flags cleared, and an empty or excluded start returns an empty group and does
     * nothing.
     */
    private void mergeAt(int i, int j) {
        ArrayList<int[]> group = findSameGroup(i, j);
        Iterator<int[]> iterator = group.iterator();
        if (group.size() >= 3) {
            // Drops the start cell from the list so it stays on the board and is not queued for
            // fading.
            iterator.next();
            iterator.remove();
            // Clears done before advancing, so the recursive search below can start from this cell
            // again.
            table[i][j].getElement().setDone(false);
            table[i][j].getElement().advance(this);
            addScore(table[i][j].getElement().getImageIndex(), table[i][j].getElement().getKind());
            matchedCells.addAll(group);
            // The other members keep done set, so neither the search from (i, j) nor a later one
            // picks them up again while they fade.
            mergeAt(i, j);
            soundManager.playJoin(soundEnabled);
            // Continues from the second entry; each remaining member now slides toward the merged
            // cell's pixel position.
            while (iterator.hasNext()) {
                int[] cell = iterator.next();
                table[cell[0]][cell[1]].getElement().setTileCoords(new int[] {
                        table[i][j].getElement().getPosX(), table[i][j].getElement().getPosY() });
                table[cell[0]][cell[1]].getElement().setDone(true);
            }
        } else if (group.size() > 0)
            while (iterator.hasNext()) {
                int[] cell = iterator.next();
                table[cell[0]][cell[1]].getElement().setDone(false);
            }
    }

    /**
     * Called once per frame with matchedCells. Fully faded elements are removed from the board and
     * the list; the rest step toward their target and fade further.
     */
    private void shrinkCells(ArrayList<int[]> cells) {
        ArrayList<int[]> finished = new ArrayList<int[]>();
        for (int[] cell : cells) {
            if (table[cell[0]][cell[1]].getElement().getAlpha() == 0) {
                table[cell[0]][cell[1]].setElement(null);
                finished.add(cell);
                continue;
            }
            // 每帧向目标位置移动剩余距离的十分之一
            int x = table[cell[0]][cell[1]].getElement().getPosX();
            int targetX = table[cell[0]][cell[1]].getElement().getTileCoords()[0];
            table[cell[0]][cell[1]].getElement().setPosX(x - (x - targetX) / 10);
            int y = table[cell[0]][cell[1]].getElement().getPosY();
            int targetY = table[cell[0]][cell[1]].getElement().getTileCoords()[1];
            table[cell[0]][cell[1]].getElement().setPosY(y - (y - targetY) / 10);
            table[cell[0]][cell[1]].getElement().fade();
        }
        // Removal waits until after the loop, because removing inside a for-each would throw a
        // ConcurrentModificationException; removeAll matches these same array objects by
        // reference.
        cells.removeAll(finished);
    }

    // 收集相连的(1,3)块以及与它们相邻的空格
    private ArrayList<int[]> findChain(int i, int j) {
        // The start cell is taken whatever its type, as long as it is present and not done.
        // Visited pieces are marked done and must be reset by the caller. Empty cells are not
        // marked, so one empty cell next to two chain members appears twice.
        ArrayList<int[]> chain = new ArrayList<int[]>();
        if (table[i][j].getElement() != null && !table[i][j].getElement().isDone()) {
            table[i][j].getElement().setDone(true);
            chain.add(new int[] { i, j });
            if (i - 1 >= 0) {
                if (table[i - 1][j].getElement() == null)
                    chain.add(new int[] { i - 1, j });
                else if (!table[i - 1][j].getElement().isDone()
                        && 1 == table[i - 1][j].getElement().getImageIndex()
                        && 3 == table[i - 1][j].getElement().getKind())
                    chain.addAll(findChain(i - 1, j));
            }
            if (i + 1 < gridSize) {
                if (table[i + 1][j].getElement() == null)
                    chain.add(new int[] { i + 1, j });
                else if (!table[i + 1][j].getElement().isDone()
                        && 1 == table[i + 1][j].getElement().getImageIndex()
                        && 3 == table[i + 1][j].getElement().getKind())
                    chain.addAll(findChain(i + 1, j));
            }
            if (j - 1 >= 0) {
                if (table[i][j - 1].getElement() == null)
                    chain.add(new int[] { i, j - 1 });
                else if (!table[i][j - 1].getElement().isDone()
                        && 1 == table[i][j - 1].getElement().getImageIndex()
                        && 3 == table[i][j - 1].getElement().getKind())
                    chain.addAll(findChain(i, j - 1));
            }
            if (j + 1 < gridSize) {
                if (table[i][j + 1].getElement() == null)
                    chain.add(new int[] { i, j + 1 });
                else if (!table[i][j + 1].getElement().isDone()
                        && 1 == table[i][j + 1].getElement().getImageIndex()
                        && 3 == table[i][j + 1].getElement().getKind())
                    chain.addAll(findChain(i, j + 1));
            }
        }
        return chain;
    }

    /**
     * Tries one random direction only: if that neighbour is off the board or occupied it returns
     * null, even when another side is free, so the piece simply waits for a later pass.
     */
    private int[] randomNeighbor(int i, int j) {
        int[] neighbor = null;
        switch (random.nextInt(4)) {
        case 0:
            if (i - 1 >= 0 && table[i - 1][j].getElement() == null)
                neighbor = new int[] { i - 1, j };
            break;

        case 1:
            if (i + 1 < gridSize && table[i + 1][j].getElement() == null)
                neighbor = new int[] { i + 1, j };
            break;

        case 2:
            if (j - 1 >= 0 && table[i][j - 1].getElement() == null)
                neighbor = new int[] { i, j - 1 };
            break;

        case 3:
            if (j + 1 < gridSize && table[i][j + 1].getElement() == null)
                neighbor = new int[] { i, j + 1 };
            break;
        }
        return neighbor;
    }

    /**
     * Handles a freshly placed (1,3) piece. If its connected (1,3) chain has no empty neighbour,
     * every member advances and scores, done flags are cleared, and the start cell, which
     * findChain lists first, is merged. Otherwise only the done flags of the (1,3) members are
     * cleared, because the empty entries have no element.
     */
    private void placeAndCheck(int i, int j) {
        needsCheck = false;
        ArrayList<int[]> chain = findChain(i, j);
        // Used only in the else branch, where the chain is left unchanged.
        Iterator<int[]> iterator = chain.iterator();
        if (allOccupied(chain)) {
            Iterator<int[]> iterator1 = chain.iterator();
            while (iterator1.hasNext()) {
                int[] cell = iterator1.next();
                table[cell[0]][cell[1]].getElement().advance(this);
                addScore(table[cell[0]][cell[1]].getElement().getImageIndex(),
                        table[cell[0]][cell[1]].getElement().getKind());
                table[cell[0]][cell[1]].getElement().setDone(false);
            }
            soundManager.playStorm(soundEnabled);
            mergeAt(chain.get(0)[0], chain.get(0)[1]);
        } else
            while (iterator.hasNext()) {
                int[] cell = iterator.next();
                if (table[cell[0]][cell[1]].getElement() != null
                        && table[cell[0]][cell[1]].getElement().getImageIndex() == 1
                        && table[cell[0]][cell[1]].getElement().getKind() == 3)
                    table[cell[0]][cell[1]].getElement().setDone(false);
            }
    }

    /**
     * Collects the four-connected cells sharing the start's image index and kind, marking each
     * done so no cell is visited twice. The start is always first in the list.
     */
    private ArrayList<int[]> findSameGroup(int i, int j) {
        ArrayList<int[]> group = new ArrayList<int[]>();
        if (table[i][j].getElement() != null && !table[i][j].getElement().isDone()) {
            int k = table[i][j].getElement().getImageIndex();
            int l = table[i][j].getElement().getKind();
            // Pieces of type (3,4) and (1,3) never form groups here; (1,3) pieces are upgraded
            // only through the enclosure rule instead.
            if ((k != 3 || l != 4) && (k != 1 || l != 3)) {
                table[i][j].getElement().setDone(true);
                group.add(new int[] { i, j });
                if (i - 1 >= 0 && table[i - 1][j].getElement() != null
                        && !table[i - 1][j].getElement().isDone()
                        && k == table[i - 1][j].getElement().getImageIndex()
                        && l == table[i - 1][j].getElement().getKind())
                    group.addAll(findSameGroup(i - 1, j));
                if (i + 1 < gridSize && table[i + 1][j].getElement() != null
                        && !table[i + 1][j].getElement().isDone()
                        && k == table[i + 1][j].getElement().getImageIndex()
                        && l == table[i + 1][j].getElement().getKind())
                    group.addAll(findSameGroup(i + 1, j));
                if (j - 1 >= 0 && table[i][j - 1].getElement() != null
                        && !table[i][j - 1].getElement().isDone()
                        && k == table[i][j - 1].getElement().getImageIndex()
                        && l == table[i][j - 1].getElement().getKind())
                    group.addAll(findSameGroup(i, j - 1));
                if (j + 1 < gridSize && table[i][j + 1].getElement() != null
                        && !table[i][j + 1].getElement().isDone()
                        && k == table[i][j + 1].getElement().getImageIndex()
                        && l == table[i][j + 1].getElement().getKind())
                    group.addAll(findSameGroup(i, j + 1));
            }
        }
        return group;
    }

    /**
     * Mirrors addScore, e.g. (2,1) removes 2^4 = 16, and the score is clamped at 0.
     */
    private void subtractScore(int imageIndex, int kind) {
        score -= (int) Math.pow(imageIndex * kind, 4);
        if (score < 0)
            score = 0;
    }

    /**
     * Run once after each move. Every (1,3) piece either upgrades with its chain, when enclosed,
     * or tries to step to a random free neighbour through moveCell. A chain of size 0 means the
     * piece is already marked done, such as one that is fading, so it is skipped.
     */
    private void resolveMatches() {
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                if (table[i][j].getElement() != null
                        && table[i][j].getElement().getImageIndex() == 1
                        && table[i][j].getElement().getKind() == 3) {
                    ArrayList<int[]> chain = findChain(i, j);
                    if (chain.size() != 0)
                        if (allOccupied(chain)) {
                            Iterator<int[]> iterator = chain.iterator();
                            while (iterator.hasNext()) {
                                int[] cell = iterator.next();
                                table[cell[0]][cell[1]].getElement().advance(this);
                                addScore(table[cell[0]][cell[1]].getElement().getImageIndex(),
                                        table[cell[0]][cell[1]].getElement().getKind());
                                table[cell[0]][cell[1]].getElement().setDone(false);
                            }
                            soundManager.playStorm(soundEnabled);
                            mergeAt(chain.get(0)[0], chain.get(0)[1]);
                        } else {
                            Iterator<int[]> iterator1 = chain.iterator();
                            while (iterator1.hasNext()) {
                                int[] cell = iterator1.next();
                                if (table[cell[0]][cell[1]].getElement() != null
                                        && table[cell[0]][cell[1]].getElement().getImageIndex() == 1
                                        && table[cell[0]][cell[1]].getElement().getKind() == 3)
                                    table[cell[0]][cell[1]].getElement().setDone(false);
                            }
                            // moveCell sets finished, so a piece moved right or down into a cell
                            // that this scan has not reached yet is not moved a second time.
                            moveCell(i, j);
                        }
                }
            }
        }
        // Clears finished on all (1,3) pieces, so each may move again on the next pass.
        for (int k = 0; k < gridSize; k++) {
            for (int l = 0; l < gridSize; l++)
                if (table[k][l].getElement() != null
                        && table[k][l].getElement().getKind() == 3
                        && table[k][l].getElement().getImageIndex() == 1)
                    table[k][l].getElement().setFinished(false);

        }

        // Cleared last, so drawFrame does not repeat the pass until another move sets the flag.
        needsCheck = false;
    }

    private void addScore(int imageIndex, int kind) {
        // Adds (imageIndex * kind)^4, so image index 2 and kind 3 give 6^4 = 1296. The cast from
        // double caps any larger value at Integer.MAX_VALUE.
        score += (int) Math.pow(imageIndex * kind, 4);
        // The high score tracks the running score at once, so it is up to date even without a
        // save.
        if (score > highScore)
            highScore = score;
    }

    private void checkGameOver() {
        // Waits until all fading is done, and skips boards already checked for the current move
        // count.
        if (!matchedCells.isEmpty() || lastCheckedMoves == moveCount) {
            return;
        }

        // Recorded before the scan, so a hint toast appears only once per move, not on every
        // frame.
        lastCheckedMoves = moveCount;
        int emptySlots = 0;
        int kind4Count = 0;

        for (int x = 0; x < gridSize; ++x) {
            for (int y = 0; y < gridSize; ++y) {
                Tile tile = table[x][y];
                if (tile.getElement() == null) {
                    ++emptySlots;
                } else if (tile.getElement().getKind() == 4) {
                    ++kind4Count;
                }
            }
        }

        // Only a full board matters; the hints are tried in order: a kind 4 piece can still be
        // opened, the next piece is the destructor (0,2), or storage holds one. Only when none
        // applies is the game saved and restarted.
        if (emptySlots == 0) {
            if (kind4Count > 0) {
                showToast(messages[2]);
            } else if (toInsert.getImageIndex() == 0 && toInsert.getKind() == 2) {
                showToast(messages[3]);
            } else if (storage.getElement() != null && storage.getElement().getImageIndex() == 0
                    && storage.getElement().getKind() == 2) {
                showToast(messages[4]);
            } else {
                // Saving first writes the finished game's score, which also lifts the high score,
                // before newGame resets the score to 0.
                saveGame();
                showToast(messages[5]);
                newGame();
            }
        }
    }

    /**
     * Moves a (1,3) piece at most once per resolve pass. finished is set even when no free
     * neighbour is drawn. The element moves to its new cell at once, but its pixel position is
     * left unchanged here.
     */
    private void moveCell(int i, int j) {
        int ai[];
        if (!table[i][j].getElement().isFinished()) {
            table[i][j].getElement().setFinished(true);

            ai = randomNeighbor(i, j);
            if (ai != null && ai[0] >= 0 && ai[0] < gridSize)
                if (ai[1] >= 0 && ai[1] < gridSize) {

                    table[ai[0]][ai[1]].setElement(table[i][j].getElement());
                    Element element = table[ai[0]][ai[1]].getElement();
                    table[i][j].setElement(null);
                    int ai1[] = new int[3];
                    // Direction code for addMovement: 4 is a lower column (left), 3 a higher row
                    // (down), 2 a higher column (right), 1 a lower row (up). The target cell
                    // follows in slots 1 and 2.
                    if (ai[0] < i)
                        ai1[0] = 4;
                    else if (ai[1] > j)
                        ai1[0] = 3;
                    else if (ai[0] > i)
                        ai1[0] = 2;
                    else if (ai[1] < j)
                        ai1[0] = 1;
                    ai1[1] = ai[0];
                    ai1[2] = ai[1];
                    element.addMovement(ai1);
                }
        }
    }

    /**
     * Starts a merge from every cell in scan order. Groups smaller than three have their done
     * flags cleared inside mergeAt, so each cell can still join a group found later.
     */
    private void mergeAll() {
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++)
                mergeAt(i, j);

        }

    }

    /**
     * Runs every frame, so (1,3) pieces with queued movements advance their animation whether or
     * not a resolve pass ran.
     */
    private void animateAll() {
        for (int i = 0; i < gridSize; i++)
            for (int j = 0; j < gridSize; j++)
                if (table[i][j] != null && table[i][j].getElement() != null
                        && table[i][j].getElement().getKind() == 3
                        && table[i][j].getElement().getImageIndex() == 1)
                    table[i][j].getElement().applyMovement();

    }

    public void toggleExit() {
        if (exit)
            exit = false;
        else
            exit = true;
    }

    /**
     * Changes the waiting piece in place and reloads its bitmaps, so the next drawScene shows the
     * new type.
     */
    public void setToInsertType(int imageIndex, int kind) {
        if (toInsert != null) {
            toInsert.setImageIndex(imageIndex);
            toInsert.setKind(kind);
            toInsert.loadImages(imageIndex, kind, this);
        }
    }

    /**
     * Draws one frame: backgrounds, the score panel, the next and storage boxes, then the grid
     * squares with pieces drawn at their own pixel positions, so sliding and fading pieces appear
     * between cells.
     */
    public void drawScene(Canvas canvas) {
        canvas.drawColor(0xff000000);
        paint.setARGB(255, 255, 255, 255);
        canvas.drawBitmap(boardLayer.getBackground1(), boardLayer.getOffsetX(),
                boardLayer.getOffsetY(), paint);
        // The lower background begins just under the board, at six tiles plus two borders plus
        // topPanel.
        canvas.drawBitmap(boardLayer.getBackground2(), boardLayer.getOffsetX(),
                tileSize * gridSize + border * 2 + topPanel, paint);
        canvas.drawBitmap(hudLayout.getScoreImage(), hudLayout.getScoreX(), hudLayout.getScoreY(),
                paint);
        paint.setTextSize(tileSize / 3);
        paint.setARGB(255, 255, 255, 255);
        canvas.drawBitmap(hudLayout.getItemsImage(),
                hudLayout.getScoreWidth() + hudLayout.getScoreX(), hudLayout.getItemsY(), paint);
        // The two text lines sit at 1.5 and 3.5 quarters of the items image height, and the height
        // is divided by 4 first: a 202-px image gives 50, so the lines fall 75 and 175 px below
        // getItemsY().
        canvas.drawText("\u5f53\u524d\u5206:" + score,
                hudLayout.getScoreWidth() + getItemBgBorder(),
                hudLayout.getItemsY()
                        + 1.5F * (hudLayout.getItemsImage().getHeight() / 4),
                paint);
        canvas.drawText("\u6700\u9ad8\u5206:" + highScore,
                hudLayout.getScoreWidth() + getItemBgBorder(),
                hudLayout.getItemsY()
                        + 3.5F * (hudLayout.getItemsImage().getHeight() / 4),
                paint);
        canvas.drawBitmap(hudLayout.getNextButton(), hudLayout.getNextButtonX(), hudLayout.getBoardBottom(),
                paint);
        canvas.drawBitmap(hudLayout.getCurrentStorage(), hudLayout.getNextBoxX(),
                hudLayout.getNextBottom(), toInsert.createPaint());
        canvas.drawBitmap(toInsert.getCurrentBitmap(), hudLayout.getNextBoxX(),
                hudLayout.getNextBottom(), toInsert.createPaint());
        canvas.drawBitmap(hudLayout.getStorageButton(), hudLayout.getStorageButtonX(),
                hudLayout.getStorageTop(), paint);
        canvas.drawBitmap(hudLayout.getCurrentStorage(), hudLayout.getStorageBoxX(),
                hudLayout.getStorageBottom(), toInsert.createPaint());
        if (storage.getElement() != null)
            canvas.drawBitmap(storage.getElement().getCurrentBitmap(), hudLayout.getStorageBoxX(),
                    hudLayout.getStorageBottom(), storage.getElement().createPaint());
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                canvas.drawBitmap(hudLayout.getSquareTile(), tileSize * i + border, tileSize * j
                        + border + topPanel, paint);
                if (table[i][j].getElement() != null) {
                    // Each present piece has a one-in-fifty chance per frame of starting its
                    // animation.
                    if (random.nextInt(50) == 25)
                        table[i][j].getElement().setAnimating(true);
                    canvas.drawBitmap(table[i][j].getElement().getCurrentBitmap(), table[i][j]
                            .getElement().getPosX(), table[i][j].getElement().getPosY(), table[i][j]
                            .getElement().createPaint());
                }
            }

        }

    }

    /**
     * The toast is posted through the activity's runOnUiThread, because callers such as
     * checkGameOver run outside the UI thread; the context must be a TriplePXActivity for the
     * cast.
     */
    public void showToast(String s) {
        Context context = getContext();
        ((TriplePXActivity) context).runOnUiThread(new ToastRunnable(this, context, s));
    }

    public void togglePaused() {
        if (paused)
            paused = false;
        else
            paused = true;
    }

    /**
     * A black fill with alpha 1 barely dims the frame below, then the dialog parts are drawn; any
     * exception is printed so the drawing caller keeps going.
     */
    public void drawOverlay(Canvas canvas) {
        try {
            canvas.drawColor(Color.argb(1, 0, 0, 0));
            canvas.drawBitmap(hudLayout.getSignImage(), hudLayout.getSignX(), hudLayout.getSignY(),
                    paint);
            canvas.drawBitmap(hudLayout.getExitButton(), hudLayout.getExitX(), hudLayout.getExitY(),
                    paint);
            canvas.drawBitmap(hudLayout.getYesButton(), hudLayout.getYesX(), hudLayout.getYesY(),
                    paint);
            canvas.drawBitmap(hudLayout.getNoButton(), hudLayout.getNoX(), hudLayout.getNoY(),
                    paint);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Out of 100 values: 5 give (0,1), 3 give (0,2), 2 give (4,1), 5 give (3,1), 10 give (2,1), 10
     * give (1,3) and the other 65 give (1,1). Position (-1, -1) is replaced when the piece is
     * placed.
     */
    public Element createRandomGem() {
        // 按随机数选出下一个方块；(0,2)为回收机
        int i = random.nextInt(100);
        if(i==45||i==35||i==25||i==15||i==5)
            return new Element(-1,-1,0,1,this);
        else if(i==55||i==65||i==75)
            return new Element(-1,-1,0,2,this);
        else if(i==85||i==95)
            return new Element(-1,-1,4,1,this);
        else if(i==40||i==30||i==20||i==10||i==0)
            return new Element(-1,-1,3,1,this);
        else if(i==2||i==12||i==22||i==32||i==42||i==52||i==62||i==72||i==82||i==92)
            return new Element(-1,-1,2,1,this);
        else if(i==7||i==17||i==27||i==37||i==47||i==57||i==67||i==77||i==87||i==97)
            return new Element(-1,-1,1,3,this);
        else
            return new Element(-1,-1,1,1,this);
    }

    public void drawPauseScreen(Canvas canvas) {
        canvas.drawBitmap(hudLayout.getPauseScreen(), 0.0F, 0.0F, new Paint());
    }

    /**
     * Advances game logic by one frame: the resolve pass goes first, so new movements start
     * animating in the same frame. The game-over check comes last, so it sees fading cells cleared
     * by shrinkCells.
     */
    public void drawFrame(Canvas canvas) {
        if (needsCheck)
            resolveMatches();
        animateAll();
        shrinkCells(matchedCells);
        checkGameOver();
    }

    /**
     * Reads three private files independently: the high score, the board and the current score.
     * Only the board file decides the result, and a failure reading one file does not stop the
     * others.
     */
    public boolean loadGame() {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(getContext().openFileInput("hscore.dat"));
            char characters[] = new char[12];
            // The score files hold a number ended by 'e', as saveGame writes them; indexOf("e")
            // finds the end inside the 12-char buffer.
            inputStreamReader.read(characters);
            inputStreamReader.close();
            String line = new String(characters);
            highScore = Integer.parseInt(line.substring(0, line.indexOf("e")));
        } catch (FileNotFoundException filenotfoundexception3) {
            filenotfoundexception3.printStackTrace();
        } catch (IOException ioexception3) {
            ioexception3.printStackTrace();
        }
        boolean loaded;
        try {
            InputStreamReader inputStreamReader1 = new InputStreamReader(getContext().openFileInput("save3.dat"));
            // 152 chars cover the whole save: 2 digits for the next piece, "ee", 2 for storage,
            // "ee", then 36 cells of 2 digits plus "ee", i.e. 8 + 36 * 4.
            char characters[] = new char[152];
            inputStreamReader1.read(characters);
            inputStreamReader1.close();
            String line = new String(characters);
            // A save starting with "nn" counts as no game; this return also skips reading
            // score.dat.
            if (line.substring(0, 2).equals("nn"))
                return false;

            // Each value is a single digit: "31ee..." gives a next piece with image index 3 and
            // kind 1.
            toInsert = new Element(-1, -1, Integer.parseInt(line.substring(0, 1)), Integer.parseInt(line.substring(1, 2)), this);
            if (!line.substring(4, 6).equals("00"))
                storage.setElement(new Element(-1, -1, 
                        Integer.parseInt(line.substring(4, 5)),
                        Integer.parseInt(line.substring(5, 6)), this));

            // Drops the 8-char header, so i points at the first cell record and steps by 4 for
            // each cell, column by column.
            line = line.substring(8);
            int i = 0;
            for (int j = 0; j < gridSize; j++) {
                for (int k = 0; k < gridSize; k++) {
                    // "00" marks an empty cell; any other pair becomes a piece placed at its
                    // cell's pixel position.
                    if (line.substring(i, i + 2).equals("00")) {
                        table[j][k] = new Tile(null);
                    } else
                        table[j][k] = 
                            new Tile(new Element(tileSize * j + border, 
                                                tileSize * k + border + topPanel, 
                                                Integer.parseInt(line.substring(i, i + 1)), 
                                                Integer.parseInt(line.substring(i + 1, i + 2)), this));
                    i += 4;
                }

            }
            loaded = true;
        } catch (FileNotFoundException filenotfoundexception1) {
            filenotfoundexception1.printStackTrace();
            loaded = false;
        } catch (IOException ioexception1) {
            ioexception1.printStackTrace();
            loaded = false;
        }
        try {
            InputStreamReader inputStreamReader2 = new InputStreamReader(getContext().openFileInput("score.dat"));
            char characters[] = new char[12];
            inputStreamReader2.read(characters);
            inputStreamReader2.close();
            String line = new String(characters);
            score = Integer.parseInt(line.substring(0, line.indexOf("e")));
        } catch (FileNotFoundException filenotfoundexception2) {
            filenotfoundexception2.printStackTrace();
        } catch (IOException ioexception2) {
            ioexception2.printStackTrace();
        }
        return loaded;
    }

    /**
     * Sound is on when the file is missing or its first char is 'e'; any other char turns it off.
     */
    public boolean loadSettings() {
        boolean soundOn = true;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(getContext().openFileInput("settings.dat"));
            char characters[] = new char[1];
            inputStreamReader.read(characters);
            inputStreamReader.close();
            if (!(new String(characters)).equals("e"))
                soundOn = false;
        } catch (FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return soundOn;
    }

    /**
     * Deals a fresh board, next piece and empty storage, then saves it. It keeps the high score
     * and sets counters so no board-full check runs before the first move.
     */
    public void newGame() {
        exit = false;
        // A new list drops any cells still fading from the previous game.
        matchedCells = new ArrayList<int[]>();
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
            	// 游戏开始时在地图上随机放置方块
            	int k = random.nextInt(15);
            	if(k==9)
            		table[i][j] = new Tile(new Element(tileSize * i + border, tileSize * j + border + topPanel, 3, 1, this));
        		else if(k==8)
        			table[i][j] = new Tile(new Element(tileSize * i + border, tileSize * j + border + topPanel, 2, 1, this));
        		else if(k==7)
        			table[i][j] = new Tile(new Element(tileSize * i + border, tileSize * j + border + topPanel, 1, 1, this));
        		else if(k==6)
        			table[i][j] = new Tile(new Element(tileSize * i + border, tileSize * j + border + topPanel, 1, 3, this));
        		else
        			table[i][j] = new Tile(null);

            }

        }

        // Collapses any starting groups of 3 or more. The points they add to score and to the
        // high score are dropped below.
        int keptHighScore = highScore;
        mergeAll();
        toInsert = createRandomGem();
        storage = new Tile(null);
        score = 0;
        highScore = keptHighScore;
        // Lets the first frame run a resolve pass, so starting (1,3) pieces can act or upgrade.
        needsCheck = true;
        moveCount = 0;
        lastCheckedMoves = 0;
        // Overwrites the save, so a file that began with "nn" is replaced by this board.
        saveGame();
    }

    /**
     * Writes the format loadGame parses: each value is written as its decimal digits, with "00"
     * for an empty slot and "ee" after each pair. The score and high score go to separate files,
     * each ended by 'e'.
     */
    public void saveGame() {
        String s = "";
        s += toInsert.getImageIndex();
        s += toInsert.getKind();
        s += "ee";
        if (storage.getElement() != null) {
            s += storage.getElement().getImageIndex();
            s += storage.getElement().getKind();
        } else {
            s += "00";
        }
        s += "ee";
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                if (table[i][j].getElement() == null) {
                    s += "00";
                } else {
                    s += table[i][j].getElement().getImageIndex();
                    s += table[i][j].getElement().getKind();
                }
                s += "ee";
            }
        }

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getContext().openFileOutput("save3.dat", Context.MODE_PRIVATE));
            outputStreamWriter.write(s);
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        try {
            OutputStreamWriter outputStreamWriter1 = new OutputStreamWriter(getContext().openFileOutput("score.dat", Context.MODE_PRIVATE));
            outputStreamWriter1.write(score + "e");
            outputStreamWriter1.flush();
            outputStreamWriter1.close();
        } catch (FileNotFoundException filenotfoundexception1) {
            filenotfoundexception1.printStackTrace();
        } catch (IOException ioexception1) {
            ioexception1.printStackTrace();
        }
        // Brings the high score up to date before it is written, so hscore.dat never lags behind
        // score.dat.
        if (score > highScore)
            highScore = score;
        try {
            OutputStreamWriter outputStreamWriter2 = new OutputStreamWriter(getContext().openFileOutput("hscore.dat", Context.MODE_PRIVATE));
            outputStreamWriter2.write(highScore + "e");
            outputStreamWriter2.flush();
            outputStreamWriter2.close();
        } catch (FileNotFoundException filenotfoundexception2) {
            filenotfoundexception2.printStackTrace();
        } catch (IOException ioexception2) {
            ioexception2.printStackTrace();
        }
    }

    public int getBorder() {
        return border;
    }

    public RenderThread getCanvasThread() {
        return canvasThread;
    }

    public boolean getExit() {
        return exit;
    }

    public TileAtlas getImages() {
        return images;
    }

    public int getItemBgBorder() {
        return itemBgBorder;
    }

    public int getNumberOfTiles() {
        return gridSize;
    }

    public boolean getPaused() {
        return paused;
    }

    public int getScore() {
        return score;
    }

    public Tile getStorage() {
        return storage;
    }

    /**
     * Returns the board array itself, so changes made through it act on this panel's board.
     */
    public Tile[][] getTable() {
        return table;
    }

    public int getTileSize() {
        return tileSize;
    }

    public Element getToInsert() {
        return toInsert;
    }

    public int getTopPanel() {
        return topPanel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        // A press only records where a kind 4 piece was touched; board moves happen on release.
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
            // 如果点击了放暂存器的区域
            if (motionevent.getX() >= hudLayout.getStorageBoxX() && motionevent.getY() >= hudLayout.getStorageBottom()
                    && motionevent.getX() <= hudLayout.getStorageBoxX() + hudLayout.getCurrentStorage().getWidth()
                    && motionevent.getY() <= hudLayout.getStorageBottom() + hudLayout.getCurrentStorage().getHeight()) {
                if (storage.getElement() == null) {
                    storage.setElement(toInsert);
                    toInsert = createRandomGem();
                } else {
                    Element element = storage.getElement();
                    storage.setElement(toInsert);
                    toInsert = element;
                    toInsert.loadImages(toInsert.getImageIndex(),toInsert.getKind(), this);
                }
            } else if (!paused && !exit) {
                // 如果点击了地图
                if (motionevent.getY() - border - topPanel < 0.0F) {
                    return false;
                }
                // Example with border 40 and tileSize 166: x = 400 gives (400 - 40) / 166 = 2.17,
                // i.e. column 2. floor sends x below the border to -1, which the range check
                // rejects.
                int i = (int) Math.floor((motionevent.getX() - border) / tileSize);
                int j = (int) ((motionevent.getY() - border - topPanel) / tileSize);
                if (i >= 0 && i < gridSize && j >= 0 && j < gridSize) {
                    if (table[i][j].getElement() == null && 
                    		toInsert.getImageIndex() == 0 && 
                    		toInsert.getKind() == 2) {
                        showToast(messages[1]);
                    } else if (table[i][j].getElement() != null && 
                    		table[i][j].getElement().getKind() == 4 && 
                    		!table[i][j].getElement().isDone()) {
                        // Only unopened kind 4 pieces start a long-press timer.
                        lastTouchedCell = (new int[] { i, j });
                        touchTime = System.currentTimeMillis();
                    }
                }
            }

        } else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
            // When paused, any release resumes and shows the activity's moreGameButton again.
            if (paused) {
                togglePaused();
                TriplePXActivity.moreGameButton.setVisibility(View.VISIBLE);
            } else if (exit) {
                // No closes the dialog; Yes saves the game and finishes the activity. Releases
                // elsewhere are ignored while the dialog is up.
                if (motionevent.getX() >= hudLayout.getNoX() && motionevent.getY() >= hudLayout.getNoY()
                        && motionevent.getX() <= hudLayout.getNoX() + hudLayout.getNoButton().getWidth()
                        && motionevent.getY() <= hudLayout.getNoY() + hudLayout.getNoButton().getHeight()) {
                    toggleExit();
                    TriplePXActivity.moreGameButton.setVisibility(View.VISIBLE);
                } else if (motionevent.getX() >= hudLayout.getYesX() && motionevent.getY() >= hudLayout.getYesY()
                        && motionevent.getX() <= hudLayout.getYesX() + hudLayout.getYesButton().getWidth()
                        && motionevent.getY() <= hudLayout.getYesY() + hudLayout.getYesButton().getHeight()) {
                    saveGame();
                    ((Activity) getContext()).finish();
                }
            } else {
                // Above the board the release is dropped; otherwise the cell is found as on press.
                if (motionevent.getY() - border - topPanel < 0.0F) {
                    return false;
                }
                int i = (int) Math.floor((motionevent.getX() - border) / tileSize);
                int j = (int) ((motionevent.getY() - border - topPanel) / tileSize);
                if (i < 0 || i >= gridSize || j < 0 || j >= gridSize) {
                    return false;
                }
                if (table[i][j].getElement() != null) {
                    if (table[i][j].getElement().getKind() == 4
                            && !table[i][j].getElement().isDone()) {
                        // A release at least one second after a press on this same cell opens the
                        // piece. A shorter press, or one that started elsewhere, only shows the
                        // hint.
                        if (System.currentTimeMillis() - touchTime >= 1000L
                                && lastTouchedCell[0] == i && lastTouchedCell[1] == j) {
                            addScore(table[i][j].getElement().getImageIndex(),table[i][j].getElement().getKind());
                            table[i][j].getElement().setDone(true);
                            Element element3 = table[i][j].getElement();
                            // Sends the opened piece toward the area right of the board, tileSize
                            // * 6 + border * 4 across and border * 2 down, where it fades through
                            // matchedCells.
                            element3.setTileCoords(new int[] { tileSize * gridSize + border * 4, border * 2  });
                            int k1 = element3.getImageIndex();
                            int t=0;                                
                            // The reward follows the image index: 1, 2 and 3 give 20, 60 and 100
                            // coins, and any other index gives 0.
                            if(k1==1)//奖励20金币
                            	t=20;
                            else if(k1==2)//奖励60金币
                            	t=60;
                            else if(k1==3)//奖励100金币
                            	t=100;
                            TriplePXActivity.addPoints(t);
                            showToast("获得"+t+"金币奖励，请从右上角点击进入道具页面查看，可兑换急需建筑！");
                            matchedCells.add((new int[] { i, j }));
                            moveCount++;
                            soundManager.playOpen(soundEnabled);
                        } else {
                            showToast(messages[0]);
                        }
                    } else if (toInsert.getImageIndex() == 0 
                    		&& toInsert.getKind() == 2
                            && !table[i][j].getElement().isDone()) {
                        // 使用回收机
                        if (table[i][j].getElement().getImageIndex() == 1&& table[i][j].getElement().getKind() == 3) {
                            // A (1,3) piece is upgraded rather than removed, snapped back to its
                            // cell's pixel position in case it was mid-slide, and then merged.
                            table[i][j].getElement().advance(this);
                            table[i][j].getElement().setPosX(tileSize * i + border);
                            table[i][j].getElement().setPosY(tileSize * j + border + topPanel);
                            addScore(table[i][j].getElement().getImageIndex(),table[i][j].getElement().getKind());
                            toInsert = createRandomGem();
                            mergeAt(i, j);
                            moveCount++;
                            needsCheck = true;
                        } else {
                            // Any other piece costs (imageIndex * kind)^4 points, clamped at 0,
                            // and fades out via matchedCells.
                            subtractScore(table[i][j].getElement().getImageIndex(),table[i][j].getElement().getKind());
                            table[i][j].getElement().setDone(true);
                            matchedCells.add(((new int[] { i, j })));
                            toInsert = createRandomGem();
                            moveCount++;
                            needsCheck = true;
                            soundManager.playDelete(soundEnabled);
                        }
                    }
                } else if (toInsert.getImageIndex() == 0 && toInsert.getKind() == 2) {
                    // 磨掉为空时
                    showToast(messages[1]);
                } else { 
                    // 生成新的点时
                    toInsert.setPosX(tileSize * i + border);
                    toInsert.setPosY(tileSize * j + border + topPanel);
                    table[i][j].setElement(toInsert);                        
                    if (toInsert.getImageIndex() == 0 && toInsert.getKind() == 1) {
                        // 万能块：逐个尝试各种类型，直到发生合并
                        int k = getImages().getLevelCounts().length;
                        boolean merged = false;
                        for (int l = 1; l <= k; l++) {
                            if (!merged) {
                                for (int i1 = 1; i1 <= getImages().getLevelCounts()[l - 1]; i1++) {
                                    table[i][j].getElement().setImageIndex(i1);
                                    table[i][j].getElement().setKind(l);
                                    mergeAt(i, j);
                                    if (table[i][j].getElement().getImageIndex() > i1|| table[i][j].getElement().getKind() != l) {
                                        merged = true;
                                        break;
                                    }
                                }

                            }
                        }

                        // With no merging type found, the wildcard settles as (1,2) and reloads
                        // its bitmaps.
                        if (!merged) {
                            table[i][j].getElement().setImageIndex(1);
                            table[i][j].getElement().setKind(2);
                            table[i][j].getElement().loadImages(1, 2, this);
                        }
                    }
                    // A (1,3) piece uses the enclosure rule instead of the normal group merge.
                    if (toInsert.getImageIndex() == 1 && toInsert.getKind() == 3) {
                        placeAndCheck(i, j);
                    } else {
                        mergeAt(i, j);
                    }
                    // Every placement draws a new next piece, counts a move and asks for a resolve
                    // pass on the next frame.
                    toInsert = createRandomGem();
                    moveCount++;
                    needsCheck = true;
                    soundManager.playPut(soundEnabled);
                }
            }
        }
        // Consuming the event keeps later events of the same gesture coming, such as the release
        // after a press.
        return true;
    }

    public void setImages(TileAtlas atlas) {
        images = atlas;
    }

    public void setScore(int i) {
        score = i;
    }

    public void setStorage(Tile tile) {
        storage = tile;
    }

    /**
     * Every method loops indexes 0 to 5, so the given array must be six by six with a Tile in
     * every slot.
     */
    public void setTable(Tile atile[][]) {
        table = atile;
    }

    public void setToInsert(Element element) {
        toInsert = element;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // A Java Thread cannot be started twice, so a thread that ended after an earlier
        // surfaceDestroyed is replaced with a new one before starting.
        if (canvasThread.getState() == java.lang.Thread.State.TERMINATED) {
            canvasThread = new RenderThread(getHolder(), this);
        }
        canvasThread.setRunning(true);
        canvasThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // Clears the running flag and waits for the thread to end before the surface goes away; an
        // interrupt while waiting is only printed.
        canvasThread.setRunning(false);
        try {
            canvasThread.join();
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
    }
}
