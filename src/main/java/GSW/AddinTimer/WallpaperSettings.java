/*
 * When run, Action logs the chosen file and streams it to WallpaperManager; in mode 1 it first
 * lists the folder's image files and picks one at random. Any mode other than 1 treats path as a
 * single file.
 */
package GSW.AddinTimer;

import android.app.WallpaperManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Sets the wallpaper from one picture (mode 0, path is the file) or from a random picture of a
 * folder (mode 1, path is the folder). Serialised as the base string followed by "|path|mode".
 */
public class WallpaperSettings extends BaseTimer {
	public int mode = 0;
	public String path = "";

	public WallpaperSettings() {
		title = context.getResources().getString(R.string.prop_wallpaper_title);
	}

	@Override
	public int getImageResID() {
		return enable == 1 ? R.drawable.wallpaper : R.drawable.wallpaper1;
	}

	@Override
	public int getImageFlagResID() {
		return -1;
	}

	@Override
	public void Action(StringBuilder log) {
		File file = new File(path);
		if (mode == 1) {
			File[] pictures = file.listFiles(new FileFilter() {
				@Override
				public boolean accept(File f) {
					// Only regular files count, and the extension is matched without regard to
					// case; for example, IMG.JPG matches, but a folder named x.png does not.
					return f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|bmp|gif)");
				}
			});
			// listFiles returns null when path is not a readable folder; in that case, or when the
			// folder has no pictures, the method logs and returns without changing the wallpaper.
			if (pictures == null || pictures.length == 0) {
				appendLogLine(context, log, "no picture in " + path, 1, true, true);
				return;
			}
			// Each run picks uniformly at random, so successive runs may choose the same picture
			// again.
			file = pictures[new Random().nextInt(pictures.length)];
		}
		appendLogLine(context, log, "wallpaper " + file.getPath(), 1, true, true);
		// try-with-resources closes the stream whether or not setStream succeeds; an IOException,
		// such as a missing file, is rethrown unchecked to Action's caller.
		try (FileInputStream in = new FileInputStream(file)) {
			WallpaperManager.getInstance(context).setStream(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void fromTimerString(String constructString) {
		String[] strs = fromBaseTimerString(constructString);
		int index = 0;
		path = strs[index++];
		mode = Integer.parseInt(strs[index++]);
	}

	@Override
	public String toTimerString() {
		return String.format("%s|%s|%d", toBaseTimerString(), path, mode);
	}
}
