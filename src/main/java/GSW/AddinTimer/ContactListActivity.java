/*
 * Shows a searchable list of contacts and returns the checked ones to the caller. onCreate reads
 * the isRadio flag, wires the search box and clear button, shows the loading text through
 * refreshView, and starts a ContactLoader thread. The loader, ContactListHandler and the adapter
 * each receive this activity. filterContacts narrows allContacts into filteredContacts by name or
 * phone. OnOKClick joins every selected contact in allContacts, whether or not it passes the
 * current filter.
 */
package GSW.AddinTimer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import GSW.AddinTimer.SMS.Contact;

/*
 * 联系人列表窗口
 */
public class ContactListActivity extends SettingActivity
{
	// 搜索输入框
	EditText searchText;

	private ListView listView; // 列表
	private TextView blankView; // 提示文本
	private TextWatcher searchWatcher = new SearchTextWatcher(this); // 监听器
	
	
	boolean isRadio = false;

	ContactAdapter adapter; // 适配器

	ArrayList allContacts = new ArrayList(); // 全部联系人
	ArrayList filteredContacts = new ArrayList(); // 筛选后的联系人

	ProgressDialog progressDialog; // 等待框
	boolean loading = false; // 是否正在加载

	Handler handler = new ContactListHandler(this); // 后台机制类

	/**
	 * 按搜索文本筛选联系人
	 */
	static void filterContacts(ContactListActivity activity) {
		// Any exception while filtering is swallowed. For example, a contact with a null name or
		// phone throws in indexOf, and filteredContacts then keeps only the matches added so far.
		try {
			String text = activity.searchText.getText().toString().trim();
			// A blank search, such as "  " that trims to empty, leaves filteredContacts exactly as
			// it was rather than clearing or refilling it.
			if (text.length() > 0) {
				activity.filteredContacts.clear();
				for (Contact item : (ArrayList<Contact>) activity.allContacts) {
					// Matching is a case-sensitive substring test on either field. Searching "13"
					// keeps a contact whose phone contains 13 even when the name does not.
					if (item.name.indexOf(text) < 0 && item.phone.indexOf(text) < 0) {
						continue;
					}
					activity.filteredContacts.add(item);
				}
			}
		} catch (Exception e) {
			// 忽略筛选时的异常
		}
	}

	/**
	 * 有选中联系人，创建bundle返回页面
	 */
	@Override
	protected final void OnOKClick(Intent data) {
		// The base save runs first, so the canExit = false set below takes effect after it.
		super.OnOKClick(data);

		Bundle bundle = new Bundle();
		StringBuilder sb = new StringBuilder();

		// 将所有选中联系人的联系方式用分号隔开
		for (Contact item : (ArrayList<Contact>) allContacts) {
			// Each pick is written as name<phone>; so two picks give "A<1>;B<2>;", with a trailing
			// semicolon.
			if (item.isSelected) {
				sb.append(String.format("%s<%s>", item.name, item.phone)).append(";");
			}
		}

		// 如果size为0，不保存内容，并提示
		if (sb.length() == 0) {
			// A null bundle marks the no-selection case, which the check below turns into a
			// warning.
			bundle = null;
		} else {
			bundle.putString("selected", sb.toString());
		}

		if (bundle == null) {
			Helper.showMessage(this, R.string.contact_list_warning_noselect);
			canExit = false;
		} else {
			data.putExtras(bundle);
		}
	}

	// 刷新显示
	final void refreshView() {
		// 如果数据size为0
		if (adapter.getCount() == 0) {
			// 加载控件
			listView = (ListView) findViewById(R.id.contact_list);
			blankView = (TextView) findViewById(R.id.contact_list_blank);
			
			//设置可见性，有什么东西才可见
			blankView.setVisibility(View.VISIBLE);
			// loading is true during the onCreate call, so the first refresh shows the loading
			// text and not the empty-list text.
			blankView.setText(loading ? R.string.contact_list_loading
					: R.string.contact_list_none);
			listView.setVisibility(View.GONE);
			// Nulling listView marks the list as unbound, so the next refresh that has items runs
			// the setup branch below once. While listView stays set, later refreshes with items
			// change nothing.
			listView = null;
		} // 否则
		else if (listView == null) {
			// 加载控件
			listView = (ListView) findViewById(R.id.contact_list);
			blankView = (TextView) findViewById(R.id.contact_list_blank);

			//设置可见性，有什么东西才可见
			blankView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			//设置适配器
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ContactItemClick(this));
		}
	}

	/**
	 * 创建后加载数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		viewType = 1;
		isWarningSaveWhenBack = true; // 显示
		isNeedConfirmButtons = true; // 按钮
		super.onCreate(savedInstanceState);
		setSettingView(R.layout.contact_list);

		Intent intent = getIntent();
		if(intent!=null)
		{
			Bundle bundle = intent.getExtras();
			if(bundle!=null)
			{
				// isRadio stays false when the extra is absent.
				isRadio = bundle.getBoolean("isRadio", false);
			}
		}
		
		searchText = (EditText) findViewById(R.id.contact_list_search_text);
		
		//为搜索文本框添加监听器
		searchText.addTextChangedListener(searchWatcher);  
		((Button) findViewById(R.id.contact_list_search_clear)) //适配清除按钮
				.setOnClickListener(new SearchClearClick(this)); // 绑定点击事件 

		// The adapter must exist before refreshView, which calls getCount on it.
		adapter = new ContactAdapter(this, this);
		
		//初始化，进度条
		loading = true;

		// 适配器更新数据
		refreshView();

		// 创建后台线程
		new Thread(new ContactLoader(this)).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
}
