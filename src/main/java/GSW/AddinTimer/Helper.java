/*
 * Static helpers shared across the app: toasts and OK-only message dialogs, string and path
 * utilities, day arithmetic, Properties and text file storage, device, memory and package queries,
 * and two code derivations. generalUserId folds five character pairs of the phone's device id into
 * a five-character string. getRPN32 runs a space-separated postfix expression once per character
 * of a name to build a five-digit code. The file helpers, getSDKVersionNumber and
 * getMemoryUsedPercent catch their own exceptions and fall back to an empty or default result
 * instead of throwing.
 */
package GSW.AddinTimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Stack;

public class Helper {
	/**
	 * Android API levels; isPreEclairSDK compares the running level against the second.
	 */
	public static final int SDK_VERSION_DONUT = 4;
	public static final int SDK_VERSION_ECLAIR = 5;
	
	public static void LogException(Exception e){return;}
	

	public static void toastMessage(Context c, String message) {
		Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void toastMessageL(Context c, String message){
		Toast.makeText(c, message, Toast.LENGTH_LONG).show();
	}
	
	public static void toastMessage(Context c, int resId) {
		Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each showMessage overload shows a dialog whose single "OK" button just cancels it; the
	 * String forms take literal text, the int forms string resource ids.
	 */
	public static void showMessage(Context c, String title, String content) {
		AlertDialog dlg = new AlertDialog.Builder(c)
		.setTitle(title)
		.setMessage(content)
		.setPositiveButton("OK",  new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialoginterface, int i) {
				(dialoginterface).cancel();
				
			}
		}).create();
		dlg.show();
	}
	public static void showMessage(Context c, int resTitleId, int resMessageId) {
		AlertDialog dlg = new AlertDialog.Builder(c)
		.setTitle(resTitleId)
		.setMessage(resMessageId)
		.setPositiveButton("OK",  new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialoginterface, int i) {
				(dialoginterface).cancel();
				
			}
		}).create();
		dlg.show();
	}
	
	public static void showMessage(Context c, int resMessageId) {

		AlertDialog dlg = new AlertDialog.Builder(c)
		.setMessage(resMessageId)
		.setPositiveButton("OK",  new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialoginterface, int i) {
				(dialoginterface).cancel();
				
			}
		}).create();
		dlg.show();
	}
	
	public static void showMessage(Context c, String content) {
		// The title is the literal "Info".
		showMessage(c, "Info", content);
	}
	
	public static boolean IsNullOrEmpty(String str) {
		if (str == null || str.length() == 0)
			return true;
		return false;
	}
	
	public static String[] splitString(String str, String delimiter) {
		// delimiter is a regular expression, so a delimiter such as "." or "|" must be escaped.
		return str.split(delimiter);
	
	}
	
	public static String combineString(String[] strs, String delimiter) {
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]).append(delimiter);
		}
		
		// Each element gets a trailing delimiter, and then the last delimiter is removed.
		// ["a","b"] with ", " gives "a, b". An empty array gives "".
		return sb.length() > 0 ? sb.delete(sb.length() - delimiter.length(), sb.length()).toString() : "";
	}
	
	/**judge if it is  Todays message by dateMS.*/
	public static boolean isToday(long dateMi) {
		Calendar old = Calendar.getInstance();
		old.setTimeInMillis(dateMi);
		
		Calendar now = Calendar.getInstance();
		
		// Both dates are cut to midnight of their day in the default time zone before comparing; a
		// time of 23:59 yesterday gives an interval of 1, so false.
		Calendar old1 = Calendar.getInstance();
		old1.set(old.get(Calendar.YEAR), old.get(Calendar.MONTH), old.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		
		Calendar now1 = Calendar.getInstance();
		now1.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),  0, 0, 0);
		
		// Rounded, so a day of 23 or 25 hours across a daylight-saving change still counts as one.
		int intervalDay = (int) Math.round((now1.getTimeInMillis() - old1.getTimeInMillis()) / 86400000.0);
		
		return intervalDay == 0 ? true : false;
	}
	
	public int getIntervalDays(Date startday, Date endday) {
		// Dates given in reverse are swapped, so the result is never negative; it counts whole
		// 24-hour spans, truncating, so two dates 36 hours apart give 1.
		if (startday.after(endday)) {
			Date cal = startday;
			startday = endday;
			endday =cal;
		}
		
		long sl = startday.getTime();
		long el = endday.getTime();
		
		long ei = el - sl;
		return (int) (ei / (86400000));
	}
	
	public static void fetch_status(Context ctx) {
		// Collects the Android id and the telephony values into one text and shows it in an "Info"
		// dialog.
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		String str = "";
		
		str += "Android_ID = " + androidId;

		str += "DeviceId(IMEI) = " + tm.getDeviceId() + "\n";

		str += "DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion() + "\n";

		str += "Line1Number = " + tm.getLine1Number() + "\n";

		str += "NetworkCountryIso = " + tm.getNetworkCountryIso() + "\n";

		str += "NetworkOperator = " + tm.getNetworkOperator() + "\n";

		str += "NetworkOperatorName = " + tm.getNetworkOperatorName() + "\n";

		str += "NetworkType = " + tm.getNetworkType() + "\n";

		str += "PhoneType = " + tm.getPhoneType() + "\n";

		str += "SimCountryIso = " + tm.getSimCountryIso() + "\n";

		str += "SimOperator = " + tm.getSimOperator() + "\n";

		str += "SimOperatorName = " + tm.getSimOperatorName() + "\n";

		str += "SimSerialNumber = " + tm.getSimSerialNumber() + "\n";

		str += "SimState = " + tm.getSimState() + "\n";

		str += "SubscriberId(IMSI) = " + tm.getSubscriberId() + "\n";

		str += "VoiceMailNumber = " + tm.getVoiceMailNumber() + "\n";
		
		showMessage(ctx, str);
	}
	
	public static Properties load(Context context, String file) {
		Properties properties = new Properties();
		// A missing file or a read error leaves the returned Properties empty or partly filled;
		// nothing is thrown.
		try (FileInputStream stream = context.openFileInput(file)) {
			properties.load(stream);
		} 
		catch (FileNotFoundException e) {
			
		} 
		catch (IOException e) {
			
		}
		
		return properties;
	}
	
	public static void store(Context context, String file, Properties properties) {
		// MODE_PRIVATE replaces any existing file; write errors are swallowed, so the caller
		// cannot tell whether the store worked.
		try (FileOutputStream stream = context.openFileOutput(file, Context.MODE_PRIVATE)) {
			properties.store(stream, "");
		} 
		catch (FileNotFoundException e) {
			
		} 
		catch (IOException e) {
			
		}
	}
	
	public static String getPlusSeed() {
		String temp = SimpleCrypto.decrypt("AddinTimer", "75633EED3EDD216B567ABE68C6AC32C0DE1534C6DC5CAD3212ABE87FECE9D6C7");
		
		return temp;
	}
	
	public static String getAdvSeed() {
		String temp = SimpleCrypto.decrypt("AddinTimer", "75633EED3EDD216B567ABE68C6AC32C00027A24FF7516F28FD7DCA6D976C2FE6");
		
		return temp;
	}
	
	public static String generalUserId(Context ctx){
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// A missing id, or one under 9 characters, is replaced by the fixed "123456789", so the
		// indexes read below stay in range.
		if(IsNullOrEmpty(imei) || imei.length() < 9){
			imei = "123456789";
		}
		
		StringBuilder sb = new StringBuilder();
		// Each of the first five characters is multiplied by its mirror from the end, and the last
		// decimal digit of the product, as a character code, is shifted up by 20. With "123456789"
		// the first pair is '1' (49) and '9' (57): 2793 ends in '3' (51), giving code 71.
		for(int i = 0; i < 5; i++){
			char a = imei.charAt(i);
			char b = imei.charAt(imei.length() - 1 - i);
			String str = String.valueOf(a * b);
			if(str.length()==0)
				str = "8";
			sb.append((char)(str.charAt(str.length() - 1) + 20));
		}
		
		return sb.toString();
	}
	
	
	public static String getRPN32(String rpnStr, String nameStr){
		String name;
		// Names over 10 characters are cut to their first and last five, so at most 10 characters
		// are processed.
		if(nameStr.length() <= 10)
			name = nameStr;
		else
			name = nameStr.substring(0, 5) + nameStr.substring(nameStr.length() - 5);
		// Tokens: "i" pushes the character's index, "c" its low 8 bits, "key" the result for the
		// previous character; "+", "*" and "==" pop two and push the result, 1 or 0 for "=="; any
		// other token must parse as an integer or NumberFormatException is thrown. Popping an
		// empty stack throws as well.
		String[] rpns = rpnStr.split("\\ ");
		Stack<Integer> stack = new Stack<Integer>();
		int key = 0;
		
		// evaluate the RPN expression once per character of the name
		for(int i = 0; i < name.length(); i++){
			int c = name.charAt(i);
			for(int j = 0; j < rpns.length; j++){
				String str = rpns[j].trim();
				if(str.length() == 0)
					continue;
				if(str.equals("i"))
					stack.push(i);
				else if(str.equals("c"))
					stack.push(((int)c) & 0xff);
				else if(str.equals("key")){
					stack.push(key);
				}
				else if(str.equals("key")){
					stack.push(key);
				}
				else if(str.equals("+")){
					stack.push(stack.pop() + stack.pop());
				}
				else if(str.equals("==")){
					stack.push(stack.pop().intValue() == stack.pop().intValue() ? 1 : 0);
				}
				else if(str.equals("*")){
					stack.push(stack.pop() * stack.pop());
				}
				else{
					stack.push(Integer.valueOf(str));
				}
			}
			// The top of the stack becomes key for the next character; anything left below it
			// stays on the stack. With "key c +" over "AB", key goes 65 then 131, giving "00131".
			key = stack.pop();
		}
		
		// Only the low 16 bits are kept, so the code is 0 to 65535 padded to five digits.
		return String.format("%05d", (int)(key) & 0xffff);
	}
	
	public static void sleep(long misec) {
		try {
			Thread.sleep(misec);
		} catch (InterruptedException e) {
			// An interrupt ends the sleep early and is only printed, not passed on.
			e.printStackTrace();
		}
	}
	
	public static void replaceStr(StringBuilder sb, String from, String to) {
		int n = 0;
		// Every occurrence is replaced; each search goes on after the text just put in, so a
		// replacement that holds the searched text is not searched again.
		while ((n = sb.indexOf(from, n)) >= 0) {
			// Example: "abab" with "ab" replaced by "x" gives "xx".
			sb.replace(n, n + from.length(), to);
			n += to.length();
		}
	}
	
	public static int getSDKVersionNumber() {
		int version_sdk = 0;
		try {
			// Build.VERSION.SDK is a string; a value that does not parse leaves 0, which
			// isPreEclairSDK then treats as pre-Eclair.
			version_sdk = Integer.valueOf(Build.VERSION.SDK);
			
		}
		catch (NumberFormatException nfe) {

		}
		return version_sdk;
	}
	
	public static boolean isPreEclairSDK() {
		return getSDKVersionNumber() < SDK_VERSION_ECLAIR;
	}

	public boolean showSyncConfirmDialog(Context context, int demoResId) {
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.dialog_warning)
			.setMessage(context.getResources().getString(demoResId))
			.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					})
			.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).create();
		dialog.show();
		// Returns true as soon as the dialog is shown, not when a button is pressed; both buttons
		// only close it.
		return true;
	}
	
	public static boolean saveFile(String fileName, String info) {
		try {
			String toPath = fileName;
			// fileName must contain a "/": without one, substring throws and the catch returns
			// false. Missing parent directories are created, and the file is overwritten, not
			// appended to.
			String subDir = toPath.substring(0, toPath.lastIndexOf("/"));
			if (subDir.length() > 0) {
				File tempFile = new File(subDir);
				if (!tempFile.exists()) {
					tempFile.mkdirs();
				}
			}
			File file = new File(toPath); 
			FileWriter fw = new FileWriter(file, false);
			fw.write(info);
			fw.flush();
			fw.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static String readFile(String fileName) {
		try {
			File file = new File(fileName);
			if (file.exists()) {
				FileReader fr = new FileReader(fileName);
				BufferedReader br = new BufferedReader(fr);
				
				// Only the first line is returned; an empty file gives null, and a missing file or
				// a read error gives "".
				String info = br.readLine();
				fr.close();
				return info; 
			}
		} catch (Exception e) {
			
		}
		return "";
	}
	
	public static boolean isChinaLocale(Context context) {
		
		String str = context.getResources().getConfiguration().locale.getLanguage();
		
		// Checks only the language, so Chinese in any region counts.
		return str.equals("zh");
	}
	
	public static String getFileName(String path) {
		
		int n = path.lastIndexOf("/");
		// A slash at index 0 is not treated as a separator: "/a" comes back as "/a", while "/x/a"
		// gives "a".
		return n > 0 ? path.substring(n + 1) : path;
	}
	
	public static String combinePath(String path1, String path2){
		// Unlike the activity's combinePath, neither part is trimmed.
		return path1.endsWith("/") ? path1 + path2 : path1 + "/" + path2;
	}
	
	public static int getMemoryUsedPercent() {
		int result = -1;
		try {

	        Class procClass = Class.forName("android.os.Process");

	        Class[] parameterTypes = {
	            String.class, String[].class, long[].class };

	        Method _readProclines = 
	        		procClass.getMethod("readProcLines", parameterTypes);

	        Object[] arglist = new Object[3];

	        // Sizes are read back by index in this field order, so 0 is MemTotal, 1 MemFree and 3
	        // Cached.
	        String[] mMemInfoFields = {"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
	        
	        long[] mMemInfoSizes = new long[mMemInfoFields.length];
	        
	        mMemInfoSizes[0] = 30;
	        mMemInfoSizes[1] = -30;

	        arglist[0] = new String("/proc/meminfo");
	        arglist[1] = mMemInfoFields;
	        arglist[2] = mMemInfoSizes;

	        if (_readProclines != null) {
	            _readProclines.invoke(null, arglist);
	            // Free and cached memory count as unused: with 1000 total, 200 free and 300
	            // cached, 100 - 50 gives 50. Any exception, including a failed reflective lookup,
	            // leaves -1.
	            result =  100 - (int)((mMemInfoSizes[1] + mMemInfoSizes[3])*100 / mMemInfoSizes[0]);
	        }

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return result;
	}
	public static String getAppVersionInfo(Context context){
		
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(e);
		}
		
		// "XXX" is returned when the package cannot be looked up.
		return pi == null ? "XXX": pi.versionName;
	}
}
