/*
 * Holds a category the user picked with its base fare. Only the selected quantity can be changed
 * after the object is built.
 */
package com.mivalio.models.userdata;

/**
 * A service category picked with a quantity.
 */
public class Category {
    private String categoryName;
    private int selectedQuantity;
    private double baseFare;

    public String getCategoryName() { return categoryName; }
    public int getSelectedQuantity() { return selectedQuantity; }
    /**
     * Not range-checked, so zero or negative counts are stored as given.
     */
    public void setSelectedQuantity(int selectedQuantity) { this.selectedQuantity = selectedQuantity; }
    public double getBaseFare() { return baseFare; }
}
