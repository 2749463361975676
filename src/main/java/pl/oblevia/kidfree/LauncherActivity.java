/*
 * Opens the system live wallpaper chooser and closes at once, without showing a screen of its own.
 */
package pl.oblevia.kidfree;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;

public class LauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLiveWallpapers();
		// Finishing right after starting the chooser keeps this empty activity off the back stack.
		finish();
	}
	/** 
	 * Uruchamia ustawienia storny z wyborem live wallpappera
	 */
	private void showLiveWallpapers(){
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		startActivity(intent);
	}
}
