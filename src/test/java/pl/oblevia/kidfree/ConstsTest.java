/*
 * Checks that Consts.getResFolder picks a resolution folder name from the screen that Robolectric
 * reports, switching device qualifiers before each lookup.
 */
package pl.oblevia.kidfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstsTest {
	private String folderFor(String qualifiers) {
		// Changing the qualifiers updates the running application's configuration, so getResFolder
		// sees the new size.
		RuntimeEnvironment.setQualifiers(qualifiers);
		return Consts.getResFolder(RuntimeEnvironment.getApplication());
	}

	@Test
	public void resFolderMatchesScreenSize() {
		assertEquals("800x1280", folderFor("w400dp-h640dp-port-xhdpi"));
		// 540x888 plus the 72 px of a 48 dp bar at hdpi
		assertEquals("540x960", folderFor("w360dp-h592dp-port-hdpi"));
		// 640x360 dp at xhdpi is 1280x720 px, yet the expected name puts the shorter side first.
		assertEquals("720x1280", folderFor("w640dp-h360dp-land-xhdpi"));
		// 500x500 dp at mdpi is 500x500 px, and this size is expected to map to "480x800".
		assertEquals("480x800", folderFor("w500dp-h500dp-port-mdpi"));
	}
}
