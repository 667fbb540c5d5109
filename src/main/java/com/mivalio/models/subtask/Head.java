/*
 * Describes one table column as plain fields with getters, and with setters for all but the
 * mandatory flag.
 */
package com.mivalio.models.subtask;

/**
 * One table column: label, id, type (e.g. "location") and its mandatory and editable flags.
 */
public class Head {
    private int id;
    private String label;
    private String type;
    private boolean isMandatory;
    /**
     * This is the column-level editable flag; each Body cell carries its own isEditable as well.
     */
    private boolean isEditable;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /**
     * isMandatory has no setter, so it keeps whatever value the object was filled with.
     */
    public boolean isMandatory() { return isMandatory; }
    public boolean isEditable() { return isEditable; }
    public void setEditable(boolean editable) { isEditable = editable; }
}
