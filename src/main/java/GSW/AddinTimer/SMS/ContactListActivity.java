/*
 * Shows the device's contacts in a searchable list and lets the user pick one (radio mode) or
 * several (checkbox mode), returning the picks as one string. onCreate starts a worker thread that
 * fills cons through ContactWrapper.getAllContacts, and the worker then posts message 100 to
 * handler, which redraws on the thread that built the activity. The typed search text decides
 * whether the adapter and the click listener index cons or the filtered list sons, so every path
 * must apply the same trimmed-empty test to keep positions aligned. When OK is pressed, the
 * selected flags on cons are turned into the result extras.
 */
package GSW.AddinTimer.SMS;

import GSW.AddinTimer.Helper;
import GSW.AddinTimer.Logger;
import GSW.AddinTimer.R;
import GSW.AddinTimer.SettingActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactListActivity extends SettingActivity {
    private ContactListAdapter adapter;
    private EditText et;
    private ListView lv;
    private TextView tv;

    public ContactListActivity() {
    }

    /**
     * Each edit rebuilds sons from the current text and then redraws, so the adapter's count and
     * positions follow what was typed.
     */
    private TextWatcher watcher = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            updateSearchList();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Read from the "isRadio" extra (default false); it switches both the click behaviour and the
     * row icons between single and multiple choice.
     */
    private boolean isRadio = false; 
    /**
     * cons holds every loaded contact; sons holds references to a subset of those same objects, so
     * toggling isSelected through either list marks the same contact.
     */
    private ArrayList<Contact> cons = new ArrayList<Contact>();
    private ArrayList<Contact> sons = new ArrayList<Contact>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate so they are already in place when the base
        // class's onCreate runs.
        this.viewType = 1;
        this.isWarningSaveWhenBack = true;
        this.isNeedConfirmButtons = true;
        super.onCreate(savedInstanceState);

        setSettingView(R.layout.contact_list);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                isRadio = b.getBoolean("isRadio", false);
            }
        }
        
        et = (EditText)findViewById(R.id.contact_list_search_text);
        et.addTextChangedListener(watcher);
        Button clearBtn = (Button)findViewById(R.id.contact_list_search_clear);
        clearBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                et.setText("");
            }
        });
        
        adapter = new ContactListAdapter(this);
        // Set before resetView so the empty list shows the loading text rather than the
        // no-contacts text.
        isLoading = true;
        resetView();
        new Thread(new Runnable(){
            @Override
            public void run() {
                ContactWrapper.getAllContacts(handler, cons);
                // Cleared before message 100 is sent, so the redraw it triggers shows the
                // no-contacts text if nothing was loaded.
                isLoading = false;
                handler.sendEmptyMessage(100);
            }
        }).start();
    }

    /**
     * Reset View
     */
    private void resetView() {
        // A null lv means the list is not attached yet: an empty result hides the list and nulls
        // lv, so the next non-empty call attaches the adapter and click listener again.
        if (adapter.getCount() == 0) {
            lv = (ListView)this.findViewById(R.id.contact_list);
            tv = (TextView)this.findViewById(R.id.contact_list_blank);
            tv.setVisibility(TextView.VISIBLE);
            tv.setText(this.isLoading ? 
                        R.string.contact_list_loading :
                        R.string.contact_list_none);
            lv.setVisibility(ListView.GONE);
            lv = null;
            
        } else if (lv == null) {
            lv = (ListView)this.findViewById(R.id.contact_list);
            tv = (TextView)this.findViewById(R.id.contact_list_blank);
            tv.setVisibility(TextView.GONE);
            lv.setVisibility(ListView.VISIBLE);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                        long arg3) {
                    
                    // Checkbox mode flips only the tapped contact; the same emptiness test as the
                    // adapter picks cons or sons, so position names the row that was drawn.
                    if (! isRadio) {
                        if (et.getText().toString().trim().length() == 0) {
                            cons.get(position).isSelected = !cons.get(position).isSelected;
                        } else {
                            sons.get(position).isSelected = !sons.get(position).isSelected;
                        }
                    } else {
                        // Radio mode selects the tapped contact and clears every other entry of
                        // cons, which also covers the filtered rows because sons shares those
                        // objects.
                        Contact c = null;
                        if (et.getText().toString().trim().length() == 0) {
                            c = cons.get(position);
                        } else {
                            c = sons.get(position);
                        }
                        c.isSelected = true;
                        
                        for (Contact con : cons) {
                            if (con != c) {
                                con.isSelected = false;
                            }
                        }
                        
                    }
                    
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
    
    /**
     * Search ListView
     */
    private void updateSearchList() {
        // Matching is a case-sensitive substring test on name or phone; for example the text "55"
        // keeps a contact with phone "5551" and drops one with phone "135". When the trimmed text
        // is empty, sons is left as is, since the adapter then reads cons.
        String searchText = et.getText().toString().trim();
        if (searchText.length() > 0) {
            sons.clear();
            for (Contact con : cons) {
                if (con.name.indexOf(searchText) >= 0 
                    || con.phone.indexOf(searchText) >= 0) {
                    sons.add(con);
                }
            }
        }
    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Joins each selected contact in cons order as name<phone> followed by ";", e.g. Ann 555 and
     * Bob 135 give "Ann<555>;Bob<135>;", stored under "selected"; returns null when nothing is
     * selected.
     */
    public Bundle prepareRuleIntent() {
        Bundle b = new Bundle();
        StringBuilder sb = new StringBuilder();
        for (Contact con : cons) {
            if (con.isSelected) {
                sb.append(String.format("%s<%s>", con.name, con.phone))
                  .append(";");
            }
        }
        if (sb.length() == 0) {
            b = null;
        } else {
            b.putString("selected", sb.toString());
        }
        return b;
    }

    boolean isLoading = false;
    /**
     * Built with no looper argument, this handler runs on the thread that constructs the activity,
     * so the list updates here happen there rather than on the worker.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch(msg.what) {
                case 100:
                    if (msg.obj != null) {
                        // A message carrying a list appends it to cons and refilters; an empty
                        // message 100 only redraws.
                        cons.addAll((ArrayList)msg.obj);
                        updateSearchList();
                    }
                    resetView();
                    adapter.notifyDataSetChanged();
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            super.handleMessage(msg);
        }
    };
    ProgressDialog pd;
    
    @Override
    protected void OnOKClick(Intent intent) {
        super.OnOKClick(intent);
        Bundle b = prepareRuleIntent();
        // With no selection, a warning toast is shown and canExit is set false instead of adding
        // extras.
        if (b == null) {
            Helper.toastMessage(this, R.string.contact_list_warning_noselect);
            canExit = false;
        } else {
            intent.putExtras(prepareRuleIntent());
        }
    }

    public 
    class ContactListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        public ContactListAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            String searchText = et.getText().toString().trim();
            return searchText.length() == 0 ? cons.size() : sons.size(); 
        }

        @Override
        public Object getItem(int location) {
            String searchText = et.getText().toString().trim();
            return searchText.length() == 0 ? cons.get(location) : sons.get(location);
        }

        @Override
        public long getItemId(int location) {
            return location;
        }

        @Override
        public View getView(int location, View view, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing view.
            View itemView = inflater.inflate(R.layout.contact_list_item, null);
            Contact con = null;
            if (et.getText().toString().trim().length() == 0) {
                con = cons.get(location);
            } else {
                con = sons.get(location);
            }
            ImageView image = (ImageView)itemView.findViewById(R.id.contact_list_item_image);
            TextView name = (TextView)itemView.findViewById(R.id.contact_list_item_name);
            TextView phone = (TextView)itemView.findViewById(R.id.contact_list_item_phone);
            if (isRadio) {
                image.setImageDrawable(context.getResources().getDrawable(
                        con.isSelected ? R.drawable.btn_radio_on
                                       : R.drawable.btn_radio_off));
            } else {
                image.setImageDrawable(context.getResources().getDrawable(
                        con.isSelected ? R.drawable.btn_check_on
                                       : R.drawable.btn_check_off));
            }
            name.setText(con.name);
            phone.setText(con.phone);
            return itemView;
        }
        
    };
}
