/*
 * Makes an activity's window show the system wallpaper. The main route looks up
 * android.R.style.Theme_Wallpaper_NoTitleBar by reflection and applies it as the theme. Only if
 * that lookup or setTheme throws does it fall back to copying a cropped wallpaper bitmap into the
 * window background, and any failure there is silently ignored.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Window;

import java.lang.reflect.Field;

public class WallpaperHelper {
	
	public static void setWindowBackground(Activity activity) {
		try {
			Class<android.R.style> styleClass = android.R.style.class;
			Field f = styleClass.getField("Theme_Wallpaper_NoTitleBar");           
	        // The style field is static, so getInt reads it with a null instance.
	        int id = f.getInt(null);              
	        activity.setTheme(id);
		} catch( Exception e ) {
	    	try {
		        Window window = activity.getWindow();  
		        Display display = window.getWindowManager().getDefaultDisplay();
		        int h = display.getHeight();
		        int w = display.getWidth();
		        Drawable wallpaperDrawable = activity.getWallpaper();

		        int rawHeight = wallpaperDrawable.getIntrinsicHeight();
		        int rawWidth = wallpaperDrawable.getIntrinsicWidth();
		        
		        // The cast throws if the wallpaper is not a BitmapDrawable; that lands in the
		        // empty catch and leaves the background unchanged.
		        Bitmap bitmapvalue = ((BitmapDrawable)wallpaperDrawable).getBitmap();
		        // Crops a region the size of the screen. x is the bitmap's extra width, capped at
		        // 240 and floored at 0, and the width and height are capped by the bitmap's size.
		        // For example, a 960-wide wallpaper on a 480-wide screen starts at x 240, a
		        // 600-wide one at 120, and a 400-wide one at 0 with width 400. x never exceeds the
		        // bitmap width minus w, so the crop stays inside the bitmap.
		        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapvalue, Math.max(0, Math.min(240, bitmapvalue.getWidth() - w)), 0, Math.min(w, bitmapvalue.getWidth()), Math.min(h, bitmapvalue.getHeight()));
		        wallpaperDrawable = new BitmapDrawable(resizedBitmap);
		        window.setBackgroundDrawable(wallpaperDrawable);
	    	} catch( Exception e1) {
	    	}
		}
	}
}
