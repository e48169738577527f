/*
 * Holds a search node's state as plain fields with getters and setters; nothing here computes
 * anything, so the search code alone gives level, val and leaf their meaning.
 */
package com.games.fiveinarow.models;

/**
 * A node of FiveinarowAI's search tree: the board after the move at location, made by player.
 */
public class Node {

    /**
     * The array is stored as given, not copied, so a caller that changes it also changes this
     * node's board.
     */
    private int[][] data;
    private int level;
    private int player;
    private int val;
    private boolean leaf;
    /**
     * Stays null until setChilds is called, just as data and location stay null after the
     * no-argument constructor.
     */
    private Node[] childs;
    private Point location;

    public Node() {
    }

    public Node(int[][] data, Point location) {
        this.data = data;
        this.location = location;
    }

    public int[][] getData() {
        return data;
    }

    public void setData(int[][] data) {
        this.data = data;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPlayer() {
        return player;
    }

    public void setPlayer(int player) {
        this.player = player;
    }

    public int getVal() {
        return val;
    }

    public void setVal(int val) {
        this.val = val;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public Node[] getChilds() {
        return childs;
    }

    public void setChilds(Node[] childs) {
        this.childs = childs;
    }

    /**
     * Location has no setter, so only the two-argument constructor can give it a value.
     */
    public Point getLocation() {
        return location;
    }
}
