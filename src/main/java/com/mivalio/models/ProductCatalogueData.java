/*
 * Holds the product catalogue model. Its nested Datum carries one product's id, name, price,
 * picked quantity, category and duration, the user and delivery option templates, and a geofence
 * address and location.
 */
package com.mivalio.models;

import android.location.Location;

import com.mivalio.models.userdata.UserOptions;

/**
 * Product catalogue response; its Datum is a cart entry.
 */
public class ProductCatalogueData {

    /**
     * One catalogue product with the quantity picked for the cart. Duration is in seconds.
     */
    public static class Datum {
        private Integer productId;
        private String name;
        private double price;
        /**
         * Boxed, so an unset quantity is null rather than 0, and code that unboxes it into an int
         * must check for null first.
         */
        private Integer selectedQuantity;
        private Integer parentCategoryId;
        /**
         * Primitive, so an absent value reads as 0, which hasDuration treats as having no
         * duration.
         */
        private int duration;
        private UserOptions userOptions;
        private UserOptions deliveryOptions;
        private String geofenceAddress;
        /**
         * geofenceAddress, geofenceLocation and deliveryOptions have getters but no setters, so
         * these methods can read them but never change them.
         */
        private Location geofenceLocation;

        /**
         * Negative values also count as no duration: for example 0 and -5 both give false, while 1
         * gives true.
         */
        public boolean hasDuration() { return duration > 0; }

        public Integer getProductId() { return productId; }
        public void setProductId(Integer productId) { this.productId = productId; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public double getPrice() { return price; }
        public void setPrice(double price) { this.price = price; }
        public Integer getSelectedQuantity() { return selectedQuantity; }
        public void setSelectedQuantity(Integer selectedQuantity) { this.selectedQuantity = selectedQuantity; }
        public Integer getParentCategoryId() { return parentCategoryId; }
        public void setParentCategoryId(Integer parentCategoryId) { this.parentCategoryId = parentCategoryId; }
        public int getDuration() { return duration; }
        public UserOptions getUserOptions() { return userOptions; }
        public void setUserOptions(UserOptions userOptions) { this.userOptions = userOptions; }
        public UserOptions getDeliveryOptions() { return deliveryOptions; }
        public String getGeofenceAddress() { return geofenceAddress; }
        public Location getGeofenceLocation() { return geofenceLocation; }
    }
}
