package com.android.internal.telephony;

/**
 * Stand-in for the hidden platform phone interface, for compiling: only the call the app makes.
 * At run time the platform's own copy is the one loaded.
 */
public interface ITelephony {

	boolean endCall();
}
