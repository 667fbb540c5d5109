/*
 * Wraps a list of vendor template product entries in its data field; the list is null until it is
 * set.
 */
package com.mivalio.models.VendorTemplate.ProductName;

import java.util.List;

/**
 * A product search result list.
 */
public class ProductName {
    private List<Datum> data;

    public List<Datum> getData() { return data; }
    public void setData(List<Datum> data) { this.data = data; }
}
