package pl.oblevia.kidfree.cosmicmobile.lw.helpers;

import android.app.Activity;

import com.camocode.android.ads.AdsWrapper;

public class AdHelper {
	/**
	 * Sets the ad library up for the given activity before it asks for any ad.
	 */
	public static void initAds(Activity activity){
		AdsWrapper.init(activity);
	}
}
