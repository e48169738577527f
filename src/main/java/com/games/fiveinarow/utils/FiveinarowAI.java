/*
 * Chooses a move on a five-in-a-row board stored as rows of ints, where 0 is an empty cell and 1
 * and 2 are the two players' stones. One shared instance holds the board, the number of candidate
 * cells tried per position and the search depth. getBestToMove stores the board and then asks
 * getBestMove for a cell. Candidate cells come from a heat map that scores each empty cell by the
 * 5-cell windows through it, with random tie-breaks among the top scores. At level 1 the top
 * candidate is returned at once; otherwise createChild grows a game tree on demand while getMaxVal
 * and getMinVal run alpha-beta over it, and evalBoard scores leaves so that positive values favour
 * player 1.
 */
package com.games.fiveinarow.utils;

import com.games.fiveinarow.models.CheckStatus;
import com.games.fiveinarow.models.Node;
import com.games.fiveinarow.models.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FiveinarowAI {

    // Điểm tấn công theo số quân cờ cùng màu trong một cụm 5 ô liên tiếp
    // (theo hàng ngang, dọc hoặc chéo).
    public static final int[] ATTACK_POINT = {0, 4, 25, 5000, 50000};
    // Điểm phòng thủ theo số quân cờ cùng màu trong một cụm 5 ô liên tiếp
    public static final int[] DEFENSE_POINT = {0, 2, 10, 3000, 25000};
    /**
     * Created on the first getInstance call; every caller shares it, so a search reads whatever
     * board was last passed to setData.
     */
    private static FiveinarowAI FIVEINAROW_AI;

    /**
     * Number of candidate cells per position, and so the length of every child array; the level-1
     * path reads index 0 and the tree path picks a random best child, so it must be at least 1.
     */
    private int mMaxNode;
    /**
     * Only the value 1 skips the tree; any other value, including ones below 1, runs the tree
     * search.
     */
    private int mLevel;
    public int[][] mData;
    /**
     * Ply at which tree nodes become leaves; it is derived from the level in setLevel.
     */
    private int mDepth;

    private FiveinarowAI() {
        this.mMaxNode = 3;
        this.mLevel = 1;
        this.mDepth = 1;
    }

    public static final void config(int maxNode, int level) {
        FiveinarowAI.getInstance().setMaxNode(maxNode);
        FiveinarowAI.getInstance().setLevel(level);
    }

    public static final FiveinarowAI getInstance() {
        if (FIVEINAROW_AI == null) {
            FIVEINAROW_AI = new FiveinarowAI();
            // FIVEINAROW_AI is assigned before config runs, so the getInstance calls inside config
            // return this object instead of building another.
            config(3, 1);
        }
        return FIVEINAROW_AI;
    }

    /**
     * The board is stored by reference, but getBestMove and createChild work only on copies made
     * by Utils.cloneArray, so the caller's array is not written.
     */
    public static final Point getBestToMove(int[][] data, int player) {
        getInstance().setData(data);
        return getInstance().getBestMove(player);
    }

    /**
     * Hàm dánh giá điểm số cho bàn cờ thể hiện mức độ phù hợp cho việc đánh.
     * Mỗi ô trống nhận điểm tấn công/phòng thủ từ các cụm 5 ô chứa nó
     * chỉ có quân của một bên; cụm có 4 quân thì điểm của ô được nhân đôi.
     */

    private int[][] getEvalChessBoard(int[][] chessboard, int player) {

        // Assumes a rectangular board with at least one row; only empty cells ever receive points,
        // so occupied cells stay 0 in the result.
        int row = chessboard.length;
        int col = chessboard[0].length;
        int[][] eval = new int[row][col];

        /*
        Xét các ô trên hàng ngangs
         */
        for (int i = 0; i < row; i++) {
            // Window starts stop at col - 5 so the last cell, j + 4, stays on the board; a board
            // narrower than five columns gets no horizontal windows.
            for (int j = 0; j < col - 4; j++) {
                // Đếm số quân 1 (x) trong cụm 5 ô liên tiếp trên hàng ngang.
                int x = 0;
                // Đếm số quân 2 (o) trong cụm 5 ô liên tiếp trên hàng ngang.
                int o = 0;
                // Số ô đã xét trong cụm 5 ô.
                int k = 0;

                // Dừng đếm sớm khi cụm đã có quân của cả hai bên.
                while (k < 5 && o * x == 0) {
                    if (chessboard[i][j + k] == 1) {
                        x++;
                    }
                    if (chessboard[i][j + k] == 2) {
                        o++;
                    }
                    k++;
                }
                // Leaving the count early means both colours sit in the window, so neither side
                // can make five there.
                if (k < 5) {
                    continue;
                }

                // x == o can only hold here when both are 0, so an empty window scores nothing; a
                // window of five same stones has no empty cell, so index 5 of the point tables is
                // never read.
                if (o * x != 0 || x == o) {
                    continue;
                }

                for (k = 0; k < 5; k++) {
                    if (chessboard[i][j + k] != 0) {
                        continue;
                    }

                    // Stones of the side passed as player earn attack points and the other side's
                    // earn defense points; with player 1, a window holding two 1-stones adds
                    // ATTACK_POINT[2] = 25 to each of its three empty cells, and one holding three
                    // 2-stones adds DEFENSE_POINT[3] = 3000 to each of its two.
                    if (x == 0) {
                        if (player == 1) {
                            eval[i][j + k] = eval[i][j + k] + DEFENSE_POINT[o];
                        } else {
                            eval[i][j + k] = eval[i][j + k] + ATTACK_POINT[o];
                        }
                    }

                    if (o == 0) {
                        if (player == 2) {
                            eval[i][j + k] = eval[i][j + k] + DEFENSE_POINT[x];
                        } else {
                            eval[i][j + k] = eval[i][j + k] + ATTACK_POINT[x];
                        }
                    }
                    // The doubling applies to the cell's whole running total, including points
                    // from windows scanned earlier, so a cell scored 50000 becomes 100000; points
                    // added by later windows are not doubled by this step.
                    if (x == 4 || o == 4) {
                        eval[i][j + k] = 2 * eval[i][j + k];
                    }
                }

            }
        }
        // Xét các ô trên hàng dọc
        for (int j = 0; j < col; j++) {
            // Same scoring as the horizontal pass, with each window running down one column.
            for (int i = 0; i < row - 4; i++) {
                int x = 0, o = 0, k = 0;

                while (k < 5 && o * x == 0) {
                    if (chessboard[i + k][j] == 1) {
                        x++;
                    }
                    if (chessboard[i + k][j] == 2) {
                        o++;
                    }
                    k++;
                }

                if (k < 5) {
                    continue;
                }

                if (o * x != 0 || x == o) {
                    continue;
                }

                for (k = 0; k < 5; k++) {
                    if (chessboard[i + k][j] != 0) {
                        continue;
                    }
                    if (x == 0) {
                        if (player == 1) {
                            eval[i + k][j] = eval[i + k][j] + DEFENSE_POINT[o];
                        } else {
                            eval[i + k][j] = eval[i + k][j] + ATTACK_POINT[o];
                        }
                    }
                    if (o == 0) {
                        if (player == 2) {
                            eval[i + k][j] = eval[i + k][j] + DEFENSE_POINT[x];
                        } else {
                            eval[i + k][j] = eval[i + k][j] + ATTACK_POINT[x];
                        }
                    }
                    if (x == 4 || o == 4) {
                        eval[i + k][j] = 2 * eval[i + k][j];
                    }
                }
            }
        }

        // xét các đường chéo xuống
        for (int j = 0; j < col - 4; j++) {
            // Windows run down-right from (i, j) to (i + 4, j + 4); here y counts stones of player
            // 2.
            for (int i = 0; i < row - 4; i++) {
                int x = 0, y = 0, k = 0;
                while (k < 5 && x * y == 0) {
                    if (chessboard[i + k][j + k] == 1) {
                        x++;
                    }
                    if (chessboard[i + k][j + k] == 2) {
                        y++;
                    }
                    k++;
                }

                if (k < 5) {
                    continue;
                }

                if (x * y != 0 || x == y) {
                    continue;
                }

                for (k = 0; k < 5; k++) {
                    if (chessboard[i + k][j + k] != 0) {
                        continue;
                    }
                    if (x == 0) {
                        if (player == 1) {
                            eval[i + k][j + k] = eval[i + k][j + k] + DEFENSE_POINT[y];
                        } else {
                            eval[i + k][j + k] = eval[i + k][j + k] + ATTACK_POINT[y];
                        }
                    }
                    if (y == 0) {
                        if (player == 2) {
                            eval[i + k][j + k] = eval[i + k][j + k] + DEFENSE_POINT[x];
                        } else {
                            eval[i + k][j + k] = eval[i + k][j + k] + ATTACK_POINT[x];
                        }
                    }
                    if (x == 4 || y == 4) {
                        eval[i + k][j + k] = 2 * eval[i + k][j + k];
                    }
                }
            }
        }

        // Xét các đường chéo lên
        for (int i = 4; i < row; i++) {
            // The outer loop starts i at 4 so that i - k never goes below 0; windows run up-right
            // from (i, j) to (i - 4, j + 4).
            for (int j = 0; j < col - 4; j++) {
                int x = 0, y = 0, k = 0;
                while (k < 5 && x * y == 0) {
                    if (chessboard[i - k][j + k] == 1) {
                        x++;
                    }
                    if (chessboard[i - k][j + k] == 2) {
                        y++;
                    }
                    k++;
                }

                if (k < 5) {
                    continue;
                }

                if (x * y != 0 || x == y) {
                    continue;
                }

                for (k = 0; k < 5; k++) {
                    if (chessboard[i - k][j + k] != 0) {
                        continue;
                    }
                    if (x == 0) {
                        if (player == 1) {
                            eval[i - k][j + k] = eval[i - k][j + k] + DEFENSE_POINT[y];
                        } else {
                            eval[i - k][j + k] = eval[i - k][j + k] + ATTACK_POINT[y];
                        }
                    }
                    if (y == 0) {
                        if (player == 2) {
                            eval[i - k][j + k] = eval[i - k][j + k] + DEFENSE_POINT[x];
                        } else {
                            eval[i - k][j + k] = eval[i - k][j + k] + ATTACK_POINT[x];
                        }
                    }
                    if (x == 4 || y == 4) {
                        eval[i - k][j + k] = 2 * eval[i - k][j + k];
                    }
                }
            }
        }
        return eval;
    }

    /**
     * Integer.MIN_VALUE as the start lets any cell, including ones already marked as taken, set
     * the maximum.
     */
    private int getMaxValFromArray(int[][] chessboard) {
        int row = chessboard.length;
        int col = chessboard[0].length;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                if (max < chessboard[i][j]) {
                    max = chessboard[i][j];
                }
            }
        }
        return max;
    }

    /**
     * A single empty cell (0) is enough to make the board not full.
     */
    private boolean isFull(int[][] chessboard) {
        for (int i = 0; i < chessboard.length; i++) {
            for (int j = 0; j < chessboard[0].length; j++) {
                if (chessboard[i][j] == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns mMaxNode cells in pick order; only the local heat map is marked as cells are taken,
     * and the board passed in is not written.
     */
    private Point[] getListPositionMax(int[][] chessboard, int player) {
        int[][] eval = getEvalChessBoard(chessboard, player);
        int rows = eval.length;
        int cols = eval[0].length;

        Point[] listMax = new Point[mMaxNode];
        List<Point> list = new ArrayList<>();
        Random rd = new Random();

        for (int i = 0; i < mMaxNode; i++) {
            list.clear();
            int max = getMaxValFromArray(eval);
            // Zero means no unpicked cell has a positive score, since occupied cells score 0 and
            // picked cells now hold Integer.MIN_VALUE.
            if (max == 0) {
                // Không còn ô có điểm: lấy các ô trống đầu tiên trên bàn cờ hiện tại
                // Cells taken in an earlier round hold Integer.MIN_VALUE and are skipped.
                for (int a = 0; a < rows; a++) {
                    for (int b = 0; b < cols; b++) {
                        if (chessboard[a][b] == 0 && eval[a][b] == 0) {
                            listMax[i] = new Point(a, b);
                            // i advances here as each cell is stored; this branch always returns,
                            // so the outer loop never adds its own increment afterwards.
                            i++;
                            if (i == mMaxNode) {
                                return listMax;
                            }
                        }
                    }
                }
                // When there are fewer such cells than mMaxNode, the remaining slots repeat the
                // first cell taken, so the array never holds a null while at least one empty cell
                // exists.
                for (int k = i; k < mMaxNode; k++) {
                    listMax[k] = listMax[0];
                }
                return listMax;
            }
            // Every cell tied at the top score is removed at once and one of them is picked at
            // random, so the next round drops to the next lower score: with cells scored 100, 100
            // and 50 and mMaxNode 2, the picks are one of the 100s and then the 50.
            for (int a = 0; a < rows; a++) {
                for (int b = 0; b < cols; b++) {
                    if (eval[a][b] == max) {
                        list.add(new Point(a, b));
                        eval[a][b] = Integer.MIN_VALUE;
                    }
                }
            }
            listMax[i] = list.get(rd.nextInt(list.size()));
        }


        return listMax;
    }


    /**
     * At level 1 the engine picks the best-scored cell without a tree. At higher levels it runs
     * alpha-beta over mMaxNode candidates at each level, where player 1 seeks the highest score and
     * player 2 the lowest.
     */
    public Point getBestMove(int player) {

        if (mLevel == 1) {
            // The first candidate is a random pick among the cells tied for the highest heat-map
            // score for this player.
            return getListPositionMax(Utils.cloneArray(mData), player)[0];
        }


        // The root stands for the position after the opponent's move, so the first ply of children
        // places stones of player.
        Node root = new Node();
        root.setData(Utils.cloneArray(mData));
        root.setLevel(0);
        root.setPlayer(enemyType(player));
        createChild(root);
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        List<Point> scoredChildren = new ArrayList<Point>();
        if (player == 1) {
            for (int i = 0; i < mMaxNode; i++) {
                // min is never lowered in this branch, so each child is searched with the full
                // window; player 2 moves next at these children, hence getMinVal.
                int val = this.getMinVal(root.getChilds()[i], Integer.MIN_VALUE, min);
                if (max <= val) {
                    max = val;
                    // Point is reused as a pair of child index and score, recorded only when the
                    // score ties or beats the best so far.
                    scoredChildren.add(new Point(i, max));
                }
            }
        } else {
            for (int i = 0; i < mMaxNode; i++) {
                // max stays Integer.MIN_VALUE here, so every child also gets the full window;
                // player 1 moves next at these children, hence getMaxVal.
                int val = this.getMaxVal(root.getChilds()[i], max, Integer.MAX_VALUE);
                if (min >= val) {
                    min = val;
                    scoredChildren.add(new Point(i, min));
                }
            }
        }
        boolean maximising = player == 1;
        Random rd = new Random();
        int bestScore = min;
        if (player == 1) {
            bestScore = max;
        }

        // A maximiser moves bestScore to any higher score and a minimiser to any score not higher,
        // which leaves the highest or the lowest score.
        for (int i = 0; i < scoredChildren.size(); i++) {
            boolean isHigher = bestScore < scoredChildren.get(i).getY();
            if (isHigher == maximising) {
                bestScore = scoredChildren.get(i).getY();
            }
        }
        List<Integer> bestChildren = new ArrayList<Integer>();
        // With player 1 and child scores 5, 3, 5, the pairs recorded are (0, 5) and (2, 5),
        // bestScore is 5, and index 0 or 2 is returned with equal chance.
        for (int i = 0; i < scoredChildren.size(); i++) {
            if (scoredChildren.get(i).getY() == bestScore) {
                bestChildren.add(scoredChildren.get(i).getX());
            }
        }
        int index = rd.nextInt(bestChildren.size());
        return root.getChilds()[bestChildren.get(index)].getLocation();
    }

    /**
     * Gives a node mMaxNode children, each a copy of its board plus one stone of the side to move
     * at a candidate cell, and marks which children are leaves and their scores; nodes are
     * expanded only when the search reaches them.
     */
    private void createChild(Node root) {
        Node[] childs = new Node[mMaxNode];
        Point[] maxPos = getListPositionMax(Utils.cloneArray(root.getData()), enemyType(root.getPlayer()));
        for (int i = 0; i < mMaxNode; i++) {
            childs[i] = new Node(null, maxPos[i]);
            childs[i].setData(Utils.cloneArray(root.getData()));
            childs[i].getData()[maxPos[i].getX()][maxPos[i].getY()] = enemyType(root.getPlayer());
            childs[i].setLevel(root.getLevel() + 1);
            childs[i].setPlayer(enemyType(root.getPlayer()));
            // A total of 100000 either way matches one cell doubled by a four-stone window, so such
            // boards are scored as they stand and not searched further.
            int val = this.evalBoard(Utils.cloneArray(childs[i].getData()));
            if (Math.abs(val) >= 100000) {
                childs[i].setLeaf(true);
                childs[i].setVal(val);
            }
            // A finished game replaces any heat-map score set just above with the win score.
            CheckStatus chk = Utils.isFinish(childs[i].getData(), maxPos[i].getX(), maxPos[i].getY());
            if (chk.isFinish()) {
                childs[i].setLeaf(true);
                // A win counts 100000 for player 1 and -100000 for player 2. Integer division is
                // done first: 500 / 1 = 500, 500 / 2 = 250, 500 / 3 = 166. A win found at a
                // shallower level is weighted more.
                childs[i].setVal(500 / childs[i].getLevel() * (childs[i].getPlayer() == 1 ? 100000 : -100000));
            } else {
                // A full board has no move left to search.
                if (childs[i].getLevel() == mDepth || isFull(childs[i].getData())) {
                    childs[i].setLeaf(true);
                    int[][] clone = Utils.cloneArray(childs[i].getData());
                    childs[i].setVal(this.evalBoard(clone));
                }
            }
        }

        root.setChilds(childs);
    }

    /**
     * Alpha-beta node where player 1 moves next: max is alpha and min is beta, and the loop stops
     * once alpha reaches beta because the minimising parent would not choose this branch.
     */
    private int getMaxVal(Node root, int max, int min) {
        if (root.isLeaf()) {
            return root.getVal();
        }
        this.createChild(root);
        for (int i = 0; i < mMaxNode; i++) {
            int temp = this.getMinVal(root.getChilds()[i], max, min);
            max = Math.max(max, temp);
            if (max >= min) {
                break;
            }
        }
        return max;
    }

    /**
     * Mirror of getMaxVal for nodes where player 2 moves next, lowering beta instead of raising
     * alpha.
     */
    private int getMinVal(Node root, int max, int min) {
        if (root.isLeaf()) {
            return root.getVal();
        }
        this.createChild(root);
        for (int i = 0; i < mMaxNode; i++) {
            int temp = this.getMaxVal(root.getChilds()[i], max, min);
            min = Math.min(min, temp);
            if (max >= min) {
                break;
            }
        }
        return min;
    }

    /**
     * Player 1's map scores their stones as attack and player 2's as defense, and the other map
     * does the reverse; a window with three 1-stones adds 5000 per empty cell to sum1 and 3000 to
     * sum2, a net 2000 per cell for player 1 before any doubling.
     */
    private int evalBoard(int[][] chessboard) {
        int sum1 = 0, sum2 = 0;
        int[][] eval1 = getEvalChessBoard(chessboard, 1);
        int[][] eval2 = getEvalChessBoard(chessboard, 2);

        for (int i = 0; i < eval1.length; i++) {
            for (int j = 0; j < eval1[0].length; j++) {
                sum1 += eval1[i][j];
            }
        }

        for (int i = 0; i < eval2.length; i++) {
            for (int j = 0; j < eval2[0].length; j++) {
                sum2 += eval2[i][j];
            }
        }
        return sum1 - sum2;
    }

    public int[][] getData() {
        return mData;
    }

    public void setData(int[][] mData) {
        this.mData = mData;
    }

    public int getMaxNode() {
        return mMaxNode;
    }

    public void setMaxNode(int mMaxNode) {
        this.mMaxNode = mMaxNode;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * The depth is recomputed here, so the level must be changed through this setter for the two
     * to agree.
     */
    public void setLevel(int mLevel) {
        this.mLevel = mLevel;
        this.mDepth = convertLevelToDepth(mLevel);
    }

    /**
     * Levels above 3 map to 7, below the 8 of level 3; levels below 1 map to 1.
     */
    private int convertLevelToDepth(int level) {
        switch (level) {
            case 1:
                return 1;
            case 2:
                return 6;
            case 3:
                return 8;
            default:
                if (level < 1) {
                    return 1;
                }
                return 7;
        }
    }

    /**
     * Any value other than 1, including 0, maps to player 1.
     */
    private int enemyType(int player) {
        return (player == 1) ? 2 : 1;
    }
}
