package com.mivalio.models;

import com.google.gson.Gson;

/**
 * Envelope of every API response: status, message and the raw data payload, plus the geo-IP
 * extras.
 */
public class BaseModel {
    private int status;
    private String message;
    private Object data;
    private Object geo;
    private Object original;

    /**
     * Converts the raw payload into the given type (array classes work too); null data gives null.
     */
    public <T> T toResponseModel(Class<T> cls) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(data), cls);
    }

    public int getStatus() { return status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public Object getGeo() { return geo; }
    public void setGeo(Object geo) { this.geo = geo; }
    public Object getOriginal() { return original; }
    public void setOriginal(Object original) { this.original = original; }
}
