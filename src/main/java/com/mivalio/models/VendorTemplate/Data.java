package com.mivalio.models.VendorTemplate;

import com.google.gson.annotations.SerializedName;
import com.mivalio.models.VendorTemplate.AccountName.Datum;

import java.util.List;

/**
 * A vendor's saved template: whether one exists, and its account and products under the names the
 * save request uses.
 */
public class Data {
    private boolean isTemplate;
    @SerializedName("selected_account")
    private Datum selectedAccount;
    @SerializedName("selected_product")
    private List<com.mivalio.models.VendorTemplate.ProductName.Datum> selectedProduct;

    public boolean getIsTemplate() { return isTemplate; }
    public Datum getSelectedAccount() { return selectedAccount; }
    public List<com.mivalio.models.VendorTemplate.ProductName.Datum> getSelectedProduct() { return selectedProduct; }
}
