package com.games.fiveinarow.models;

/**
 * The result of Utils.isFinish: whether the move made five in a row, and the two ends of that run.
 */
public class CheckStatus {

    private final boolean finish;
    private final Point first;
    private final Point last;

    public CheckStatus(boolean finish, Point first, Point last) {
        this.finish = finish;
        this.first = first;
        this.last = last;
    }

    public boolean isFinish() {
        return finish;
    }

    public Point getFirst() {
        return first;
    }

    public Point getLast() {
        return last;
    }
}
