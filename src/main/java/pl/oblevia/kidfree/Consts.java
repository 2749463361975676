/*
 * Static lookup data for the live wallpaper: screen sizes mapped to asset folder names, animation
 * indices mapped to asset folder names, and per-frame delays for each animation. The static
 * initializer fills all three when the class loads, so callers read them directly. getResFolder
 * reads the display size and orientation and picks the folder whose portrait-order size matches,
 * either as reported or with an estimated navigation bar height added, with a fixed fallback. The
 * wallpaper engine joins the two folder names with a frame number to build each asset path.
 */
package pl.oblevia.kidfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Hashtable;

public class Consts {
	/**
	 * Keys are portrait-order sizes (width, then height); Point compares by value, so a freshly
	 * built Point finds an entry. Several sizes share a folder; for example, 1080x1920 and
	 * 720x1184 both map to "720x1280".
	 */
	public static Hashtable<Point,String> resolutionFolders =new Hashtable<Point, String>();
	/**
	 * The key is the same index used as the row of frameAnimationTimes, so the two tables must
	 * stay aligned.
	 */
	public static Hashtable<Integer,String> animations;
	/**
	 * One row per animation and one entry per frame, so a row's length is that animation's frame
	 * count (18, 12, 12 and 13). Each value is the delay in milliseconds before the next frame is
	 * drawn.
	 */
	public static int[][] frameAnimationTimes;
	static{
		resolutionFolders.put(new Point(1080,1920),"720x1280");
		resolutionFolders.put(new Point(800,1280),"800x1280");
		resolutionFolders.put(new Point(720,1280),"720x1280");
		resolutionFolders.put(new Point(720,1184),"720x1280");
		resolutionFolders.put(new Point(600,1024),"600x1024");
		resolutionFolders.put(new Point(540,960),"540x960");
		resolutionFolders.put(new Point(480,854),"480x854");
		resolutionFolders.put(new Point(480,800),"480x800");
		resolutionFolders.put(new Point(480, 700), "480x700");
		resolutionFolders.put(new Point(480, 600), "480x600");
		resolutionFolders.put(new Point(320,480),"320x480");
		resolutionFolders.put(new Point(240,400),"240x400");
		resolutionFolders.put(new Point(240,320),"240x320");

		animations = new Hashtable<Integer, String>();
		animations.put(0, "animacja1");
		animations.put(1, "animacja2");
		animations.put(2, "animacja3");
		animations.put(3, "animacja4");

		//czas po jakim mam wyświetlic kolenją klatkę w każdej animacji
		int frame_for_1 = 100;
		int frame_for_2 = 50;
		int frame_for_3 = 120;
		int frame_for_4 = 50;
		// Each row repeats a single delay, so an animation plays at a fixed speed; animation 0
		// takes about 18 x 100 ms = 1.8 s per pass.
		frameAnimationTimes = new int[][]{
				{frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1,frame_for_1},
				{frame_for_2,frame_for_2,frame_for_2,frame_for_2,frame_for_2,frame_for_2,frame_for_2,frame_for_2,frame_for_2,frame_for_2,frame_for_2,frame_for_2},
				{frame_for_3,frame_for_3,frame_for_3,frame_for_3,frame_for_3,frame_for_3,frame_for_3,frame_for_3,frame_for_3,frame_for_3,frame_for_3,frame_for_3},
				{frame_for_4,frame_for_4,frame_for_4,frame_for_4,frame_for_4,frame_for_4,frame_for_4,frame_for_4,frame_for_4,frame_for_4,frame_for_4,frame_for_4,frame_for_4}
		};
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static String getResFolder(Context context){
		// The deprecated getWidth/getHeight report the usable area, which can be smaller than the
		// panel when an on-screen navigation bar takes space.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		// This initial value is always overwritten by the check below.
		boolean isLandscape = true;
		if(context.getResources().getConfiguration().orientation==android.content.res.Configuration.ORIENTATION_LANDSCAPE){
			isLandscape=true;
		}else{
			isLandscape=false;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Estimated navigation bar thickness of 48 dp in pixels; at density 2.0 this gives 96.
		int soft = (int) (48 * metrics.density);
		Log.e("Folder: ", width+" | "+height+" | "+soft);
		// In landscape the reported width and height are swapped, so both branches look up keys in
		// portrait order.
		if(!isLandscape){		
			//try find dimentions of smartphone without navigation button bar
			Point tmp = new Point(width,height);
			if(resolutionFolders.get(tmp)!=null) return resolutionFolders.get(tmp); //ok bez szukania dodatkowego paska
			// Retry with the bar added to the height; for example, a reported 480x752 at density
			// 1.0 becomes 480x800 and matches.
			tmp = new Point(width,height+soft);
			if(resolutionFolders.get(tmp)!=null) return resolutionFolders.get(tmp); //ok z szukaniem dodatkowego paska navigacji		
		}else{
			//sensor horizontal 
			Point tmp = new Point(height,width);
			if(resolutionFolders.get(tmp)!=null) return resolutionFolders.get(tmp); //ok bez szukania dodatkowego paska
			// The bar is added to the reported height, which becomes the key's first coordinate.
			tmp = new Point(height+soft,width);
			if(resolutionFolders.get(tmp)!=null) return resolutionFolders.get(tmp); //ok z szukaniem dodatkowego paska navigacji
		}
		// Fallback folder when neither lookup matches.
		return "480x800";
	}
}
