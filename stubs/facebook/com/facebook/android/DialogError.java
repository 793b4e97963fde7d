/*
 * Stand-in for the Facebook Android SDK's DialogError: the stand-in Facebook never raises it.
 */
package com.facebook.android;

/**
 * This class has no constructor taking a message, error code and failing URL, and no getters for
 * them, unlike the SDK's DialogError.
 */
public class DialogError extends Throwable {
}
