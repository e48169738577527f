/*
 * Drives GameActivity through its board, buttons and dialogs in two-player (mode 0), one-player
 * (mode 1) and phone-first (mode 2) games. Each helper that taps a cell, clicks a button or
 * presses a dialog button then idles the main looper. That way posted work has run before the
 * asserts read the board, toasts or dialogs. The computer's search is made to run inline, so a
 * human tap returns only after the computer's answer is on the board.
 */
package com.games.fiveinarow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.games.fiveinarow.activities.GameActivity;
import com.games.fiveinarow.dialogs.ThinkingDialog;
import com.games.fiveinarow.models.Point;
import com.games.fiveinarow.views.BoardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * What the game screen does, with GameActivity started as the menu starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private GameActivity mActivity;
    private BoardView mBoard;

    @Before
    public void runSearchesOnTheCallingThread() {
        // The computer's search runs through the AsyncTask executor, and running it on the calling
        // thread makes each answer synchronous with the tap that caused it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Starts the game with the same game_mode extra the menu sends; idling afterwards lets posted
     * start-up work finish, such as the phone's opening move in mode 2.
     */
    static GameActivity startGame(int gameMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("game_mode", gameMode);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void start(int gameMode) {
        mActivity = startGame(gameMode);
        mBoard = mActivity.findViewById(R.id.act_main_bv_main);
    }

    static void tap(BoardView board, int row, int col) {
        float cell = (float) board.getWidth() / board.getRowColSize();
        // Sends a single ACTION_UP at the cell's centre, because BoardView acts on that action
        // alone; on a 19-cell board 950 px wide, each cell is 50 px, so (row 2, col 3) is sent to
        // x 175, y 125.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (col + 0.5f) * cell, (row + 0.5f) * cell, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        // Reads the most recent alert dialog's message, which is how the win, lose and quit
        // prompts are checked.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoPlayersAlternateAndFiveInARowWins() {
        start(0);
        assertEquals("Player 1", ((TextView) mActivity.findViewById(R.id.act_main_tv_x_name)).getText().toString());
        // Player 1 fills row 0 and player 2 fills row 5, one column each turn, so the tap at (0,
        // 4) makes player 1's five.
        for (int i = 0; i < 4; i++) {
            tap(mBoard, 0, i);
            tap(mBoard, 5, i);
        }
        assertEquals(1, mBoard.getData()[0][3]);
        assertEquals(2, mBoard.getData()[5][3]);
        tap(mBoard, 0, 4);
        assertEquals("Player 1 won !", latestMessage());
        // The win dialog's negative button ends the activity.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void onePlayerGetsTheComputersAnswerAndLosesToItsFive() {
        start(1);
        tap(mBoard, 9, 9);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ThinkingDialog);
        // The thinking dialog was created but is no longer showing, because the inline search has
        // already finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // There are two steps: the human's stone and the computer's answer.
        assertEquals(2, mBoard.getNumberOfStep());

        // These stones are written straight into the array, not through gotoPoint, so the board
        // holds four O stones in row 2 and the computer's next answer can complete a five.
        mBoard.getData()[2][3] = 2;
        mBoard.getData()[2][4] = 2;
        mBoard.getData()[2][5] = 2;
        mBoard.getData()[2][6] = 2;
        tap(mBoard, 15, 15);
        assertEquals("You lose !", latestMessage());
    }

    @Test
    public void phoneFirstOpensAtTheCentreAndAnswersTheHuman() {
        start(2);
        // In mode 2 the phone plays X at the centre of the default 19-cell board, so the human's
        // taps place O.
        assertEquals(1, mBoard.getData()[9][9]);
        assertEquals("Phone", ((TextView) mActivity.findViewById(R.id.act_main_tv_x_name)).getText().toString());
        tap(mBoard, 0, 0);
        assertEquals(2, mBoard.getData()[0][0]);
        assertEquals(3, mBoard.getNumberOfStep());
    }

    @Test
    public void newGameUndoZoomAndQuit() {
        start(0);
        // On an empty board, undo shows a toast and changes nothing.
        click(R.id.act_main_btn_undo);
        assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());
        tap(mBoard, 1, 1);
        tap(mBoard, 2, 2);
        click(R.id.act_main_btn_undo);
        assertEquals(0, mBoard.getData()[2][2]);
        assertEquals(1, mBoard.getNumberOfStep());
        click(R.id.act_main_btn_reset_game);
        assertEquals(0, mBoard.getData()[1][1]);
        assertEquals(0, mBoard.getNumberOfStep());

        int screen = mActivity.getResources().getDisplayMetrics().widthPixels;
        // The board starts 1.5 screen widths wide; the asserts expect 2 after two zoom-ins and
        // 0.75 after four zoom-outs.
        assertEquals((int) (screen * 1.5f), mBoard.getWidth());
        click(R.id.act_main_btn_zoom_in);
        click(R.id.act_main_btn_zoom_in);
        assertEquals(screen * 2, mBoard.getWidth());
        for (int i = 0; i < 4; i++) {
            click(R.id.act_main_btn_zoom_out);
        }
        assertEquals((int) (screen * 0.75f), mBoard.getWidth());

        // Back asks for confirmation, and the positive button ends the activity.
        mActivity.onBackPressed();
        assertEquals("Are you sure to quit game ?", latestMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aFullBoardWithNoFiveAsksToPlayAgainWithoutAnAnswer() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_board_size", "15").commit();
        start(1);
        // The computer's answers wait, so both colours are placed here; the human's last stone fills
        // the board, and a search for it would run at once.
        ShadowPausedAsyncTask.overrideExecutor(search -> { });
        // X where (col / 2 + row) is even, O elsewhere: no five anywhere.
        int[] next = {0, 0};
        // The 225 stones fill the 15×15 board, with step parity choosing the colour; next[colour]
        // scans cell indexes row by row for the next cell whose pattern value matches that colour.
        for (int step = 0; step < 225; step++) {
            int colour = step % 2;
            // For example, index 17 is row 1, col 2, and 2 / 2 + 1 = 2 is even, so that cell goes
            // to X; 113 cells are even, exactly X's share of the 225 steps, so neither colour runs
            // out.
            while ((next[colour] % 15 / 2 + next[colour] / 15) % 2 != colour) {
                next[colour]++;
            }
            if (step == 224) {
                // Searches are dropped for every stone but the last; for the last one they run
                // inline, so any answer sought for the filling stone would appear on the board
                // now.
                ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            }
            // gotoPoint is called directly, so the tap turn rule does not apply; colour + 1 gives
            // 1 for X and 2 for O.
            mBoard.gotoPoint(new Point(next[colour] / 15, next[colour] % 15), colour + 1);
            next[colour]++;
        }
        // Idling lets the work posted by the fill callback finish before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mBoard.isFinish());
        assertEquals("Play again !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newGameFromTheWinDialogClearsTheBoard() {
        start(0);
        // Player 1 fills column 0 and player 2 fills column 1, so the tap at (4, 0) wins for
        // player 1.
        for (int i = 0; i < 4; i++) {
            tap(mBoard, i, 0);
            tap(mBoard, i, 1);
        }
        tap(mBoard, 4, 0);
        // The win dialog's positive button starts a new game in the same activity: the board
        // empties and the next tap is player 1's again.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, mBoard.getNumberOfStep());
        tap(mBoard, 3, 3);
        assertEquals(1, mBoard.getData()[3][3]);
    }
}
