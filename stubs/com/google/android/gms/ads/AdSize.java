package com.google.android.gms.ads;

/** Stand-in for the ads library's banner sizes: only the one the app asks for. */
public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
