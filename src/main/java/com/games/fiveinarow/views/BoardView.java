package com.games.fiveinarow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.games.fiveinarow.models.CheckStatus;
import com.games.fiveinarow.models.Point;
import com.games.fiveinarow.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The board: an N×N grid with X for player 1's stones and O for player 2's. A tap on an empty cell
 * places the stone of the side to move; player 1 moves when the number of steps is even.
 */
public class BoardView extends View {

    public interface OnWinListener {
        void onWin(int player);
    }

    public interface GoToPointListener {
        void onGoToPoint(int p, int row, int col);

        void onFillAllCell();
    }

    private static final int BOARD_COLOR = Color.rgb(0xFF, 0xF8, 0xE1);
    private static final int LINE_COLOR = Color.rgb(0x9E, 0x9E, 0x9E);
    private static final int X_COLOR = Color.rgb(0xC6, 0x28, 0x28);
    private static final int O_COLOR = Color.rgb(0x15, 0x65, 0xC0);
    private static final int WIN_COLOR = Color.rgb(0x2E, 0x7D, 0x32);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The stones in the order they were placed, for undo. */
    private final List<Point> mSteps = new ArrayList<>();
    private int mBoardSize = 19;
    private int[][] mData;
    private CheckStatus mStatus;
    private float mScale = 1f;
    private boolean mTouchInput = true;
    private OnWinListener mOnWinListener;
    private GoToPointListener mGoToPointListener;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        resetDataBoard();
    }

    public void setOnWinListener(OnWinListener listener) {
        mOnWinListener = listener;
    }

    public void setOnGoToPointListener(GoToPointListener listener) {
        mGoToPointListener = listener;
    }

    public void setBoardSize(int size) {
        mBoardSize = size;
    }

    public int getRowColSize() {
        return mBoardSize;
    }

    public int[][] getData() {
        return mData;
    }

    public int getNumberOfStep() {
        return mSteps.size();
    }

    public void setTouchInput(boolean touchInput) {
        mTouchInput = touchInput;
    }

    public boolean isFinish() {
        return mStatus != null && mStatus.isFinish();
    }

    public void resetDataBoard() {
        mData = new int[mBoardSize][mBoardSize];
        mSteps.clear();
        mStatus = null;
        invalidate();
    }

    /**
     * Returns whether the scale changed. The board's measured size follows the scale.
     */
    public boolean setScaleBoard(float scale) {
        if (scale == mScale) {
            return false;
        }
        mScale = scale;
        requestLayout();
        return true;
    }

    /**
     * Places the stone of player type at point. The game is marked finished before the listeners
     * hear of the move. A stone that fills the board without a five is reported by onFillAllCell
     * alone, so that no answer to it is sought.
     */
    public void gotoPoint(Point point, int type) {
        mData[point.getX()][point.getY()] = type;
        mSteps.add(point);
        mStatus = Utils.isFinish(mData, point.getX(), point.getY());
        invalidate();
        boolean filled = !mStatus.isFinish() && mSteps.size() == mBoardSize * mBoardSize;
        if (mGoToPointListener != null && !filled) {
            mGoToPointListener.onGoToPoint(type, point.getX(), point.getY());
        }
        if (mStatus.isFinish()) {
            if (mOnWinListener != null) {
                mOnWinListener.onWin(type);
            }
        } else if (filled && mGoToPointListener != null) {
            mGoToPointListener.onFillAllCell();
        }
    }

    /**
     * Takes the last stone back, with the finished state that it made. Returns false when there is
     * no stone to take back.
     */
    public boolean undo() {
        if (mSteps.isEmpty()) {
            return false;
        }
        Point last = mSteps.remove(mSteps.size() - 1);
        mData[last.getX()][last.getY()] = 0;
        mStatus = null;
        invalidate();
        return true;
    }

    /** The board is a square as wide as the screen times the scale; the container scrolls it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) (getResources().getDisplayMetrics().widthPixels * mScale);
        setMeasuredDimension(side, side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float cell = (float) getWidth() / mBoardSize;
        int row = (int) (event.getY() / cell);
        int col = (int) (event.getX() / cell);
        if (mTouchInput && !isFinish() && row >= 0 && row < mBoardSize && col >= 0 && col < mBoardSize
                && mData[row][col] == 0) {
            gotoPoint(new Point(row, col), mSteps.size() % 2 == 0 ? 1 : 2);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / mBoardSize;
        float pad = cell / 5;
        canvas.drawColor(BOARD_COLOR);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(LINE_COLOR);
        for (int i = 0; i <= mBoardSize; i++) {
            canvas.drawLine(0, i * cell, getWidth(), i * cell, mPaint);
            canvas.drawLine(i * cell, 0, i * cell, getWidth(), mPaint);
        }
        mPaint.setStrokeWidth(cell / 10);
        for (int row = 0; row < mBoardSize; row++) {
            for (int col = 0; col < mBoardSize; col++) {
                float left = col * cell;
                float top = row * cell;
                if (mData[row][col] == 1) {
                    mPaint.setColor(X_COLOR);
                    canvas.drawLine(left + pad, top + pad, left + cell - pad, top + cell - pad, mPaint);
                    canvas.drawLine(left + cell - pad, top + pad, left + pad, top + cell - pad, mPaint);
                } else if (mData[row][col] == 2) {
                    mPaint.setColor(O_COLOR);
                    canvas.drawCircle(left + cell / 2, top + cell / 2, cell / 2 - pad, mPaint);
                }
            }
        }
        if (isFinish()) {
            mPaint.setColor(WIN_COLOR);
            Point first = mStatus.getFirst();
            Point last = mStatus.getLast();
            canvas.drawLine((first.getY() + 0.5f) * cell, (first.getX() + 0.5f) * cell,
                    (last.getY() + 0.5f) * cell, (last.getX() + 0.5f) * cell, mPaint);
        }
    }
}
