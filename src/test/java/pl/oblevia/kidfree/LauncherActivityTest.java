/*
 * Checks that launching LauncherActivity opens the system live wallpaper chooser and then finishes
 * the activity.
 */
package pl.oblevia.kidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
	@Test
	public void opensLiveWallpaperChooserAndFinishes() {
		// setup() runs the full start-up lifecycle, so whatever the activity starts on creation is
		// already recorded.
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(activity).getNextStartedActivity().getAction());
		// The activity is expected to be finishing as soon as it starts the chooser.
		assertTrue(activity.isFinishing());
	}
}
