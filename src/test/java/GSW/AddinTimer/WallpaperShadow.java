/*
 * Stands in for WallpaperManager's setStream under Robolectric. It decodes the given stream into a
 * bitmap kept on the shadow instead of setting a wallpaper.
 */
package GSW.AddinTimer;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class of SDK 36 and cannot load on SDK
 * 35; this one keeps the picture that is set.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
	Bitmap bitmap;

	@Implementation
	protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
		// decodeStream gives null for data it cannot decode, and the result is still 1.
		bitmap = BitmapFactory.decodeStream(data);
		// The platform method returns zero on failure, so any nonzero value reads as success.
		return 1;
	}
}
