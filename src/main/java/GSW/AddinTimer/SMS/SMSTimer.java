/*
 * Sends the stored text as an SMS to each recipient in turn, waiting for one send to finish before
 * starting the next. Action registers a broadcast receiver and splits the recipient list. For each
 * entry it fills the shared curSms, calls setSendingSms to queue the parts, then waitSend to poll
 * until a result arrives. Meanwhile the receiver updates curSms's part counter and sendFlag as
 * part results come in. Sent messages are copied into the system SMS store when isSaveToSystem is
 * 1, and the settings round-trip through toTimerString and fromTimerString as pipe-separated
 * fields after the base fields.
 */
package GSW.AddinTimer.SMS;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.Logger;
import GSW.AddinTimer.R;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SMSTimer extends BaseTimer {
	public String receipt = "";
	public String content = "";
	public int isSaveToSystem = 1;
	
	/**
	 * Shared between the send loop and the receiver callback. One instance is reused for every
	 * recipient, so its date is what tells results for the current message apart.
	 */
	private volatile Sms curSms;
	private static final String strUriAll = "content://sms/";
	private static final String SEND_ACT = "AddinTimer_SMS_Sending";
	private static final String SEND_URL_PREFIX = "Addintimer-temp-sending";
	
	public SMSTimer() {
		title = context.getResources().getString(R.string.prop_sms_title);
	}
	
	@Override
	public int getImageResID() {
		return enable == 1 ? R.drawable.sms : R.drawable.sms1;
	}
	
	@Override
	public int getImageFlagResID() {
		return -1;
	}

	@Override
	public void Action(StringBuilder log) {
		sendingReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				if (curSms != null && bundle != null) {
					long date = bundle.getLong("date");
					// Only results whose date matches the message now being sent count; broadcasts
					// left over from an earlier recipient are ignored.
					if (curSms.date == date) {
						if (getResultCode() == Activity.RESULT_OK) {
							// Each successful part counts down; only the last one marks the
							// message sent. For example, with 3 parts, sendFlag becomes 1 after
							// the third OK.
							curSms.temp--;
							if (curSms.temp == 0)
								curSms.sendFlag = 1;
						} else {
							// A single failed part marks the whole message as failed and stops the
							// count.
							curSms.temp = 0;
							curSms.sendFlag = -1;
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(SEND_ACT);
		// The sending intent carries a content URI, so the filter needs a matching scheme and path
		// prefix; without them that intent would not match the filter.
		filter.addDataScheme("content");
		filter.addDataPath(SEND_URL_PREFIX, PatternMatcher.PATTERN_PREFIX);
		context.registerReceiver(sendingReceiver, filter);
		// Splits on ASCII or full-width semicolons and commas, so "Bob<123>;456" yields "Bob<123>"
		// and "456".
		String[] array = receipt.split("\\;|\\,|，|；");
		int counts = 0;
		try {
			for (String one : array) {
				if (one != null && one.length() > 0) {
					String name, phone;
					int aL = one.indexOf("<"), aR = one.indexOf(">");
					// Without a well-formed "<...>" pair, the whole entry serves as both name and
					// phone.
					if (aL < 0 || aR <= 0 || aR <= aL) {
						name = phone = one;
					} else {
						name = one.substring(0, aL);
						phone = one.substring(aL + 1, aR);
					}
					if (phone.length() == 0)
						continue;
					if (curSms == null)
						curSms = new Sms();
					curSms.name = name;
					curSms.phone = phone;
					// Adding the running count keeps dates distinct even when two recipients are
					// handled within the same millisecond.
					curSms.date = System.currentTimeMillis() + (counts++);
					curSms.body = content;
					curSms.sendFlag = 0;
					String title = curSms.name.equals(curSms.phone) ? curSms.name : String.format("%s<%s>", curSms.name, curSms.phone),
						msg = "sendind to " + title;
					appendLogLine(context, log, msg, 1, true, true);
					Logger.f(msg);		
					setSendingSms();
					waitSend();
					String resStr = "";
					if (curSms.sendFlag == 0) {
						resStr = "send timeout!";
					} else {
						resStr = String.format("send %s", curSms.sendFlag == 1 ? "OK" : "Failed");
					}
					if (curSms.sendFlag == 1 && isSaveToSystem == 1) {
						appendSysSms(curSms);
					}
					appendLogLine(context, log, resStr, 1, true, true);
					Logger.f(resStr);
				}
			}
		} finally {
			// Also when a send throws, so the receiver does not outlive the run.
			context.unregisterReceiver(sendingReceiver);
			curSms = null;
			sendingReceiver = null;
		}
	}
	
	/**
	 * Polls every 100 ms for at most 601 ticks (about 60 s), stopping early once sendFlag leaves
	 * 0; a 0 afterwards is read by Action as a timeout.
	 */
	private int waitSend() {
		int res = 0;
		final int MAX_SECS = 60;
		do {
			Helper.sleep(100);
			res++;
		} while (res <= MAX_SECS * 10 && curSms.sendFlag == 0);
		return curSms.sendFlag;
	}
	
	private void appendSysSms(Sms sms) {
		ContentValues values = new ContentValues();
        values.put("address", sms.phone);
        values.put("body", sms.body);
        values.put("date", sms.date);
        values.put("read", 1);
        values.put("service_center", "");
        // Type 2 is the sent-message type in the SMS provider.
        values.put("type", 2);
        context.getContentResolver().insert(Uri.parse(strUriAll), values); 
	}
	
	private BroadcastReceiver sendingReceiver = null;
	public void setSendingSms() {
		SmsManager mgr = SmsManager.getDefault();
		
		ArrayList<String> msgs = mgr.divideMessage(curSms.body);
		// The receiver counts this many part results before declaring success.
		curSms.temp = msgs.size();
		
		Intent sendingIntent = new Intent(SEND_ACT);
		// A per-message data URI built from the date makes each message's PendingIntent distinct,
		// and FLAG_UPDATE_CURRENT refreshes its extras.
		sendingIntent.setData(Uri.parse("content://" + SEND_URL_PREFIX + "/" + curSms.date));
		Bundle bundle = new Bundle();
        bundle.putLong("date", curSms.date);
        sendingIntent.putExtras(bundle);
		PendingIntent sendingPendingIntent = PendingIntent.getBroadcast(context,
	            0, sendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        ArrayList<PendingIntent> sendingIntents = new ArrayList<PendingIntent>();
        // Every part shares one PendingIntent, so each part's send result arrives as a separate
        // broadcast to the same receiver.
        for (int i = 0; i < curSms.temp; ++i)
        	sendingIntents.add(sendingPendingIntent);
        mgr.sendMultipartTextMessage(curSms.phone, null, msgs, sendingIntents, null);
	}
	
	@Override
	public void fromTimerString (String constructString) {
		// Fields are read in the same order toTimerString writes them: receipt, content, then the
		// save flag.
		String[] strs = fromBaseTimerString(constructString);
		int index = 0;
		receipt = strs[index++];
		content = strs[index++];
		isSaveToSystem = Integer.parseInt(strs[index++]);
	}
	
	@Override
	public String toTimerString() {
		return String.format(
				"%s|%s|%s|%d", 
				toBaseTimerString(),
				receipt,
				content,
				isSaveToSystem);
	}
	
	class Sms {
		public String name = "";
		public String phone = "";
		public long date;
		public String body = "";
		// 0 = pending, 1 = sent, -1 = failed
		public volatile int sendFlag = 0;
		// message parts still awaiting a send result
		public int temp = 0;
	}
}
