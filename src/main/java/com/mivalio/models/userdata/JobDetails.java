/*
 * A mutable holder for one task on the form. It keeps the task's layout, contact and address,
 * coordinates, pickup and delivery times, capacity, deliver-now flag and custom-field items. Every
 * value is set and read through plain accessors that do no checks.
 */
package com.mivalio.models.userdata;

import java.util.List;

/**
 * One task being filled in on the task form. Layout types: 1 and 2 appointment, 3 pickup,
 * 4 delivery. Times are epoch milliseconds, 0 when unset.
 */
public class JobDetails {
    /**
     * Picks which of the layout types listed above this task uses, and stays 0 until it is set.
     */
    private int layoutType;
    private boolean hideRemove;
    private String address;
    /**
     * Latitude and longitude default to 0, so a task with no position reads as 0,0.
     */
    private double latitude;
    private double longitude;
    private String username;
    private String email;
    private String phoneNumber;
    private long pickupTime;
    private long deliveryTime;
    /**
     * Kept as text, so no numeric range or format is checked here.
     */
    private String capacity;
    private boolean deliverNow;
    /**
     * Null until setItems is called. The list passed in is stored by reference, so later changes
     * to that list show up here.
     */
    private List<Item> items;
    /**
     * Being transient keeps the view out of Java serialization and out of Gson's default output.
     */
    private transient Listener listener;

    public int getLayoutType() { return layoutType; }
    public void setLayoutType(int layoutType) { this.layoutType = layoutType; }
    public boolean isHideRemove() { return hideRemove; }
    public void setHideRemove(boolean hideRemove) { this.hideRemove = hideRemove; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public long getPickupTime() { return pickupTime; }
    public void setPickupTime(long pickupTime) { this.pickupTime = pickupTime; }
    public long getDeliveryTime() { return deliveryTime; }
    public void setDeliveryTime(long deliveryTime) { this.deliveryTime = deliveryTime; }
    public String getCapacity() { return capacity; }
    public void setCapacity(String capacity) { this.capacity = capacity; }
    public boolean isDeliverNow() { return deliverNow; }
    public void setDeliverNow(boolean deliverNow) { this.deliverNow = deliverNow; }
    public List<Item> getItems() { return items; }
    public void setItems(List<Item> items) { this.items = items; }
    public void setListener(Listener listener) { this.listener = listener; }

    /**
     * The form view showing this task; nothing is called on it.
     */
    public interface Listener {
    }
}
