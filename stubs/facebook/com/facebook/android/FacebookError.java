/*
 * Stand-in for the Facebook Android SDK's FacebookError: the stand-in Facebook never raises it.
 */
package com.facebook.android;

/**
 * This class has only the no-argument constructor and no error type or code, whereas the SDK's
 * class takes a message, a type and a code.
 */
public class FacebookError extends RuntimeException {
}
