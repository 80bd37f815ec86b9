/*
 * A vertical settings row that inflates a title, description and indicator layout, reads its texts
 * and dialog settings (type, dialog action, list names and values, nullability) from XML, and
 * reports clicks to one OnSettingItemClickListener. When isListenerSelfClick is true, a touch
 * release or a DPAD_CENTER key-up fires the listener. Touch and focus changes swap between a
 * selector background and the original one, and the isTouch flag stops onFocusChanged from
 * overriding the background during a touch. setTitle and setDemo push their changes into a mirror
 * view held as the tag, through resetTagView.
 */
package GSW.AddinTimer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 使用需注意
 * 1.可自定义控件是否监听用户在此控件中的点击事件，如果isListenerSelfClick，则此控件会自行处理点击，否则交给父类的onTouchEvent处理
 * 2.标题、说明修改后，会通过resetTagView同步TAG视图
 */
public class SettingItemView extends LinearLayout {
	/**
	 * 是否正在处理触摸事件
	 */
	private boolean isTouch = false;
	/**
	 * 需要保存的值
	 */
	private String actionValue = null;
	/**
	 * 控件是否可见
	 */
	private boolean isVisible = true;
	/**
	 * 是否监听本控件的点击事件
	 */
	public boolean isListenerSelfClick=true;
	/**
	 * 对话框动作类型
	 */
	public int dialog_action=-1;
	/**
	 * 如果编辑文本框时，是否允许空字符串
	 */
	public boolean editNullable=true;
	/**
	 * 记录对应的属性类型
	 */
	public int type;
	/**
	 * 列表对话框显示名
	 */
	public String listNames=null;
	/**
	 * 列表对话框值，在属性则对应字段
	 */
	public String listValues=null;
	/**
	 * 点击监听事件
	 */
	private OnSettingItemClickListener onClickListener=null;
	
	/**
	 * Platform list selector shown while the row is pressed or focused.
	 */
	private Drawable bg_focus;
	/**
	 * Background present right after the super constructor applied the XML attributes; it is
	 * restored on release and on focus loss.
	 */
	private Drawable bg;
	
	/**
	 * Callback fired by onTouchEvent on ACTION_UP and by onKeyUp on DPAD_CENTER, in both cases
	 * only while isListenerSelfClick is true.
	 */
	public interface OnSettingItemClickListener{
		public void SettingItemClick(SettingItemView itemView);
	}
	/**
	 * 标题的布局
	 */
	private TextView mTitle=null;
	/**
	 * Demo内容的布局
	 */
	private TextView mDemo=null;
	
