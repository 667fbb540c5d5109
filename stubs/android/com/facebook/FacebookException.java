/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException (the type FacebookCallback.onError
 * carries).
 */
package com.facebook;

/**
 * Error of a Facebook call.
 */
public class FacebookException extends RuntimeException {
}
