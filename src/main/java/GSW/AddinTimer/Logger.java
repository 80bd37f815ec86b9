/*
 * Sends text to the Android log under one shared tag: the v methods log at verbose level, the e
 * methods at error level and the f methods at warn level. Every variant builds its text through
 * getComString, which puts an optional title in brackets before the message. The two Exception
 * overloads also add the full stack trace and append the same text to a log file on external
 * storage. Writes to that file are serialized on one lock object.
 */
package GSW.AddinTimer;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {		
		public static final boolean DEBUG = true;
		public static final String LOGTAG = "AddinTimer";
		/**
		 * Lock held by writeLogFile, so lines from threads that log exceptions at the same time
		 * are not interleaved in the file.
		 */
		private static Object obj = new Object();
		public static void v(String msg)
		{
			Log.v(LOGTAG, getComString(null, msg));
		}

		public static void v(String title, String msg)
		{
			Log.v(LOGTAG, getComString(title, msg));
		}

		public static void e(String msg)
		{
			String message = getComString(null, msg);
			Log.e(Logger.LOGTAG, message);
		
		}

		public static void e(String title, String msg)
		{
			String message = getComString(title, msg);
			Log.e(Logger.LOGTAG, message);
		}
		/**
		 * A null title returns the message alone; otherwise the result is "[title]: msg". A null
		 * message becomes an empty string, so ("load", null) gives "[load]: ".
		 */
		public static String getComString(String title, String msg)
		{
			if (title == null)
				return msg == null ? "" : msg;
			else			
				return String.format("[%s]: %s", title, msg == null ? "" : msg);
		}

		/**
		 * A null exception is ignored. Java string concatenation turns a null getMessage() into
		 * the text "null", which then runs straight into the trace.
		 */
		public static void e(Exception ex)
		{
			if (ex != null)
			{
				String message = getComString("!ERROR!", ex.getMessage() + getStackTrace(ex));
				Log.e(LOGTAG, message);
				writeLogFile(message);			
			}
		}
		
		/**
		 * Same as e(Exception), but the title carries the caller's name, e.g. "save-!ERROR!".
		 */
		public static void e(String funName, Exception ex)
		{
			if (ex != null)
			{
				String message = getComString(funName + "-!ERROR!", ex.getMessage() + getStackTrace(ex));
				Log.e(LOGTAG, message);
				writeLogFile(message);			
			}
		}

		/**
		 * The f methods log at warn level, not error level.
		 */
		public static void f(String msg)
		{
			String message = getComString(null, msg);
			Log.w(LOGTAG, message);
			
		}

		public static void f(String title, String msg)
		{
			String message = getComString(title, msg);
			Log.w(LOGTAG, message);
		
		}
		
	    /**
	     * Prints the trace into an in-memory writer and returns it as one multi-line string.
	     */
	    public static String getStackTrace(Exception t)
	    {
	        StringWriter sw = new StringWriter();
	        PrintWriter pw = new PrintWriter(sw, true);
	        t.printStackTrace(pw);
	        pw.flush();
	        sw.flush();
	        return sw.toString();
	    }
		/**
		 * Any exception here, such as a missing or unwritable card, is swallowed, so logging never
		 * throws back into the caller.
		 */
		private static void writeLogFile(String msg)
		{
			synchronized(obj)
			{
				try
				{			
					String fileName = "/sdcard/addintimer.log";	
					
					File file = new File(fileName);	
					FileWriter fw;
					// start the file over once it grows too large
					if (file.exists() && file.length() > 3000000L)
						fw = new FileWriter(file, false);
					else
						fw = new FileWriter(file, true);			
					 
					// The writer is closed even when a write fails, e.g. on a full card.
					try {
						// Each entry is prefixed with the current time and ended with CR LF (13,
						// 10).
						fw.write(String.format("[%s] %s", DateTime.Now().toDateTimeStringWithSec(TheApp.getApp()), msg));
						fw.write(13);
						fw.write(10);
						fw.flush();
					} finally {
						fw.close();
					}
				}
				catch(Exception ex)
				{
				}
			}
		}
}
