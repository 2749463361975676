/*
 * Builds KidPreferenceActivity through Robolectric and checks its preference entries, how the
 * volume is stored, the other-apps link and closing on back. The open method gives each test a
 * fresh activity, so state set by one test does not carry into the next.
 */
package pl.oblevia.kidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SeekBarPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The activity's findPreference and the android.preference classes used here are deprecated
 * platform APIs.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class KidPreferenceActivityTest {
	private KidPreferenceActivity activity;

	@Before
	public void open() {
		// setup() drives the activity through create, start and resume, so the preference screen
		// is already built when a test reads it.
		activity = Robolectric.buildActivity(KidPreferenceActivity.class).setup().get();
	}

	@Test
	public void opensWithVolumeAndOtherAppsEntries() {
		assertTrue(activity.findPreference("volume") instanceof SeekBarPreference);
		assertTrue(activity.findPreference("otherFunnyApps") instanceof PreferenceScreen);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void volumeIsStoredAsIntFromDefaultFifty() {
		// The -1 fallback tells a missing key apart from a stored one, so reading 50 proves the
		// default was written as an int when the screen was set up.
		assertEquals(50, PreferenceManager.getDefaultSharedPreferences(activity).getInt("volume", -1));
		((SeekBarPreference) activity.findPreference("volume")).setProgress(80);
		assertEquals(80, PreferenceManager.getDefaultSharedPreferences(activity).getInt("volume", -1));
	}

	@Test
	public void otherAppsOpensStoreLinkAndIsHandled() {
		Preference otherApps = activity.findPreference("otherFunnyApps");
		// The click listener is called directly rather than through a simulated tap, and a true
		// result means the click was handled.
		assertTrue(otherApps.getOnPreferenceClickListener().onPreferenceClick(otherApps));
		// The shadow records each intent the activity starts, and this call takes the oldest one
		// that has not been read yet.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", started.getDataString());
	}

	@Test
	public void backClosesScreenThroughEndAdListener() {
		// The test expects the activity to be finishing right after the back press, without
		// running the looper.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
