package com.mivalio.models.getCountryCode;

/**
 * Geo-IP lookup result: the country data plus the envelope's geo and original values.
 */
public class GetCountryCode {
    private Data data;
    private Object geo;
    private Object original;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }
    public Object getGeo() { return geo; }
    public void setGeo(Object geo) { this.geo = geo; }
    public Object getOriginal() { return original; }
    public void setOriginal(Object original) { this.original = original; }
}
