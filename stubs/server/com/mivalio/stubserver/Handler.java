/*
 * Part of the API server replacement (stubs/server): what serves one path.
 */
package com.mivalio.stubserver;

/**
 * Answers the requests to one path.
 */
@FunctionalInterface
public interface Handler {

    Reply handle(Request request);
}
