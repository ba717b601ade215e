package com.splunk.mint;

import android.content.Context;

import java.util.HashMap;

/** Stand-in for the Mint crash-reporting library: takes the app's calls and reports nothing. */
public class Mint {

	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void logEvent(String event, MintLogLevel level, HashMap<String, Object> data) {
	}
}
