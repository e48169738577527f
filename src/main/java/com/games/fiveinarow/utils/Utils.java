package com.games.fiveinarow.utils;

import com.games.fiveinarow.models.CheckStatus;
import com.games.fiveinarow.models.Point;

public class Utils {

    private Utils() {
    }

    /**
     * Checks only the lines that pass through (x, y), which must be inside the board. A null board
     * or an empty cell returns not finished.
     */
    public static final CheckStatus isFinish(int[][] chessBoard, int x, int y) {
        if (chessBoard == null || chessBoard[0] == null) {
            return new CheckStatus(false, null, null);
        }
        int row = chessBoard.length;
        int col = chessBoard[0].length;
        int player = chessBoard[x][y];

        if (player == 0) {
            return new CheckStatus(false, null, null);
        }

        /*
        Một trường hợp kiểm tra,
        Lần lượt các trường hợp kiểm tra theo bên trái, bên phải,theo chiều dọc lên trên, dọc xuống dưới, tương tự cho đường chéo, chéo ngược
         */
        int j_first = y;
        /*
        Kiểm tra từ ô đầu tiên lân cận sang phải khi chưa đến cuối hàng,
        và ô hiện tại có cùng người chơi(màu)
         */
        while (j_first + 1 < col && chessBoard[x][j_first + 1] == player) {
            j_first++;
        }
        /*
        Tương tự kiểm tra từ ô đầu tiên lần cận sang trái
         */
        int j_last = y;
        while (j_last - 1 >= 0 && chessBoard[x][j_last - 1] == player) {
            j_last--;
        }
        // A run counts when it holds 5 or more stones, so a longer run also finishes the game. The
        // two ends of the run are returned.
        if (j_first - j_last + 1 >= 5) {
            return new CheckStatus(true, new Point(x, j_first), new Point(x, j_last));
        }
        /*
        Kiểm tra hàng dọc. cùng cách tính ở trên.
         y cố định, thay đổi X
         */
        int i_first = x;
        while (i_first + 1 < row && chessBoard[i_first + 1][y] == player) {
            i_first++;
        }
        int i_last = x;
        while (i_last - 1 >= 0 && chessBoard[i_last - 1][y] == player) {
            i_last--;
        }
        if (i_first - i_last + 1 >= 5) {
            return new CheckStatus(true, new Point(i_first, y), new Point(i_last, y));
        }
        /*
        Kiểm tra theo đường chéo.cùng cách tính ở trên
         */
        i_first = x;
        j_first = y;
        while (j_first + 1 < col && i_first + 1 < row && chessBoard[i_first + 1][j_first + 1] == player) {
            i_first++;
            j_first++;
        }
        i_last = x;
        j_last = y;
        while (j_last - 1 >= 0 && i_last - 1 >= 0 && chessBoard[i_last - 1][j_last - 1] == player) {
            i_last--;
            j_last--;
        }
        // Both walks move one row and one column per step, so the column span equals the length of
        // the run.
        if (j_first - j_last + 1 >= 5) {
            return new CheckStatus(true, new Point(i_first, j_first), new Point(i_last, j_last));
        }
        /*
        Kiểm tra đường chéo ngược.cùng cách tính ở trên
         */
        i_first = x;
        j_first = y;
        /*
        các ô lân cận theo y tăng, x giảm (lên trên)
         */
        while (j_first + 1 < col && i_first - 1 >= 0 && chessBoard[i_first - 1][j_first + 1] == player) {
            i_first--;
            j_first++;
        }
        /*
        các ô lân cận theo y giảm, x tăng (xuống dưới)
         */
        i_last = x;
        j_last = y;
        while (j_last - 1 >= 0 && i_last + 1 < row && chessBoard[i_last + 1][j_last - 1] == player) {
            i_last++;
            j_last--;
        }
        if (j_first - j_last + 1 >= 5) {
            return new CheckStatus(true, new Point(i_first, j_first), new Point(i_last, j_last));
        }
        return new CheckStatus(false, null, null);
    }

    public static final int[] cloneArray(int input[]) {
        if (input == null) return null;
        int[] tmp = new int[input.length];
        for (int i = 0; i < input.length; i++) {
            tmp[i] = input[i];
        }
        return tmp;
    }

    /**
     * Rows are copied one by one, so changes to the copy never reach the input. A null row stays
     * null, and every other row is sized to the length of row 0.
     */
    public static final int[][] cloneArray(int input[][]) {
        if (input == null) return null;
        int[][] tmp = new int[input.length][];
        for (int i = 0; i < input.length; i++) {
            if (input[i] == null) continue;
            tmp[i] = new int[input[0].length];
            for (int j = 0; j < input[0].length; j++) {
                tmp[i][j] = input[i][j];
            }
        }
        return tmp;
    }
}
