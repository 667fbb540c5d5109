package com.mivalio.models.userdata;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * A custom field: label, display name, data type and value. data and fleetData hold raw JSON
 * values (text, or an object such as a table); options are a dropdown's choices; view is the
 * on-screen helper rendering it.
 */
public class Item implements Serializable {
    private String label;
    private String displayName;
    private String dataType;
    private Object data;
    private Object fleetData;
    private String appSide;
    private boolean show;
    private List<String> options;
    private transient Object view;

    public Item() {
    }

    /**
     * Copies every value except the view.
     */
    public Item(Item item) {
        label = item.label;
        displayName = item.displayName;
        dataType = item.dataType;
        data = item.data;
        fleetData = item.fleetData;
        appSide = item.appSide;
        show = item.show;
        options = item.options;
    }

    /**
     * The value as text: a string as it is, any other JSON value as its JSON; null when unset.
     */
    public String getDataString() { return asString(data); }

    /**
     * The fleet value as text, the same way; after setFleetData(json) it is that json.
     */
    public String getFleetDataString() { return asString(fleetData); }

    private static String asString(Object value) {
        if (value == null || value instanceof String) return (String) value;
        return new Gson().toJson(value);
    }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getDataType() { return dataType; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public Object getFleetData() { return fleetData; }
    public void setFleetData(String fleetData) { this.fleetData = fleetData; }
    public void setAppSide(String appSide) { this.appSide = appSide; }
    public boolean isShow() { return show; }
    /**
     * The choices of a dropdown.
     */
    public List<String> getOptions() { return options; }
    public Object getView() { return view; }
    public void setView(Object view) { this.view = view; }
}
