package com.mivalio.appdata;

/**
 * Marker for screens that build API request fields.
 */
public interface APIFieldKeys {
}
