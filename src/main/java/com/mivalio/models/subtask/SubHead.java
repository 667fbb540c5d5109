package com.mivalio.models.subtask;

/**
 * A column sub-head the table screen builds from a head.
 */
public class SubHead {
    private int id;
    private String head;
    private String val;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getHead() { return head; }
    public void setHead(String head) { this.head = head; }
    public String getVal() { return val; }
    public void setVal(String val) { this.val = val; }
}
