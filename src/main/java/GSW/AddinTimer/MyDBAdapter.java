/*
 * Wraps the app's SQLite database, which has three tables: setting holds name/value pairs, timer
 * holds one serialized parameter string per timer, and actlog holds action records keyed by timer
 * id and date. Construct the adapter, call open() before any other method, because the db field
 * stays null until then, and call close() when done. The inner helper creates the tables and seeds
 * the default timers on first creation. Any version change drops all three tables and rebuilds
 * them, replacing stored data with those defaults.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.Alarm.AlarmTimer;
import GSW.AddinTimer.FM.FMTimer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyDBAdapter {
	private static final String DATABASE_NAME = "at01.db";
	/**
	 * Changing this number triggers onUpgrade, which wipes every table.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String CREATE_TABLE_SETTING = "create table setting (id integer primary key autoincrement, "
			+ "name text not null, value text);";

	private static final String CREATE_TABLE_TIMER = "create table timer (id integer primary key autoincrement, "
			+ "param text not null );";

	private static final String CREATE_TABLE_LOG = "create table actlog (id integer primary key autoincrement, "
			+ "date integer not null, timerid integer not null, state integer not null, info text );";

	private final Context context;
	private myDbHelper dbHelper;
	private SQLiteDatabase db;

	public MyDBAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new myDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public MyDBAdapter open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		db.close();
	}

	/**
	 * Returns every column in table order, so callers read values by index, with id at column 0.
	 */
	public Cursor getAll(String table_name) {
		return db.query(table_name, null, null, null, null, null, null);
	}

	/**
	 * The id goes straight into the where clause; the result is the number of rows changed.
	 */
	public int updateRows(String table_name, ContentValues cv, long id) {
		return db.update(table_name, cv, String.format("%s=%d", "id", id), null);
	}

	public int deleteRows(String table_name, long id) {
		return db.delete(table_name, String.format("%s=%d", "id", id), null);
	}

	/**
	 * Deletes the whole table first, so afterwards it holds exactly one row per map entry and
	 * nothing else.
	 */
	public void saveSetting(Setting setting) {
		db.execSQL("delete from setting");
		Map<String, String> map = setting.getMap();
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String name = entry.getKey();
			String value = entry.getValue();
			db.execSQL("insert into setting(name, value) values(?, ?)", new Object[] { name, value });
		}
	}

	/**
	 * Column 1 is the name and column 2 the value; a repeated name keeps the last row read. An
	 * empty table still passes an empty map to setMap.
	 */
	public void readSetting(Setting setting) {
		Map<String, String> map = new HashMap<String, String>();
		Cursor cur = getAll("setting");
		if (cur != null && cur.moveToFirst()) {
			do {
				map.put(cur.getString(1), cur.getString(2));
			} while (cur.moveToNext());
		}
		setting.setMap(map);
		if (cur != null)
			cur.close();
	}

	/**
	 * Adds to whatever the list already holds and keeps it ordered by sort. The backward scan
	 * stops at the last timer whose sort is not greater, so equal sorts keep their read order. For
	 * example, with sorts [0,1,1], a new 1 stops at i=2 and is appended; with [1,2], a new 0 runs
	 * to i=-1 and is inserted at index 0.
	 */
	public void readTimers(ArrayList<BaseTimer> timers) {
		Cursor cur = getAll("timer");
		if (cur != null && cur.moveToFirst()) {
			do {
				// Column 1 is the serialized param string, which createTimer parses into the
				// matching timer subclass.
				BaseTimer timer = BaseTimer.createTimer(cur.getString(1));
				// A row of an unknown kind is passed over.
				if (timer == null)
					continue;
				// The row id becomes the timer's id; updateTimer and deleteTimer use it later.
				timer.id = cur.getLong(0);
				int n = timers.size();
				int i=n-1;
				for(; i>=0; i--)
				{
					if (timer.sort >= timers.get(i).sort)
						break;
				}
				if (i == n - 1)
					timers.add(timer);
				else
					timers.add(i + 1, timer);				
			} while (cur.moveToNext());
		}
		if (cur != null)
			cur.close();
	}

	public void deleteTimer(BaseTimer timer) {
		db.execSQL("delete from timer where id=" + timer.id);
	}

	public void updateTimer(BaseTimer timer) {
		// Doubling single quotes keeps the serialized string inside the quoted SQL literal.
		String str = timer.toTimerString().replaceAll("'", "''");
		db.execSQL(String.format("update timer set param='%s' where id=%d", str, timer.id));
	}

	public boolean appendTimer(BaseTimer timer) {
		ContentValues cv = new ContentValues();
		cv.put("param", timer.toTimerString());
		// insert returns -1 on failure. On success the new row id is stored in timer.id.
		long ret = db.insert("timer", null, cv);
		if (ret < 0)
			return false;
		timer.id = ret;
		return true;
	}

	/**
	 * Returns newest entries first and appends them to the given list. Columns are read by index
	 * in the order id, date, timerid, state, info.
	 */
	public void readLogs(long timerid, ArrayList<ActLog> logs) {
		Cursor cur = db.rawQuery(String.format("select * from actlog where timerid=%d order by date desc", timerid),
				null);
		if (cur != null && cur.moveToFirst()) {
			do {
				logs.add(new ActLog(cur.getLong(0), cur.getLong(1), cur.getLong(2), cur.getInt(3), cur.getString(4)));
			} while (cur.moveToNext());
		}
		if (cur != null)
			cur.close();
	}

	public boolean appendLog(ActLog log) {
		ContentValues cv = new ContentValues();
		cv.put("date", log.date);
		cv.put("timerid", log.timerid);
		cv.put("state", log.state);
		cv.put("info", log.log);
		// As in appendTimer, the new row id goes back into the object only when the insert
		// succeeds.
		long ret = db.insert("actlog", null, cv);
		if (ret < 0)
			return false;
		log.id = ret;
		return true;
	}

	/**
	 * Removes rows whose date is strictly less than beforeDate, in the same units that appendLog
	 * stored.
	 */
	public void clearLogs(long beforeDate) {
		db.delete("actlog", "date<" + beforeDate, null);
	}

	private static class myDbHelper extends SQLiteOpenHelper {

		Context context;
		public myDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SETTING);
			db.execSQL(CREATE_TABLE_TIMER);
			db.execSQL(CREATE_TABLE_LOG);
			{
				FMTimer timer = new FMTimer();
				timer.sort = 0;
				timer.enable = 0;
				timer.pageId = 100;
				timer.state = 1;
				// Titles and texts come from string resources, so the stored defaults are fixed in
				// whatever language is active when the database is created.
				timer.title = context.getResources().getString(R.string.prop_fm_on);
				TimerRule tr = timer.timerRule;
				tr.type = 2;
				tr.e_year = 2000;
				tr.e_month = 1;
				tr.e_day = 1;
				tr.e_days = 1;
				timer.hour = 23;
				timer.minute = 58;

				ContentValues cv = new ContentValues();
				cv.put("param", timer.toTimerString());
				db.insert("timer", null, cv);
			}
			{
				FMTimer timer1 = new FMTimer();
				timer1.sort = 1;
				timer1.enable = 0;
				timer1.pageId = 100;
				timer1.state = 0;
				timer1.title = context.getResources().getString(R.string.prop_fm_off);
				TimerRule tr = timer1.timerRule;
				tr.type = 2;
				tr.e_year = 2000;
				tr.e_month = 1;
				tr.e_day = 1;
				tr.e_days = 1;
				timer1.hour = 6;
				timer1.minute = 18;

				ContentValues cv = new ContentValues();
				cv.put("param", timer1.toTimerString());
				db.insert("timer", null, cv);
			}
			{
				AlarmTimer a1 = new AlarmTimer();
				a1.sort = 0;
				a1.enable = 0;
				a1.pageId = 101;
				a1.title = context.getResources().getString(R.string.timer_default_getup_title);
				a1.demo = context.getResources().getString(R.string.timer_default_getup_demo);
				a1.timeRing = 3;
				a1.timeRingDelay = 1;
				a1.timeRingInterval = 1;
				a1.timeRingMode = 0;
				a1.timeRingSort = 1;
				a1.ringType = 1;
				a1.ringPath = context.getResources().getString(R.string.timer_default_alarm);

				a1.vol = 8;
				a1.volStep = 1;
				a1.vibrate = 2;
				TimerRule tr = a1.timerRule;
				tr.type = 0;
				tr.w_days = "1,2,3,4,5";
				a1.hour = 6;
				a1.minute = 28;
				ContentValues cv = new ContentValues();
				cv.put("param", a1.toTimerString());
				db.insert("timer", null, cv);
			}
			{
				AlarmTimer a2 = new AlarmTimer();
				a2.sort = 0;
				a2.enable = 0;
				a2.pageId = 102;
				a2.title = context.getResources().getString(R.string.timer_default_motherday_title);
				a2.demo = context.getResources().getString(R.string.timer_default_motherday_demo);
				a2.ringType = 1;
				a2.ringPath = context.getResources().getString(R.string.timer_default_alarm);
				a2.vol = 8;
				a2.volStep = 1;
				a2.vibrate = 2;
				a2.snap = 0;
				TimerRule tr = a2.timerRule;
				tr.type = 3;
				tr.m_type = 1;
				tr.m_months = "4";
				tr.m_weeks = "1";
				tr.m_wdays = "0";
				a2.hour = 10;
				a2.minute = 18;
				ContentValues cv = new ContentValues();
				cv.put("param", a2.toTimerString());
				db.insert("timer", null, cv);
			}
			{
				AlarmTimer a3 = new AlarmTimer();
				a3.sort = 1;
				a3.enable = 0;
				a3.pageId = 102;
				a3.title = context.getResources().getString(R.string.timer_default_fatherday_title);
				a3.demo = context.getResources().getString(R.string.timer_default_fatherday_demo);
				a3.ringType = 1;
				a3.ringPath = context.getResources().getString(R.string.timer_default_alarm);
				a3.vol = 8;
				a3.volStep = 1;
				a3.vibrate = 2;
				a3.snap = 0;
				TimerRule tr = a3.timerRule;
				tr.type = 3;
				tr.m_type = 1;
				tr.m_months = "5";
				tr.m_weeks = "2";
				tr.m_wdays = "0";
				a3.hour = 10;
				a3.minute = 18;
				ContentValues cv = new ContentValues();
				cv.put("param", a3.toTimerString());
				db.insert("timer", null, cv);
			}
			{
				AlarmTimer a4 = new AlarmTimer();
				a4.sort = 2;
				a4.enable = 0;
				a4.pageId = 102;
				a4.title = context.getResources().getString(R.string.timer_default_loverday_title);
				a4.demo = context.getResources().getString(R.string.timer_default_loverday_demo);
				a4.ringType = 1;
				a4.ringPath = context.getResources().getString(R.string.timer_default_alarm);
				a4.vol = 8;
				a4.volStep = 1;
				a4.vibrate = 2;
				a4.snap = 0;
				TimerRule tr = a4.timerRule;
				tr.type = 3;
				tr.m_type = 0;
				tr.m_months = "1";
				tr.m_days = "13";
				a4.hour = 10;
				a4.minute = 18;
				ContentValues cv = new ContentValues();
				cv.put("param", a4.toTimerString());
				db.insert("timer", null, cv);
			}

			{
				AlarmTimer a6 = new AlarmTimer();
				a6.sort = 3;
				a6.enable = 0;
				a6.pageId = 102;
				a6.title = context.getResources().getString(R.string.timer_default_authorday_title);
				a6.demo = context.getResources().getString(R.string.timer_default_authorday_demo);
				a6.ringType = 1;
				a6.ringPath = context.getResources().getString(R.string.timer_default_alarm);
				a6.vol = 8;
				a6.volStep = 1;
				a6.vibrate = 2;
				a6.snap = 0;
				TimerRule tr = a6.timerRule;
				tr.type = 4;
				tr.y_month = 4;
				tr.y_day = 2;
				a6.hour = 10;
				a6.minute = 18;
				ContentValues cv = new ContentValues();
				cv.put("param", a6.toTimerString());
				db.insert("timer", null, cv);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS setting");
			db.execSQL("DROP TABLE IF EXISTS timer");
			db.execSQL("DROP TABLE IF EXISTS actlog");

			onCreate(db);
		}
	}
}
