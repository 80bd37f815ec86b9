/*
 * Lets the user browse external storage and pick one file, returning its full path as
 * "curSelected". onCreate reads the allowed extensions, the play-on-tap flag and a starting path
 * from the intent. It splits a valid path into a folder and a file name, then calls loadFolder,
 * which scans on a FolderScanner thread; that thread and FileListHandler both receive this
 * activity. Tapping a folder moves currentPath into it and rescans. Tapping a file makes it the
 * only selection and can start MusicPlayService to preview it.
 */
package GSW.AddinTimer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * 选择本地媒体文件
 */
public class FileListActivity extends SettingActivity implements
       android.widget.AdapterView.OnItemClickListener
{
	Handler handler = new FileListHandler(this); //处理进度条
	ProgressDialog progressDialog = null; //进度条

	ArrayList items = new ArrayList(); //文件内容列表
	FileListAdapter adapter; //适配器
	int selectedIndex = -1; //选中的下标
	String currentPath; //文件路径
	volatile boolean scanning = false; //是否在扫描中
	String[] extensions = null; //扩展名列表
	boolean playWithSelection = false; //是否要在点选时播放

	/**
	 * 加载文件夹内容
	 * dir：扫描的文件夹
	 */
	void loadFolder(String dir) {
		//创建新进程扫描文件夹
		new Thread(new FolderScanner(this, dir)).start();
	}

	@Override
	protected final void OnOKClick(Intent data)
	{
		FileItem item = null;
		// 遍历所有文件列表，查找选中的项
		Iterator iterator = items.iterator();
		// Takes the first selected item that is not a folder. onItemClick clears every flag before
		// setting one, so there is normally only one.
		do {
			if (!iterator.hasNext()) {
				break;
			}
			FileItem fileitem = (FileItem) iterator.next();
			if (!fileitem.isDirectory && fileitem.selected) {
				item = fileitem;
				break;
			}
		} while (true);

		//没有选中项
		if (item == null) {
			// With no file chosen, the base call is skipped and canExit is cleared, so nothing is
			// returned. Otherwise the extras are attached before the base call runs.
			Helper.showMessage(this, R.string.filList_noselected);
			canExit = false;
		} else {
			// 获取文件选中路径
			String path = joinPath(currentPath, item.name);

			Bundle bundle = new Bundle(); // 创建数据包
			bundle.putString("curSelected", path);
			data.putExtras(bundle); // 把数据包存到页面包

			super.OnOKClick(data);
		}
	}

	/**
	 * 把pathTo和name拼起来
	 */
	private static String joinPath(String pathTo, String name) {
		// Inserts exactly one slash unless pathTo already ends with one, and trims both parts. For
		// example, ("/x", "a.mp3") and ("/x/", "a.mp3") both give "/x/a.mp3".
		return pathTo.trim().endsWith("/") ? pathTo.trim() + name.trim()
				: pathTo.trim() + "/" + name.trim();
	}

	/**
	 * 获取存储卡路径（结果未使用）
	 */
	public static void getSdCardPath() {
		File file = Environment.getExternalStorageDirectory();
		file.getAbsolutePath();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		/**
		 * 设置标题与按钮的显示方式
		 */
		viewType = 1;
		isNeedConfirmButtons = true;
		isWarningSaveWhenBack = false;

		super.onCreate(savedInstanceState);

		setSettingView(R.layout.folder_list); //加载XML布局文件

		try
		{
			// Without mounted storage, the activity shows a message and finishes, and the rest of
			// setup is skipped.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) //未加载SD卡
			{
				Helper.showMessage(this, "sdcard is not found.");
				finish();
			} else
			{
				String currentSelected = null; //点选的物理地址
				Intent intent = getIntent();
				if (intent != null)
				{
					Bundle bundle = intent.getExtras();
					if (bundle != null) //先读取传过来的路径
					{
						// exts is a comma-separated list such as ".mp3,.aac". If the bundle lacks
						// it, getString yields null, split throws, and the outer catch logs the
						// error before the list is set up.
						extensions = bundle.getString("exts").split("\\,");
						playWithSelection = bundle.getBoolean("isPlayWithSelection");
						currentPath = bundle.getString("curSelected");

						if (currentPath != null) //检查路径合法性
						{
							String root = Environment.getExternalStorageDirectory().getAbsolutePath();
							// A path that does not exist, or that lies outside the storage root,
							// falls back to the root with no file preselected.
							if (!new File(currentPath).exists() || !currentPath.startsWith(root))
							{
								currentSelected = null;
								currentPath = root;
							} else
							{
								// For "/r/M/a.mp3", currentSelected becomes "a.mp3" and
								// currentPath becomes "/r/M". A trailing slash is dropped first,
								// so "/r/M/" gives folder "/r" and name "M".
								currentPath = currentPath.trim().endsWith("/") ? currentPath.substring(
										0, currentPath.lastIndexOf("/")) : currentPath;
								currentSelected = currentPath.substring(currentPath
										.lastIndexOf("/") + 1);
								currentPath = currentPath.substring(0, currentPath
										.lastIndexOf("/"));
							}
						}
					}
				}

				// 默认路径为sdcard
				if (Helper.IsNullOrEmpty(currentPath)) {
					// Also reached when there was no intent, no extras, or no curSelected extra.
					currentPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
				}

				//引用控件，设置adapter
				ListView listView = (ListView) findViewById(R.id.folder_list_listview);
				listView.setFastScrollEnabled(true);
				adapter = new FileListAdapter(this, this);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);

				/**
				 * 返回上级目录
				 */
				findViewById(R.id.folder_uppanel).setOnClickListener(
						new UpPanelClick(this));

				// The first scan receives the preselected name, or null; later folder taps pass
				// null.
				loadFolder(currentSelected);

				// 获取存储卡路径（结果未使用）
				Environment.getExternalStorageDirectory().getAbsolutePath();
			}
		} catch (Exception e)
		{
			
			//记录日志
			Logger.e(e);
		}

	}

	// 当列表项被点选时
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// 获取对应选项
		FileItem item = (FileItem) items.get(position);
		
		//如果不是文件夹
		if (!item.isDirectory) 
		{
			// 遍历选中文件，把状态置为未选中
			Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
				FileItem fileitem = (FileItem) iterator.next();
				// Clearing every flag first leaves a single selected file, which is what OnOKClick
				// looks for.
				fileitem.selected = false;
			}

			item.selected = true;
			adapter.notifyDataSetChanged();
			
			//点选时播放音乐
			if (playWithSelection) {
				// Each tap starts the service again with the new path, and the service resets and
				// reuses its one player.
				Intent intent = new Intent(this, MusicPlayService.class);
				intent.putExtra("ringUri", joinPath(currentPath, item.name));
				startService(intent);
			}
			return;
		}

		// 停止播放
		stopService(new Intent(this, MusicPlayService.class));
		// 获取新路径
		currentPath = joinPath(currentPath, item.name);
		loadFolder(null);
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 停止（最小化时执行）
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 停止播放
		stopService(new Intent(this, MusicPlayService.class));
	}
}
