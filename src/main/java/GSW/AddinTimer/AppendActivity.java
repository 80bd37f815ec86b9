/*
 * Lets the user pick a timer type from a title-less, full-width picker and returns the choice to
 * the caller. onCreate stacks five collapsible panels, each titled with a catalog name and holding
 * a grid built from indices into TheApp's timerDefs; only the first starts expanded. Tapping a
 * panel header toggles its grid and collapses every other panel, so at most one stays open.
 * Tapping a grid item reads its index back from a text view in the cell and finishes with
 * RESULT_OK and that index in the selectedSort extra.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AppendActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setContentView(R.layout.tools_append);
        
        LinearLayout root = (LinearLayout)findViewById(R.id.tools_append_root);
        // Each array lists timerDefs indices in the order their items appear in that panel's grid;
        // true makes only this first panel start open.
        root.addView(initSelectPanel(R.string.timers_catalog_alarm, 
                                     new int[] {0, 6}, 
                                     true));
        
        root.addView(initSelectPanel(R.string.timers_catalog_device, 
                                     new int[] {3, 12, 1, 2, 4, 5}, 
                                     false));

        root.addView(initSelectPanel(R.string.timers_catalog_comm, 
                                     new int[] {9, 10}, 
                                     false));
        
        root.addView(initSelectPanel(R.string.timers_catalog_media, 
                                     new int[] {7, 8, 11}, 
                                     false));

        root.addView(initSelectPanel(R.string.timers_catalog_other, 
                                     new int[] {13}, 
                                     false));
        
        // 使窗口宽度占满屏幕
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        // Copying the display width into the window's layout params makes the picker window span
        // the screen horizontally.
        int width = d.getWidth(); //获取屏幕宽度
        d.getHeight(); //获取屏幕高度
        WindowManager.LayoutParams lp = this.getWindow().getAttributes(); 
        lp.width = width;
        // setAttributes is what applies the changed width to the window.
        this.getWindow().setAttributes(lp);
    }
    
    /**
     * Inflates one panel with no parent, so the caller must add it; isVisibly sets both the grid's
     * starting visibility and the matching collapse or expand icon.
     */
    private View initSelectPanel(int titleId, int[] defs, boolean isVisibly) {
        View view = LayoutInflater.from(this).inflate(R.layout.tools_append_panel, null);  
        
        TextView title = (TextView)view.findViewById(R.id.calalog_title);
        title.setText(titleId);

        View panel = view.findViewById(R.id.calalog_alarm_head);
        panel.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The header's parent is the panel root, so the icon and grid are looked up there,
                // and that root's parent is the layout holding all panels.
                ViewGroup parent = (ViewGroup)v.getParent();
                ImageView image = (ImageView)parent.findViewById(R.id.calalog_icon);
                GridView gridView = (GridView)parent.findViewById(R.id.calalog_alarm_content);
                
                // A hidden grid is shown with a slide-in animation and the collapse icon; a shown
                // grid is simply hidden with the expand icon.
                if (gridView.getVisibility() == View.GONE) {
                    gridView.setVisibility(View.VISIBLE);
                    gridView.startAnimation(
                            AnimationUtils.loadAnimation(parent.getContext(),  
                                    R.anim.new_slide_left_in));
                    image.setImageResource(R.drawable.collapse);
                } else {
                    gridView.setVisibility(View.GONE);
                    image.setImageResource(R.drawable.expand);
                }

                // Forces every other panel closed, so tapping the media header while alarm is open
                // shows media's grid and hides alarm's.
                ViewGroup pp = (ViewGroup)parent.getParent();
                for (int i=0, n=pp.getChildCount(); i<n; i++) {
                    View view = pp.getChildAt(i);
                    
                    // The tapped panel is skipped so the toggle just applied to it is not undone.
                    if (view != parent) {
                        image = (ImageView)view.findViewById(R.id.calalog_icon);
                        gridView = (GridView)view.findViewById(R.id.calalog_alarm_content);
                        image.setImageResource(R.drawable.expand);
                        gridView.setVisibility(View.GONE);
                    }
                }
            }
        });
        
        // 画该panel下面的gridview
        GridView gridView = (GridView)view.findViewById(R.id.calalog_alarm_content);
        initSelectGridView(gridView, defs, isVisibly);
        
        ImageView image = (ImageView)view.findViewById(R.id.calalog_icon);
        image.setImageResource(isVisibly ? R.drawable.collapse : R.drawable.expand);
        
        return view;
    }
    
    /**
     * Builds one map per index in defs, keyed to the three views of tools_select_item, so each
     * cell shows the def's icon and name and also carries its index as text.
     */
    private void initSelectGridView(GridView gridView, int[] defs, boolean isVisibly) {
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();  
        
        for (int defSort: defs) {
            TheApp.TimerDef def = TheApp.getApp().timerDefs.get(defSort);
            
            HashMap<String, Object> map = new HashMap<String, Object>();  
            // Stored as a string so SimpleAdapter binds it into a TextView; onItemClick parses it
            // back to an int.
            map.put("DefSort", String.valueOf(defSort));
            map.put("ItemImage", def.iconResID);  
            map.put("ItemText", this.getResources().getString(def.nameResID)); 
            lstImageItem.add(map);  
        }

        SimpleAdapter saImageItems = new SimpleAdapter(this,  
                lstImageItem,//数据来源   
                R.layout.tools_select_item,//tools_select_item的XML实现  
                  
                //动态数组ImageItem对应的键  
                new String[] {"ItemImage", "ItemText", "DefSort"},   
                  
                //tools_select_item.xml文件里面的一个ImageView,两个TextView ID  
                new int[] {R.id.icon_select_image, R.id.icon_select_text, R.id.icon_select_defsort}
        );
          
        gridView.setAdapter(saImageItems);  
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index comes from the cell rather than from position, because position counts
                // only within this grid; position 1 in the device grid maps to def 12.
                TextView sortText = (TextView)view.findViewById(R.id.icon_select_defsort);
                selectTimer(Integer.parseInt(sortText.getText().toString()));
            }
        });
        
        // Grids other than the first start hidden, matching the expand icon set in
        // initSelectPanel.
        gridView.setVisibility(isVisibly ? View.VISIBLE : View.GONE);        
    }
    
    /**
     * Hands the chosen def index back through the selectedSort extra and closes the picker;
     * choosing the single item of the last panel returns 13.
     */
    private void selectTimer(int sort) {
        Intent intent = new Intent();
        intent.putExtra("selectedSort", sort);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }
}
