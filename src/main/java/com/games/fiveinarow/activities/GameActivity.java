/*
 * Runs one five-in-a-row game on a BoardView, either between two people or against the phone.
 * onCreate wires the buttons, banner ad and win listener, then queues initGame on the board view
 * so it runs after onCreate returns. initGame reads the board size, sound and difficulty from
 * preferences and the game mode from the launching intent. After each move, the board's
 * go-to-point listener may call thinking, which computes the computer's reply off the UI thread
 * and blocks touch until that reply is placed. onWin shows a dialog that either resets the board
 * through reNewGame or finishes the activity.
 */
package com.games.fiveinarow.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.games.fiveinarow.R;
import com.games.fiveinarow.dialogs.ThinkingDialog;
import com.games.fiveinarow.models.Point;
import com.games.fiveinarow.utils.FiveinarowAI;
import com.games.fiveinarow.utils.SessionManager;
import com.games.fiveinarow.utils.SoundUtils;
import com.games.fiveinarow.views.BoardView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameActivity extends Activity implements BoardView.OnWinListener, View.OnClickListener {

    private static final String TAG = GameActivity.class.getSimpleName();

    private BoardView mBoardView;
    private SharedPreferences mSharedPreferences;
    private TextView mTvX;
    private TextView mTvO;
    /**
     * Game mode: 0 is two humans, 1 is the human as player 1 against the phone as player 2, and 2
     * is the phone as player 1, moving first.
     */
    private int mGameMode;

    /**
     * Read from preferences in initGame; when false, the move sound is skipped.
     */
    private boolean mSoundEnable = true;
    /**
     * Board scale factors, indexed by the zoom-level constants below.
     */
    private static final float[] SCALES_MEASURE= { 0.75f, 1f, 1.5f, 2.0f };

    private static final int SMALLEST = 0;
    private static final int SMALLER = 1;
    private static final int LARGER = 2;
    private static final int LARGEST = 3;
    /**
     * mCurrentZoomLevel indexes SCALES_MEASURE and must stay within SMALLEST..LARGEST (0..3).
     * initGame applies the scale of the start level LARGER.
     */
    private int mCurrentZoomLevel = LARGER;
    /**
     * Holds the board; after a scale change it is asked to lay out again together with the board.
     */
    private FrameLayout mFlBoardContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        preUi();
        // Board setup is queued on the view's message queue instead of running inline, so it
        // happens after onCreate has finished.
        mBoardView.post(new Runnable() {

            @Override
            public void run() {
                initGame();
            }
        });
    }

    /**
     * Finds the views and registers this activity as the click and win listener. The banner ad is
     * loaded for every user, and subscribers get a height of 0 so it takes no space.
     */
    private void preUi() {
        mBoardView = this.findViewById(R.id.act_main_bv_main);
        this.findViewById(R.id.act_main_btn_reset_game).setOnClickListener(this);
        this.findViewById(R.id.act_main_btn_undo).setOnClickListener(this);
        this.findViewById(R.id.act_main_btn_zoom_in).setOnClickListener(this);
        this.findViewById(R.id.act_main_btn_zoom_out).setOnClickListener(this);

        mFlBoardContainer = this.findViewById(R.id.act_main_fl_board_container);
        AdView adView = this.findViewById(R.id.act_main_adv_bottom);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("128de332")
                .build();

        adView.loadAd(adRequest);

        SessionManager session = new SessionManager(getApplicationContext());
        if (!session.getSubscription()) {
            adView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            adView.getLayoutParams().height = 0;
        }

        mTvX = this.findViewById(R.id.act_main_tv_x_name);
        mTvO = this.findViewById(R.id.act_main_tv_o_name);
        mBoardView.setOnWinListener(this);
    }

    /**
     * The X label always names player 1 (the first piece), so in mode 1 it reads "you" and in mode
     * 2 it reads "phone". An unknown mode leaves both labels as they are.
     */
    private void setTextOfEachPlayer() {
        switch (mGameMode) {
            case 0:
                mTvX.setText(getString(R.string.player_1));
                mTvO.setText(getString(R.string.player_2));
                break;
            case 2:
                mTvX.setText(R.string.phone);
                mTvO.setText(R.string.you);
                break;
            case 1:
                mTvX.setText(R.string.you);
                mTvO.setText(R.string.phone);
                break;
            default:
                break;
        }
    }

    /**
     * Each preference read falls back to its default when the stored text is not a number, because
     * the parse exception is swallowed. The defaults are a board size of 19, difficulty 1 and mode
     * 1.
     */
    private void initGame () {

        // Applies the same start scale that mCurrentZoomLevel holds, so the zoom buttons step from
        // the right place.
        mBoardView.setScaleBoard(SCALES_MEASURE[LARGER]);

        int board_size = 19;
        int difficult = 1;
        mGameMode = 1;
        try {
            board_size = Integer.parseInt(mSharedPreferences.getString(getString(R.string.pref_board_size), 19 + ""));
        }catch (Exception e){}

        try {
            Intent intent = this.getIntent();
            if (intent != null && intent.hasExtra("game_mode")) {
                mGameMode = intent.getIntExtra("game_mode", 1);
            }
        }catch (Exception e){}

        setTextOfEachPlayer();

        /** Music preferences */
        mSoundEnable = mSharedPreferences.getBoolean(getString(R.string.pref_music_enable), true);

        /* Computer difficult settings */
        try {
            difficult = Integer.parseInt(mSharedPreferences.getString(getString(R.string.pref_computer_difficulty), 1 + "")) ;
        }catch (Exception e){}

        mBoardView.setBoardSize(board_size);
        try {
            mBoardView.resetDataBoard();
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        // The AI is configured statically, before any move is requested, with the difficulty read
        // above.
        FiveinarowAI.config(3, difficult);

        // In mode 2 the phone opens in the centre before the human can touch the board.
        if (mGameMode == 2) {
            addFirstMoveComputer();
            mBoardView.invalidate();
        }

        // p is the player who just moved. The listener also fires for the computer's own moves.
        mBoardView.setOnGoToPointListener(new BoardView.GoToPointListener() {
            @Override
            public void onGoToPoint(int p, int row, int col) {
                /* Move sound */
                if (mSoundEnable) {
                    SoundUtils.getInstance(getApplicationContext()).play();
                }

                // Once the game is decided, no sound-only move gets an AI reply.
                if (mBoardView.isFinish()){
                    return;
                }
                // Only the human's move triggers a reply. In mode 1 the computer's own move
                // arrives with p == 2 and falls through, which keeps the AI from answering itself
                // in a loop.
                if(mGameMode == 1 && p == 1) {
                    thinking(mBoardView.getData(), 2);
                } else if(mGameMode == 2 && p == 2){
                    thinking(mBoardView.getData(), 1);
                }

            }
            @Override
            public void onFillAllCell() {

                if (mBoardView.isFinish()){
                    return;
                }

                Toast.makeText(GameActivity.this, "Play again !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * onPreExecute runs on the UI thread, shows a non-cancelable dialog and turns off touch.
     * doInBackground searches for the move as player type. onPostExecute turns touch back on,
     * places the move and removes the dialog.
     */
    private void thinking(final int[][] data, final int type) {

        new AsyncTask<Void, Void, Void>() {

            ThinkingDialog dlg;
            private Point p;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dlg = new ThinkingDialog(GameActivity.this);
                dlg.setCancelable(false);
                dlg.show();
                mBoardView.setTouchInput(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                p = FiveinarowAI.getBestToMove(data, type);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                mBoardView.setTouchInput(true);

                // Placing the move fires the go-to-point listener with p == type, which does not
                // call thinking again.
                mBoardView.gotoPoint(p, type);

                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                    dlg = null;
                }

            }
        }.execute();
    }

    /**
     * Picks the centre cell. For example, size 19 gives (19 - 1) / 2 = 9 and size 20 gives 20 / 2
     * = 10, so the move is (9, 9) or (10, 10).
     */
    private void addFirstMoveComputer() {
        int row = mBoardView.getRowColSize();
        row = row % 2 == 0 ? row / 2 : (row - 1) / 2;
        mBoardView.gotoPoint(new Point(row, row), 1);

    }

    /**
     * The player number is read against the mode: a win by player 1 is "you won" in mode 1 but
     * "you lose" in mode 2. An unknown mode leaves msg null.
     */
    @Override
    public void onWin(int player) {
        String msg = null;
        switch (mGameMode) {
            case 0:
                if (player == 1) {
                    msg = getString(R.string.player_1) + " won !";
                } else {
                    msg = getString(R.string.player_2) + " won !";
                }
                break;

            case 2:
                if (player == 1) {
                    msg = getString(R.string.you_lose);
                } else {
                    msg = getString(R.string.you_won);
                }
                break;
            case 1:
                if (player == 1) {
                    msg = getString(R.string.you_won);
                } else {
                    msg = getString(R.string.you_lose);
                }
                break;
            default:
                break;
        }

        // The dialog cannot be cancelled, so the user must choose a new game or go back to the
        // menu.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(msg).
                setPositiveButton("New game", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reNewGame();
                    }
                }).
                setNegativeButton("Back to menu", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).
                setCancelable(false).
                create();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setAttributes(wlp);

        alertDialog.show();
        // Touch stays off until reNewGame turns it back on, so the finished board cannot be played
        // on.
        mBoardView.setTouchInput(false);
    }

    /**
     * Resets the board and turns touch back on. In mode 2 it places the phone's centre opening the
     * same way addFirstMoveComputer does. Any exception is only logged.
     */
    private void reNewGame() {
        try {
            mBoardView.resetDataBoard();
            mBoardView.setTouchInput(true);
            if (mGameMode == 2) {
                int row = mBoardView.getRowColSize();
                row = row % 2 == 0 ? row / 2 : (row - 1) / 2;
                mBoardView.gotoPoint(new Point(row, row), 1);
            }
            mBoardView.invalidate();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_main_btn_reset_game:
                reNewGame();
                break;
            case R.id.act_main_btn_undo:
                // undo returns false when there is no move to take back, and then the touch state
                // is left alone.
                if(!mBoardView.undo()) {
                    Toast.makeText(this, getString(R.string.nothing_to_undo), Toast.LENGTH_SHORT).show();
                    return;
                }
                // After an undo, touch is on only on the human's turn. In mode 2 the phone moves
                // first, so the human moves when the step count is odd (after 3 steps, touch is
                // on). In mode 1 the human moves when it is even. Mode 0 is left unchanged.
                if(mGameMode == 2) {
                    mBoardView.setTouchInput( mBoardView.getNumberOfStep() % 2 != 0);
                } else if(mGameMode == 1){
                    mBoardView.setTouchInput( mBoardView.getNumberOfStep() % 2 == 0 );
                }
                break;
            case R.id.act_main_btn_zoom_in:
                // The level is clamped at LARGEST, but the scale is applied again anyway. The
                // layout is redone only when setScaleBoard returns true.
                if (mCurrentZoomLevel < LARGEST)
                    mCurrentZoomLevel++;
                if (mBoardView.setScaleBoard(SCALES_MEASURE[mCurrentZoomLevel])) {
                    mFlBoardContainer.requestLayout();
                    mBoardView.requestLayout();
                }
                break;
            case R.id.act_main_btn_zoom_out:
                // The same as zoom in, clamped at SMALLEST.
                if (mCurrentZoomLevel > SMALLEST)
                    mCurrentZoomLevel--;
                if (mBoardView.setScaleBoard(SCALES_MEASURE[mCurrentZoomLevel])) {
                    mFlBoardContainer.requestLayout();
                    mBoardView.requestLayout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before finishing; choosing No just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle("Alert").setMessage("Are you sure to quit game ?").setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameActivity.this.finish();
                    }
                }).show();
    }


}
