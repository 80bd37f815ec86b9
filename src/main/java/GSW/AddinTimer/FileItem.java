/*
 * Row data filled by FolderScanner and drawn by FileListAdapter.
 */
package GSW.AddinTimer;

/**
 * A file or folder of the file picker.
 */
public class FileItem {
	public String name = "";
	public boolean isDirectory = false;
	public boolean selected = false;
}
