/*
 * Holds the super-category list that CommonAPIUtils builds from the response and stores in
 * MyApplication.
 */
package com.mivalio.models.superCategories;

import java.util.List;

/**
 * The super-category list.
 */
public class SuperCategoriesData {
    private List<Datum> data;

    public List<Datum> getData() { return data; }
    public void setData(List<Datum> data) { this.data = data; }
}
