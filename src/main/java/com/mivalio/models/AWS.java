package com.mivalio.models;

/**
 * Upload keys kept by Dependencies through Paper; nothing reads its contents yet.
 */
public class AWS {
}
