/*
 * Live wallpaper that plays full-screen JPEG frame animations from assets and reacts to touches
 * and shaking. The engine keeps a current animation and frame. Each draw advances the frame,
 * applies repeat counts when an animation wraps, paints the bitmap decoded earlier, decodes the
 * next one and reposts itself with that frame's delay. Touches in two screen-relative rectangles
 * switch to animation 1 or 2 and start a sound, and a shake switches to animation 3; each of these
 * returns to animation 0 after its repeats. Visibility changes start or stop the draw loop and
 * create or release the players and the sensor listener.
 */
package pl.oblevia.kidfree;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

public class KidWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		// Each engine gets its own players, bitmap and animation state.
		return new KidWallpapperEngine();
	}

	public class KidWallpapperEngine extends Engine implements SensorEventListener {
		private boolean visible = true;
		/**
		 * Index into Consts.animations and Consts.frameAnimationTimes; animation 0 is the idle
		 * loop.
		 */
		private int currentAnimation = 0;// zawsze wyświetlana przy starcie prawidłowa 1 animacja
		/**
		 * A counter of N lets the animation wrap N+1 times before it falls back to 0, so
		 * anim4Repeat 8 gives 9 passes; animation 0 resets its counter and loops forever.
		 */
		private int anim1Repeat = 1; //ilośc jej powtórzeń
		private int anim2Repeat = 1; //ilośc jej powtórzeń
		private int anim3Repeat = 2; //ilośc jej powtórzeń
		private int anim4Repeat = 8; //ilość jej powtórzeń
		private int currentFrame = 0;
		private Bitmap animationBitmap;
		private int width,height;
		private Rect rAnim1;
		private Rect rAnim2;
		/**
		 * Set by a launcher tap command; outside preview the next touch is then skipped and the
		 * flag cleared.
		 */
		private Boolean tapEvent = false;
		/**
		 * Converted to a 0..1 gain with volume/100f, so 50 gives 0.5 on both channels.
		 */
		private int volume=50;//od 0 do 100
		//sensor
		private SensorManager sensorManager;
		/**
		 * Time of the last accepted shake, used for the 200 ms debounce.
		 */
		private long lastUpdate;

		private final Handler handler = new Handler();
		/**
		 * Exceptions are printed and swallowed; if draw throws before its repost, the loop stays
		 * stopped until visibility posts it again.
		 */
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				try {
					draw();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		};
		//playery dzwieków
		private MediaPlayer mp1;
		private MediaPlayer mp2;
		private MediaPlayer mp3;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			// Failure to get the sensor is ignored, and the wallpaper then runs without shake
			// detection.
			try {
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
			} catch (Exception e) {
			}
			// Starts the debounce clock, so a shake within 200 ms of creation is ignored.
			lastUpdate=System.currentTimeMillis();
		}

		public KidWallpapperEngine() {
			super();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(KidWallpaperService.this);
			volume=settings.getInt("volume", 50);
			try {
				mp1 = MediaPlayer.create(KidWallpaperService.this, R.raw.dzwiek_1);
				mp1.setVolume(volume/100f,volume/100f);
				mp2=MediaPlayer.create(KidWallpaperService.this, R.raw.dzwiek_2);
				mp2.setVolume(volume/100f,volume/100f);
				mp3 = MediaPlayer.create(KidWallpaperService.this, R.raw.dzwiek_3);
				mp3.setVolume(volume/100f,volume/100f);
				// Decodes frame 0 of animation 0, so the first draw has a bitmap ready.
				prepareBitmap();	
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private void prepareBitmap() throws IOException{
			// Path is animation folder/resolution folder/(frame+1).jpg; animation 0, frame 0 and
			// folder 480x800 give "animacja1/480x800/1.jpg".
			String resFolder = Consts.getResFolder(getApplicationContext());
			InputStream is=null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			String animationFolder = Consts.animations.get(currentAnimation);
			try {
				is = getAssets().open(animationFolder+"/"+resFolder+"/"+(currentFrame+1)+".jpg");
				//przygotowuję bittmape
				animationBitmap = BitmapFactory.decodeStream(is, null, options);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Players are rebuilt on every show so a changed volume preference takes effect;
				// the old ones are released first, and they and the sensor are released while hidden.
				handler.post(drawRunner);
				// nowe ustawienia woluminu
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(KidWallpaperService.this);
				volume=settings.getInt("volume", 50);
				try {
					if(mp1!=null)mp1.release();
					mp1 = MediaPlayer.create(KidWallpaperService.this, R.raw.dzwiek_1);
					mp1.setVolume(volume/100f,volume/100f);
					if(mp2!=null)mp2.release();
					mp2=MediaPlayer.create(KidWallpaperService.this, R.raw.dzwiek_2);
					mp2.setVolume(volume/100f,volume/100f);
					if(mp3!=null)mp3.release();
					mp3 = MediaPlayer.create(KidWallpaperService.this, R.raw.dzwiek_3);
					mp3.setVolume(volume/100f,volume/100f);
					
					// Any exception while recreating a player skips the later players and the
					// sensor registration.
					sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
				} catch (Exception e) {
				}
			} else {
				// The players are nulled after release, so the null checks in proccessTap and
				// getAccelerometer skip sounds while hidden.
				handler.removeCallbacks(drawRunner);
				if(mp1!=null){
					mp1.release();
					mp1=null;
				}
				if(mp2!=null){
					mp2.release();
					mp2=null;
				}
				if(mp3!=null){
					mp3.release();	
					mp3=null;
				}
				sensorManager.unregisterListener(this);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible stops a draw already in progress from reposting.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {

			this.width = width;
			this.height = height;
			// Rectangles are fractions of the surface, rebuilt on every size change; on 480x800,
			// rAnim1 is (225,416)-(316,504) and rAnim2 is (360,480)-(432,600).
			rAnim1 = new Rect((int)(0.47*this.width), (int)(0.52*this.height), (int)(0.66*width), (int)(0.63*this.height));
			rAnim2 = new Rect((int)(0.75*this.width), (int)(0.6*this.height), (int)(0.9*width), (int)(0.75*this.height));
			super.onSurfaceChanged(holder, format, width, height);
		}

		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			// Dropping pending runs keeps at most one draw queued, even when onVisibilityChanged
			// posts while a delayed run is waiting.
			handler.removeCallbacks(drawRunner);
			try {
				canvas = holder.lockCanvas();
				drawPattern(canvas);
			} finally {
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}			
			if (visible){
				// Clamps the indices before reading the delay; switching from animation 0 at frame
				// 15 to the 12-frame animation 2 keeps frame 15, which is clamped to 11 here.
				if(Consts.frameAnimationTimes.length<=currentAnimation){
					currentAnimation=Consts.frameAnimationTimes.length-1;
				}
				if(Consts.frameAnimationTimes[currentAnimation].length<=currentFrame){
					currentFrame=Consts.frameAnimationTimes[currentAnimation].length-1;
				}
				int frameTime = Consts.frameAnimationTimes[currentAnimation][currentFrame];
				handler.postDelayed(drawRunner, frameTime);
			}
		}
		
		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			// Only taps sent by the launcher set the flag; other commands pass straight to super.
			if(action.equals(WallpaperManager.COMMAND_TAP)){
				tapEvent=true;
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}
		
		/**
		 * rAnim1 works only from idle: it restarts animation 1 at frame 0 and plays mp1. rAnim2
		 * works from idle or while 2 plays, on down or move: it switches to 2 without resetting
		 * the frame and refills its repeats, so holding or dragging there keeps 2 going. Leaving
		 * rAnim2 while idle pauses mp3.
		 */
		private void proccessTap(int x,int y, int action){
			if(currentAnimation==0&&rAnim1.contains(x, y)){
				currentFrame = 0;
				currentAnimation = 1;
				anim2Repeat = 1;
				if(mp1!=null&&!mp1.isPlaying())mp1.start();
			}
			if((currentAnimation==0||currentAnimation==2)&&rAnim2.contains(x, y)){
				if(action==MotionEvent.ACTION_MOVE||action==MotionEvent.ACTION_DOWN){
					if(mp3!=null&&!mp3.isPlaying()){
						mp3.start();
					}
					anim3Repeat=2;
					currentAnimation=2;
				}
				
			}else if(currentAnimation==0&&!rAnim2.contains(x, y)){
				// pause keeps mp3's position, so the sound resumes there on the next start.
				if(mp3!=null&&mp3.isPlaying())mp3.pause();
			}
		}
		
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			// ACTION_UP is passed too; it can still trigger rAnim1, but proccessTap ignores it for
			// rAnim2.
			if(isPreview()||!tapEvent){
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					proccessTap((int)event.getX(),(int)event.getY(),MotionEvent.ACTION_DOWN);
					break;
				case MotionEvent.ACTION_MOVE:
					proccessTap((int)event.getX(),(int)event.getY(),MotionEvent.ACTION_MOVE);
					break;
				case MotionEvent.ACTION_UP:
					proccessTap((int)event.getX(),(int)event.getY(),MotionEvent.ACTION_UP);
					break;
				default:
					break;
				}
				super.onTouchEvent(event);
			}else{
				tapEvent=false;
			}
		}

		private void drawPattern(Canvas canvas) {
			// Advance the frame, wrapping to 0 after the row's last entry.
			if(currentFrame < Consts.frameAnimationTimes[currentAnimation].length-1){
				currentFrame++;
			}else{
				currentFrame = 0;
			}
			
			// Repeat handling; for animation 1 with anim2Repeat 1, the first wrap counts down to 0
			// and the second switches back to animation 0 and refills the counter.
			if(currentFrame==0){//koniec aktualnej animacji
				if(currentAnimation==0&&anim1Repeat==0){
					currentAnimation=0;
					anim1Repeat=1;
				}
				if(currentAnimation==0&&anim1Repeat>0)anim1Repeat--;
				if(currentAnimation==1&&anim2Repeat==0){
					currentAnimation=0;
					anim2Repeat=1;
				}
				if(currentAnimation==1&&anim2Repeat>0)anim2Repeat--;
				if(currentAnimation==2&&anim3Repeat==0){
					currentAnimation=0;
					anim3Repeat=2;
				}
				if(currentAnimation==2&&anim3Repeat>0)anim3Repeat--;
				if(currentAnimation==3&&anim4Repeat==0){
					currentAnimation=0;
					anim4Repeat=8;
				}
				if(currentAnimation==3&&anim4Repeat>0)anim4Repeat--;
			}
			//rysuje na ekran
			Rect target = new Rect(0, 0, width,height);
			// This bitmap was decoded at the end of the previous call, so the frame shown lags
			// currentFrame by one step; the stretch fills the surface regardless of image size.
			canvas.drawBitmap(animationBitmap, null, target, null);
			//preparuje kolejny obrazek
			try {
				// Decodes the image for the new currentFrame, which the next call shows.
				prepareBitmap();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		//akcelerometr nad sensorem

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				getAccelerometer(event);
			}
		}
		private void getAccelerometer(SensorEvent event) {
			float values[] = event.values;
			// Movement
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// Squared magnitude in units of g squared; at rest it reads about 1, and the threshold
			// 3 means about 1.73 g.
			float accelerationSquared = (x * x + y * y + z * z)/(SensorManager.GRAVITY_EARTH*SensorManager.GRAVITY_EARTH);
			long actualTime = System.currentTimeMillis();
			if (accelerationSquared >= 3f)
			{
				// Only accepted shakes update lastUpdate, so a strong reading within 200 ms of the
				// last accepted one is dropped.
				if (actualTime - lastUpdate < 200) {
					return;
				}
				lastUpdate = actualTime;
				// A shake while animation 3 plays is ignored, so repeated shaking does not restart
				// it or its sound.
				if(currentAnimation!=3){
					currentFrame = 0;
					currentAnimation = 3;
					anim4Repeat = 8;
					if(mp2!=null&&!mp2.isPlaying())mp2.start();
				}
			}
		}
	}
}
