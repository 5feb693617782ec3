/*
 * Holds the current image position, shared by every Main instance.
 */
package com.hk.mivedor.app10;

import android.app.Application;

public class TheApplication extends Application {
	public int mCurPos = 1;
}
