/*
 * Node that wraps one Dot and has two outgoing links. SnowView1 builds a lattice of these in which
 * next1 and next2 point to neighbouring dots in the following row. Both links start null and stay
 * null until they are set.
 */
package com.test.data;

public class TreeNode {

    private TreeNode next1 = null, next2 = null;
    private Dot data;

    public TreeNode(Dot data) {
        this.data = data;
    }

    public TreeNode getNext1() {
        return next1;
    }

    public void setNext1(TreeNode next1) {
        this.next1 = next1;
    }

    public TreeNode getNext2() {
        return next2;
    }

    public void setNext2(TreeNode next2) {
        this.next2 = next2;
    }

    public Dot getData() {
        return data;
    }

    public void setData(Dot data) {
        this.data = data;
    }
}
