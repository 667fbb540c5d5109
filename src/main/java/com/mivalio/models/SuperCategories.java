package com.mivalio.models;

import com.mivalio.models.superCategories.Datum;

import java.util.List;

/**
 * Super-category list as Dependencies stores it in Prefs.
 */
public class SuperCategories {
    private List<Datum> superCategoryList;

    public void setSuperCategoryList(List<Datum> superCategoryList) { this.superCategoryList = superCategoryList; }
}
