/*
 * Reads FileListActivity.items directly, so the list must be changed on the UI thread and followed
 * by notifyDataSetChanged, as FileListHandler does.
 */
package GSW.AddinTimer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the file picker: a folder icon for folders, a radio mark for files.
 */
public class FileListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private FileListActivity act;

	public FileListAdapter(Context context, FileListActivity act) {
		this.inflater = LayoutInflater.from(context);
		this.act = act;
	}

	@Override
	public int getCount() {
		return act.items.size();
	}

	@Override
	public Object getItem(int position) {
		return act.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row; convertView is not reused.
		View view = inflater.inflate(R.layout.folder_list_item, null);
		FileItem item = (FileItem) getItem(position);
		((TextView) view.findViewById(R.id.folder_list_item_title)).setText(item.name);
		((ImageView) view.findViewById(R.id.folder_list_item_image)).setImageResource(item.isDirectory ? R.drawable.folder2 : 0);
		// Image resource 0 leaves the left icon empty for files, and folders hide the radio mark,
		// so each row shows one mark.
		ImageView mark = (ImageView) view.findViewById(R.id.folder_list_item_rimage);
		mark.setImageResource(item.selected ? R.drawable.btn_radio_on : R.drawable.btn_radio_off);
		// GONE, unlike INVISIBLE, gives the freed space to the rest of the folder row.
		mark.setVisibility(item.isDirectory ? View.GONE : View.VISIBLE);
		return view;
	}
}