	/**
	 * Reads the settingItem attributes: title, demo, type, dialog_action, editNullable, listNames
	 * and listValues.
	 */
	public SettingItemView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		// Focusable in touch mode, so the requestFocus call in onTouchEvent can take focus on a
		// tap.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		//获取控件属性
		TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.settingItem);
		String title=typedArray.getString(R.styleable.settingItem_text);
		String demo=typedArray.getString(R.styleable.settingItem_demo);
		// Missing attributes give -1 for type and dialog_action; only type 0 shows the page
		// indicator image, here and in resetTagView.
		type = typedArray.getInt(R.styleable.settingItem_type,-1);
		dialog_action = typedArray.getInt(R.styleable.settingItem_dialog_action,-1);
		listNames = typedArray.getString(R.styleable.settingItem_list_names);
		listValues = typedArray.getString(R.styleable.settingItem_list_values);
		editNullable = typedArray.getBoolean(R.styleable.settingItem_edit_nullable, true);
		typedArray.recycle();
		
		View itemView = LayoutInflater.from(context).inflate(R.layout.setting_base_item, null);
		this.addView(itemView);
		
		mTitle=(TextView)this.findViewById(R.id.setting_item_title);
		// Fallback texts appear when the title or demo attribute is absent.
		mTitle.setText(title==null?"noTitle":title);
		mDemo=(TextView)this.findViewById(R.id.setting_item_demo);
		mDemo.setText(demo==null?"This is a demo string.":demo);
		ImageView iv=(ImageView)this.findViewById(R.id.setting_item_image);
		if(type==0){
			iv.setImageResource(R.drawable.settings_indicator_page);
		}else{
			iv.setImageDrawable(null);
		}
		
		bg_focus = context.getResources().getDrawable(android.R.drawable.list_selector_background);
		bg = getBackground();
		
		//在根视图上设置键盘、触摸监听，均不消费事件
		View v= getRootView();
		if(v!=null && v instanceof View){
			v.setOnKeyListener(new View.OnKeyListener() {
				 @Override
				 public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			});
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isListenerSelfClick){
			return super.onTouchEvent(event);
		}else{
	        // isTouch stays true while requestFocus runs, so the focus callback it triggers leaves
	        // the background alone and the lines below set it instead.
	        isTouch = true;
			final int action = event.getAction();
	        switch (action) {
	        	case MotionEvent.ACTION_DOWN:
		        case MotionEvent.ACTION_UP: {
		            requestFocus();
		            break;
		        }
	        }
	        // A press shows the selector and a release restores the original; other actions such
	        // as MOVE leave the background as it is.
	        if (action == MotionEvent.ACTION_DOWN) {
	            setBackgroundDrawable(bg_focus);
	        } else if (action == MotionEvent.ACTION_UP) {
	            setBackgroundDrawable(bg);
	        }
				
	        isTouch = false;
	        // Returning true for every action keeps the whole gesture in this view; the listener
	        // fires once per ACTION_UP.
	        if (action == MotionEvent.ACTION_UP) {
	            if(onClickListener!=null){
	            	onClickListener.SettingItemClick(this);
	            }
	            return true;
	        }else if (action == MotionEvent.ACTION_DOWN) {
	        	return true;
	        }
			return true;
		}
    }
	
	@Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if(isListenerSelfClick){
	        // Only keyboard or programmatic focus changes switch the background here; during touch
	        // handling onTouchEvent does it.
	        if (!isTouch) {
	            if (gainFocus){
	                setBackgroundDrawable(bg_focus);
	            } else {
	            	setBackgroundDrawable(bg);
	            }
	        }
		}
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(!isListenerSelfClick){
			return super.onKeyUp(keyCode, event);
		}else{
			// DPAD_CENTER fires the listener, and the event is still passed to super afterwards.
			if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
				if(onClickListener!=null){
					onClickListener.SettingItemClick(this);
				}
			}
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * 重置TAG视图
	 */
	public void resetTagView(){
		// When the tag is a View, it is a mirror of this row and must hold the same three child
		// ids. It gets the current title, demo and indicator, with gray text while getVisible is
		// false and this row's own text colors otherwise.
		Object obj=this.getTag();
		if(obj!=null && (obj instanceof View)){
			View v=(View)obj;
			TextView tv=(TextView)v.findViewById(R.id.setting_item_title);
			TextView tv1=(TextView)v.findViewById(R.id.setting_item_demo);
			tv.setText(this.getTitle());
			tv1.setText(this.getDemo());
			ImageView iv=(ImageView)v.findViewById(R.id.setting_item_image);
			if(type==0){
				iv.setImageResource(R.drawable.settings_indicator_page);
			}else{
				iv.setImageDrawable(null);
			}
			if(!this.getVisible()){
				tv.setTextColor(Color.GRAY);
				tv1.setTextColor(Color.GRAY);
			}else{
				tv.setTextColor(mTitle.getTextColors());
				tv1.setTextColor(mDemo.getTextColors());
			}
		}
	}

	/**
	 * Both text setters sync the tag mirror after changing the text.
	 */
	public void setTitle(String title){
		mTitle.setText(title);
		resetTagView();
	}
	
	public void setDemo(String demo){
		mDemo.setText(demo);
		resetTagView();
	}
	
	public String getDemo(){
		return this.mDemo.getText().toString();
	}
	
	public String getTitle(){
		return this.mTitle.getText().toString();
	}
	
	/**
	 * The value is kept exactly as given, null included, and only getValue hands it back.
	 */
	public void setValue(String v){
		this.actionValue=v;
	}
	
	public String getValue(){
		return this.actionValue;
	}
	
	public void setOnSettingItemClickListener( OnSettingItemClickListener l){
		this.onClickListener=l;
	}
	
	/**
	 * Only the flag changes and the row's view visibility is untouched; in this class the flag
	 * affects only the gray text in resetTagView.
	 */
	public void setVisible(boolean visible){
		this.isVisible=visible;
	}
	
	public boolean getVisible(){
		return this.isVisible;
	}
}
