package com.mivalio.models;

/**
 * Upload keys kept by Dependencies through Paper; nothing reads its contents.
 */
public class AWS {
}
