/*
 * Runs the live wallpaper engine inside Robolectric on a fake surface that draws into a 180x320
 * bitmap. Each posted frame is stored as a label read from the bitmap's pixels. A create listener
 * collects every media player the engine makes. Setup registers media info and the accelerometer
 * before the engine exists, then replays the host's calls in order: create, surface size, visible.
 * Tests then touch, shake, hide and show the engine, move the main looper clock forward, and check
 * the frames, player states, volumes and sensor registration.
 */
package pl.oblevia.kidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * NATIVE graphics make Canvas drawing real, so shown() can read actual pixels back from the
 * bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = KidWallpaperServiceTest.HostEngine.class)
public class KidWallpaperServiceTest {
	/** Does the wallpaper host's part, which Robolectric cannot attach. */
	@Implements(WallpaperService.Engine.class)
	public static class HostEngine {
		/**
		 * These are static because Robolectric creates the shadow instances itself, so setup fills
		 * them before the engine is built.
		 */
		static boolean preview;
		static SurfaceHolder holder;

		@Implementation
		protected boolean isPreview() {
			return preview;
		}

		@Implementation
		protected SurfaceHolder getSurfaceHolder() {
			return holder;
		}
	}

	/**
	 * Index a matches Consts.animations.get(a) and Consts.frameAnimationTimes[a], so the order
	 * here must follow Consts.
	 */
	private static final int[] COLOURS = {Color.rgb(220, 40, 40), Color.rgb(40, 170, 60), Color.rgb(40, 80, 220), Color.rgb(240, 200, 30)};
	/**
	 * The bitmap has the same size that onSurfaceChanged reports, and every frame is drawn over
	 * it.
	 */
	private final Bitmap screen = Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888);
	private final List<String> frames = new ArrayList<>();
	/**
	 * Every shadow player in creation order, including those the engine constructor makes before
	 * the first show.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private KidWallpaperService service;
	private KidWallpaperService.KidWallpapperEngine engine;
	private SensorManager sensorManager;
	private Sensor accelerometer;

	@Before
	public void showWallpaper() {
		for (int sound : new int[]{R.raw.dzwiek_1, R.raw.dzwiek_2, R.raw.dzwiek_3}) {
			// ShadowMediaPlayer needs registered media info for each data source: here each sound
			// is 60 s long and prepares with no delay.
			ShadowMediaPlayer.addMediaInfo(source(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		HostEngine.preview = false;
		// lockCanvas hands out a canvas over the shared bitmap, and unlockCanvasAndPost turns what
		// was just drawn into a label.
		HostEngine.holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				frames.add(shown());
			}
		};
		service = Robolectric.setupService(KidWallpaperService.class);
		sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the engine is created, so the engine can find it when
		// it registers its listener.
		shadowOf(sensorManager).addSensor(accelerometer);
		engine = (KidWallpaperService.KidWallpapperEngine) service.onCreateEngine();
		engine.onCreate(HostEngine.holder);
		engine.onSurfaceChanged(HostEngine.holder, PixelFormat.RGBA_8888, 180, 320);
		engine.onVisibilityChanged(true);
		// Runs the tasks already due on the paused main looper, which draws the first frame.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DataSource source(int sound) {
		// This URI must equal the data source the engine sets, because player(sound) matches on
		// equality.
		return DataSource.toDataSource("android.resource://pl.oblevia.kidfree/" + sound);
	}

	/** The newest player made for the sound. */
	private ShadowMediaPlayer player(int sound) {
		// Searches from the newest player backwards; if no player has that source, the index goes
		// negative and get throws, which fails the test.
		for (int i = players.size() - 1; ; i--) {
			if (source(sound).equals(players.get(i).getDataSource())) return players.get(i);
		}
	}

	/** Which placeholder frame the screen shows: its colour is the animation, its place the frame. */
	private String shown() {
		// Only the middle row is scanned, which is enough to find the coloured block and its
		// horizontal span.
		int y = screen.getHeight() / 2, from = -1, to = -1, animation = -1;
		for (int x = 0; x < screen.getWidth(); x++) {
			int pixel = screen.getPixel(x, y);
			for (int a = 0; a < COLOURS.length; a++) {
				// A pixel counts as an animation's colour when its summed RGB distance is under
				// 90.
				if (Math.abs(Color.red(pixel) - Color.red(COLOURS[a])) + Math.abs(Color.green(pixel) - Color.green(COLOURS[a]))
						+ Math.abs(Color.blue(pixel) - Color.blue(COLOURS[a])) < 90) {
					animation = a;
					if (from < 0) from = x;
					to = x;
				}
			}
		}
		if (animation < 0) return "none";
		int count = Consts.frameAnimationTimes[animation].length;
		// The centre of the span picks a width slice: for span 40..59 with 18 frames, 49*18/180 =
		// 4, so the label is frame 5.
		return Consts.animations.get(animation) + "/" + ((from + to) / 2 * count / screen.getWidth() + 1);
	}

	private String last() {
		return frames.get(frames.size() - 1);
	}

	private void pass(long millis) {
		// idleFor moves the looper's clock forward and runs every task that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The arguments are down time, event time, action, x, y and meta state.
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void shake() {
		engine.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[]{10f, 10f, 10f}).build());
	}

	@Test
	public void idleLoopDrawsAnimation1FramesInTurn() {
		// 1800 ms must yield at least 19 frames, and index 18 checks the wrap back to frame 1.
		pass(1800);
		for (int i = 0; i <= 18; i++) {
			assertEquals("animacja1/" + (i % 18 + 1), frames.get(i));
		}
	}

	@Test
	public void touchInZone1PlaysAnimation2WithSound1ThenReturnsToIdle() {
		touch(MotionEvent.ACTION_DOWN, 100, 180);
		// The sound starts during the touch-down call itself, before any looper time passes.
		assertEquals(State.STARTED, player(R.raw.dzwiek_1).getState());
		pass(2000);
		assertTrue(frames.contains("animacja2/12"));
		assertTrue(last().startsWith("animacja1/"));
	}

	@Test
	public void fingerInZone2KeepsAnimation3AndTouchOutsidePausesSound3() {
		touch(MotionEvent.ACTION_DOWN, 150, 220);
		assertEquals(State.STARTED, player(R.raw.dzwiek_3).getState());
		// A move every second keeps the finger in zone 2 for 6 s, and the later 5 s without
		// touches ends animation 3.
		for (int i = 0; i < 6; i++) {
			pass(1000);
			touch(MotionEvent.ACTION_MOVE, 150, 220);
		}
		assertTrue(last().startsWith("animacja3/"));
		pass(5000);
		assertTrue(last().startsWith("animacja1/"));
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// Touching down at (10,10), outside both zones, pauses the sound rather than releasing it.
		assertEquals(State.PAUSED, player(R.raw.dzwiek_3).getState());
	}

	@Test
	public void shakePlaysAnimation4WithSound2OnlyAfter200msAndDoesNotRestartIt() throws InterruptedException {
		shake();
		// A single shake only prepares sound 2 and does not start it.
		assertEquals(State.PREPARED, player(R.raw.dzwiek_2).getState());
		// Real time passes here rather than looper time, so the 200 ms gap is measured on the
		// clock that Thread.sleep moves.
		Thread.sleep(250);
		shake();
		assertEquals(State.STARTED, player(R.raw.dzwiek_2).getState());
		pass(300);
		String before = last();
		assertTrue(before.startsWith("animacja4/"));
		Thread.sleep(250);
		shake();
		pass(100);
		// "animacja4/" is 10 characters, so the rest is the frame number: from "animacja4/3" the
		// test expects "animacja4/5", showing the third shake did not restart the animation.
		assertEquals("animacja4/" + (Integer.parseInt(before.substring(10)) + 2), last());
	}

	@Test
	public void firstShowReleasesThePlayersMadeByTheConstructor() {
		// The three players made first have already reached END, because setup has shown the
		// wallpaper once.
		for (int i = 0; i < 3; i++) assertEquals(State.END, players.get(i).getState());
	}

	@Test
	public void hiddenStopsFramesAndSoundsThenShownResumesAtStoredVolume() {
		// Sound 3's player is taken before hiding, since showing again creates new players and
		// player() returns the newest.
		ShadowMediaPlayer sound3 = player(R.raw.dzwiek_3);
		engine.onVisibilityChanged(false);
		int drawn = frames.size();
		pass(1000);
		assertEquals(drawn, frames.size());
		assertEquals(State.END, sound3.getState());
		assertFalse(shadowOf(sensorManager).hasListener(engine));

		PreferenceManager.getDefaultSharedPreferences(service).edit().putInt("volume", 80).commit();
		engine.onVisibilityChanged(true);
		pass(1000);
		assertTrue(frames.size() > drawn);
		// Volume 80 is stored as an int and applied as 80/100 = 0.8 on each channel.
		assertEquals(0.8f, player(R.raw.dzwiek_1).getLeftVolume(), 0.001f);
		assertEquals(0.8f, player(R.raw.dzwiek_3).getRightVolume(), 0.001f);
		assertTrue(shadowOf(sensorManager).hasListener(engine));
	}

	@Test
	public void commandTapSkipsNextTouchOutsidePreview() {
		// After a tap command outside preview, the next touch-down at the same point leaves sound
		// 1 only prepared, and the one after that starts it.
		engine.onCommand(WallpaperManager.COMMAND_TAP, 100, 180, 0, null, false);
		touch(MotionEvent.ACTION_DOWN, 100, 180);
		assertEquals(State.PREPARED, player(R.raw.dzwiek_1).getState());
		touch(MotionEvent.ACTION_DOWN, 100, 180);
		assertEquals(State.STARTED, player(R.raw.dzwiek_1).getState());
	}
}
