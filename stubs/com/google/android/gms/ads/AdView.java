package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the ads banner: an empty view that takes the app's calls and shows no ad. */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The real AdView throws if this is set twice.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
