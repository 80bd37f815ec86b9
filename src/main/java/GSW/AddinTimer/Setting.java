/*
 * Holds the app's preferences as public fields and converts them to and from a flat string map;
 * clone and fromSetting copy one instance into another through that map. getMap writes each field
 * as text under a key, with the page list joined by commas, and setMap parses the same keys back,
 * so a field survives a copy only if both methods use the same key for it. The constructor seeds
 * three default pages from string resources, so the application object from TheApp must already be
 * available. Idor hands out numeric ids built from the clock.
 */
package GSW.AddinTimer;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Setting 
{
	//when adding a parameter, also update getMap() and setMap()
	
	//pages
	public  ArrayList<Page>		pages = new ArrayList<Page>();
	
	//general
	public  int             isShowIcon = 1;  	//是否显示到通知栏
	public  int				enable = 1;			//是否启用
	public  int             iconStyle = 1; 		//0=AIAT,1=+-, 2,blue,3,orgei
	
	//log
	public  int             logDur = 2;         //日志保留最长时间 in month
	
	//other
	public  int             isDelOnceOfActed = 0;	//是否删除已执行的一次
	public  int             isDiscardTimerBeyond5 = 0; //是否丢弃误差大于5的闹钟
    public  int             actException = 0; 		//闹钟触发发生异常
    public  String          actTip_music = "";    	//闹钟提示铃声
	public  int 			actTip_secs = 0;	//闹钟提示时长
	public  int 			actTip_vibrate = 0;	//闹钟提示震动
	
	
	//widget
	public int				widget_max = 2;				//快速面板最大显示个数;
	public int				widget_timeType = 0;		//0下次激活时间，1 回顾时间
	
	//quick alarm (QuickAlarmActivity's last choices)
	public int				quickAlarmTimeType = 0;		//0 in some minutes, 1 at a time
	public long				quickAlarmTemplateId = -1;	//the alarm it copies, -1 none
	public String			quickAlarmIntervals = "5,10,15,20,30,60";	//its minutes
	public int				quickAlarmIntervalIndex = 0;
	
	//upgrade
	public  long            lastDateVerifyCode = 0; 
	public  String          upgradeCode = "";
	/**
	 * Starts as the construction time in milliseconds. setMap overwrites it with the stored value,
	 * so clone keeps the source's date rather than the copy's creation time.
	 */
	public  long            installDate = System.currentTimeMillis();
	
	//internal
	public  String          appVersion = "";    
	public  String          temp = "";       
	
		
	/**
	 * Seeds pages with ids 100, 101 and 102 and titles from string resources. Any later setMap
	 * call that has a pages key discards these defaults.
	 */
	public Setting()
	{
		Resources rs = TheApp.getApp().getResources();
		pages.add(new Page(100, rs.getString(R.string.page_def1), 0));
		pages.add(new Page(101, rs.getString(R.string.page_def2), 3));
		pages.add(new Page(102, rs.getString(R.string.page_def3), 1));
	}
	
	public Setting clone()
	{
		// The new instance first builds its default pages, and setMap then replaces them, because
		// getMap always includes the pages key.
		Setting set = new Setting();
		set.setMap(getMap());
		return set;
	}
	
	/**
	 * Every field here is overwritten, because getMap emits every key that setMap reads. The pages
	 * list is rebuilt from new Page objects parsed from text, not shared with the source.
	 */
	public void fromSetting(Setting setting)
	{
		//copy setting into self
		setMap(setting.getMap());
	}
	
	
	public Map<String, String> getMap()
	{
		Map<String,String> map = new HashMap<String,String>();
		
		String[] ss = new String[pages.size()];
		for(int i = 0;i<ss.length;i++)
		{
			ss[i] = pages.get(i).toFormatString();
		}
		// Joined with commas; setMap splits on the same character to rebuild the list.
		map.put("pages",Helper.combineString(ss, ","));
		map.put("enable",String.valueOf(enable));
		map.put("logDur",String.valueOf(logDur));
		map.put("isShowIcon",String.valueOf(isShowIcon));
		map.put("isDelOnceOfActed",String.valueOf(isDelOnceOfActed));
		map.put("actException",String.valueOf(actException));
		// The key is spelled differently from the field name. setMap reads the same spelling, so
		// the two must always change together.
		map.put("isDiscardTimerByond5",String.valueOf(isDiscardTimerBeyond5));
		map.put("iconStyle",String.valueOf(iconStyle));
		
		map.put("upgradeCode",upgradeCode);
		map.put("lastDateVerifyCode",String.valueOf(lastDateVerifyCode));
		map.put("installDate",String.valueOf(installDate));
		
		map.put("widget_max",String.valueOf(widget_max));
		map.put("widget_timeType",String.valueOf(widget_timeType));
		map.put("quickAlarmTimeType",String.valueOf(quickAlarmTimeType));
		map.put("quickAlarmTemplateId",String.valueOf(quickAlarmTemplateId));
		map.put("quickAlarmIntervals",quickAlarmIntervals);
		map.put("quickAlarmIntervalIndex",String.valueOf(quickAlarmIntervalIndex));
		map.put("actTip_secs",String.valueOf(actTip_secs));
		map.put("actTip_vibrate",String.valueOf(actTip_vibrate));
		map.put("actTip_music",actTip_music);
		
		map.put("appVersion",appVersion);
		map.put("temp",temp);
		return map;
	}
	
	/**
	 * Applies only the keys it recognises and ignores all others; fields whose keys are missing
	 * keep their current values. If a number doesn't parse, Integer.parseInt or Long.parseLong
	 * throws NumberFormatException. Fields handled earlier in the iteration stay changed, and
	 * HashMap iteration order is unspecified.
	 */
	public void setMap(Map<String, String> map) {
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String name = entry.getKey();
			String value = entry.getValue();
			
			if(name.equals("enable"))
			{
				enable = Integer.parseInt(value);
			}
			else if(name.equals("pages"))
			{
				String[] ss = value.split("\\,");
				pages.clear();
				for(String s:ss)
				{
					// Skips the empty pieces left by consecutive or trailing commas, so no blank
					// Page is built.
					if(!Helper.IsNullOrEmpty(s))
					{
						pages.add(new Page(s));
					}
				}
			}
			else if(name.equals("logDur"))
			{
				logDur = Integer.parseInt(value);
			}
			else if(name.equals("isDelOnceOfActed"))
			{
				isDelOnceOfActed = Integer.parseInt(value);
			}
			else if(name.equals("actException"))
			{
				actException = Integer.parseInt(value);
			}
			else if(name.equals("isDiscardTimerByond5"))
			{
				isDiscardTimerBeyond5 = Integer.parseInt(value);
			}
			else if(name.equals("isShowIcon"))
			{
				isShowIcon = Integer.parseInt(value);
			}
			else if(name.equals("upgradeCode"))
			{
				upgradeCode = value;
			}
			else if(name.equals("lastDateVerifyCode"))
			{
				lastDateVerifyCode = Long.parseLong(value);
			}
			else if(name.equals("installDate"))
			{
				installDate = Long.parseLong(value);
			}
			else if(name.equals("iconStyle"))
			{
				iconStyle = Integer.parseInt(value);
			}			
			else if(name.equals("widget_max"))
			{
				widget_max = Integer.parseInt(value);
			}
			else if(name.equals("widget_timeType"))
			{
				widget_timeType = Integer.parseInt(value);
			}
			else if(name.equals("quickAlarmTimeType"))
			{
				quickAlarmTimeType = Integer.parseInt(value);
			}
			else if(name.equals("quickAlarmTemplateId"))
			{
				quickAlarmTemplateId = Long.parseLong(value);
			}
			else if(name.equals("quickAlarmIntervals"))
			{
				quickAlarmIntervals = value;
			}
			else if(name.equals("quickAlarmIntervalIndex"))
			{
				quickAlarmIntervalIndex = Integer.parseInt(value);
			}
			else if(name.equals("actTip_secs"))
			{
				actTip_secs = Integer.parseInt(value);
			}
			else if(name.equals("actTip_vibrate"))
			{
				actTip_vibrate = Integer.parseInt(value);
			}
			else if(name.equals("actTip_music"))
			{
				actTip_music = value;
			}
			
			else if(name.equals("appVersion"))
			{
				appVersion = value;
			}
			else if(name.equals("temp"))
			{
				temp = value;
			}
		}		
	}
	
	/**
	 * Builds an id from the current time in milliseconds plus a counter that grows by one per
	 * call, so two calls in the same millisecond still differ. At time 1000, with ii at 1 and then
	 * 2, the calls give 1001 and 1002.
	 */
	public static class Idor
	{
		private static int ii = 1;
		public static long newId()
		{
			return System.currentTimeMillis() + (ii++);
		}
	}
}
