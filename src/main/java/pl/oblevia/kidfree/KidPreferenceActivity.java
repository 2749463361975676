/*
 * Settings screen for the wallpaper, built from a preferences XML resource, with one entry that
 * opens a store page in a browser. On creation it initialises ads and loads an interstitial, and
 * each lifecycle callback is forwarded to AdsWrapper. A back press shows an end ad instead of
 * closing, and the activity finishes from that ad listener's onClick.
 */
package pl.oblevia.kidfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.camocode.android.ads.AdsWrapper;
import com.camocode.android.ads.EndAdListener;

import pl.oblevia.kidfree.cosmicmobile.lw.helpers.AdHelper;

@SuppressWarnings("deprecation")
public class KidPreferenceActivity extends PreferenceActivity{
	/**
	 * The XML must define a PreferenceScreen with the key "otherFunnyApps"; otherwise the cast or
	 * the listener call in onCreate throws.
	 */
	private PreferenceScreen otherFunnyScreen;
	private Preference.OnPreferenceClickListener otherFunnyClick=new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			String link="https://play.google.com/store/apps/developer?id=Example+Studio";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(browserIntent);
			// Returning true marks the click as handled, so the screen's default navigation does
			// not also run.
			return true;
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.kid_wallpapper_settings);
		otherFunnyScreen = (PreferenceScreen) getPreferenceScreen().findPreference("otherFunnyApps");
		otherFunnyScreen.setOnPreferenceClickListener(otherFunnyClick);
		AdHelper.initAds(this);
		AdsWrapper.loadInterstitial(this);
	}
	

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back never closes the screen by itself; finish
		// runs only from the listener.
		AdsWrapper.loadInterstitialEnd(this, new EndAdListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
	}
	
	@Override
	protected void onStop() {
		// Ad callbacks run before super in stop, pause and destroy, and after super in start and
		// resume.
		AdsWrapper.onStop(this);
		super.onStop();
	}


	@Override
	protected void onPause() {
		AdsWrapper.onPause(this);
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		AdsWrapper.onResume(this);
	}


	@Override
	protected void onStart() {
		super.onStart();
		AdsWrapper.onStart(this);
	}


	@Override
	protected void onDestroy() {
		AdsWrapper.onDestroy(this);
		super.onDestroy();
	}
}
