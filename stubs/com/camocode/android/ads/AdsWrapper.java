// Stand-in for the ad library, which no registry serves: only the members that the project calls.
// It loads and shows no ad.
package com.camocode.android.ads;

import android.app.Activity;

public class AdsWrapper {
	public static void init(Activity activity){
	}

	public static void loadInterstitial(Activity activity){
	}

	/** With no ad to show, hands on at once to the listener. */
	public static void loadInterstitialEnd(Activity activity, EndAdListener listener){
		listener.onClick();
	}

	public static void onStart(Activity activity){
	}

	public static void onResume(Activity activity){
	}

	public static void onPause(Activity activity){
	}

	public static void onStop(Activity activity){
	}

	public static void onDestroy(Activity activity){
	}
}
