/*
 * Stand-in for the ad service's banner view, which no registry here serves: a plain view that
 * shows no ad, so that the layout inflates and Main runs.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows no ad: there is no ad service here. */
	public void requestFreshAd() {
	}
}
