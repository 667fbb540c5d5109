package com.mivalio.models.subtask;

/**
 * One table cell. An edit waits in updatedValue until the table is saved; loc holds the address of
 * a location cell.
 */
public class Body {
    private int id;
    private String head;
    private boolean isEditable;
    private String val;
    private String updatedValue;
    private String loc;

    /**
     * The stored value, "" when none; the column type is not needed to read it.
     */
    public String getVal(String type) { return val == null ? "" : val; }
    public void setVal(String val) { this.val = val; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getHead() { return head; }
    public void setHead(String head) { this.head = head; }
    public boolean isEditable() { return isEditable; }
    public void setEditable(boolean editable) { isEditable = editable; }
    public String getUpdatedValue() { return updatedValue; }
    public void setUpdatedValue(String updatedValue) { this.updatedValue = updatedValue; }
    public String getLoc() { return loc; }
    public void setLoc(String loc) { this.loc = loc; }
}
