/*
 * Sets scanning while it works, lists currentPath, keeps folders and wanted files, sorts them and
 * hands the list to the handler. scanning is cleared only after the message is sent.
 */
package GSW.AddinTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the picker's current folder off the UI thread: its folders, then the files with one of
 * the wanted extensions, each by name. The file named selectedName starts selected. The list
 * reaches the screen as message 1, after message 0 has shown the wait dialog.
 */
public class FolderScanner implements Runnable {
	private FileListActivity act;
	private String selectedName;

	public FolderScanner(FileListActivity act, String selectedName) {
		this.act = act;
		this.selectedName = selectedName;
	}

	private boolean isWanted(String name) {
		// A null extensions list accepts every file. Otherwise the suffix test ignores case and
		// spaces around the extension, so " MP3" matches "song.mp3".
		if (act.extensions == null)
			return true;
		for (String ext : act.extensions)
			if (name.toLowerCase().endsWith(ext.trim().toLowerCase()))
				return true;
		return false;
	}

	@Override
	public void run() {
		act.scanning = true;
		act.handler.sendEmptyMessage(0);
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		File[] files = new File(act.currentPath).listFiles();
		// listFiles gives null for a missing or unreadable folder, which yields an empty list.
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].isDirectory() && !isWanted(files[i].getName()))
				continue;
			FileItem item = new FileItem();
			item.name = files[i].getName();
			item.isDirectory = files[i].isDirectory();
			// Folders are never selected, even when named selectedName.
			item.selected = !item.isDirectory && item.name.equals(selectedName);
			list.add(item);
		}
		Collections.sort(list, new Comparator<FileItem>() {
			public int compare(FileItem a, FileItem b) {
				// Folders come before files, then names are compared ignoring case: a folder "b",
				// then "a.mp3", then "B.mp3".
				return a.isDirectory != b.isDirectory ? (a.isDirectory ? -1 : 1) : a.name.compareToIgnoreCase(b.name);
			}
		});
		act.handler.sendMessage(act.handler.obtainMessage(1, list));
		act.scanning = false;
	}
}
