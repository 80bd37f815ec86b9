/*
 * A vertical LinearLayout that reads its settingItem attributes from XML, inflates
 * param_item_dropdown, and shows a title and an editable value, with fallback texts when the
 * attributes are absent. The type, dialog action, list names/values and nullability are kept in
 * public fields for other code to read.
 */
package GSW.AddinTimer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ParamItemView extends LinearLayout {  

	private String actionValue=null;
	private OnParamChangedListener listener=null;
	private boolean isVisible=true;
	public int dialog_action=-1;
	public boolean editNullable=true;
	public String listNames=null;
	public String listValues=null;
	public int type;
	private TextView tv;
	private EditText et;
	
	public ParamItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setOrientation(LinearLayout.VERTICAL);
		// indices into R.styleable.settingItem
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.settingItem);	
        final String title=typedArray.getString(R.styleable.settingItem_text);
        final String demo=typedArray.getString(R.styleable.settingItem_demo);
        // Both integer attributes default to -1 when they are missing from the XML.
        type=typedArray.getInt(R.styleable.settingItem_type, -1);
        dialog_action=typedArray.getInt(R.styleable.settingItem_dialog_action, -1);
        listNames=typedArray.getString(R.styleable.settingItem_list_names);
        listValues=typedArray.getString(R.styleable.settingItem_list_values);
        editNullable=typedArray.getBoolean(R.styleable.settingItem_edit_nullable, true);
        // Recycled only after every attribute has been read; a TypedArray must not be used after
        // recycle.
        typedArray.recycle();  

		LayoutInflater factory = LayoutInflater.from(context);	

		
		final View itemView = factory.inflate(R.layout.param_item_dropdown, null);
        addView(itemView);

        tv=(TextView)findViewById(R.id.param_text);
        // A missing text or demo attribute falls back to a fixed placeholder string.
        tv.setText(title==null? "noTitle" : title);
        et=(EditText)findViewById(R.id.param_control);
        et.setText(demo==null? "This is a demo string." : demo);
        
	}
	
	/**
	 * Only l is stored, as the change listener.
	 */
	public void setParam(String nostr, OnParamChangedListener l){
        listener=l;
    }
	
	public interface OnParamChangedListener {  
        /** 
         * call when value changed 
         *  
         * @param value 
         */  
        void ParamItemChanged(String value);  
  
    }  

}
