/*
 * Builds the settings screen for an hourly chime and writes each choice straight into the
 * HourRingTimer that the base activity supplies. onCreate fills the end-time field, the dropdowns
 * and the sound-source field from the timer. Dropdown picks come back through DropdownSelected.
 * The sound source is chosen by one of three pickers, picked by ringType, and two of them return
 * through onActivityResult under request codes 3 and 4. resetTimeRingView shows or hides the
 * ring-time panels whenever timeRing changes, and OnOKClick checks the time window before handing
 * off to the base class.
 */
package GSW.AddinTimer.HourRing;

import GSW.AddinTimer.BasePropAct;
import GSW.AddinTimer.FolderListActivity;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.R;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.io.IOException;

//===============================================================
//描述：时钟响铃，可循环的时间提醒，小时间隔
//===============================================================
public class HourRingPropAct extends BasePropAct
{
    /**
     * Same object as baseTimer, cast once in onCreate; every edit on this screen is written
     * straight into it, with no separate copy.
     */
    private HourRingTimer timer;
    /**
     * Shows a readable label for ringPath, not always the path itself: a ringtone title for type
     * 0, a file name for type 1, the full path for types 2 and 3.
     */
    private EditText etPath;
    /**
     * Index of the highlighted track in the music dialog. The OK button and the list listener
     * share it. Each opening starts it at the first row, then a stored path that matches or a
     * tapped row moves it.
     */
    int select = 0;
    /**
     * Created on first preview and reused for later taps. Each dialog dismissal releases it.
     */
    MediaPlayer mp = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must run first: baseTimer is read just below, and the custom panel view has to be set
        // before findViewById can find its widgets.
        super.onCreate(savedInstanceState);
        setCustPanelView(R.layout.prop_hourring);

        //自定义界面
        timer = (HourRingTimer) baseTimer;
        EditText ed = (EditText) findViewById(R.id.prop_hourring_endtime);
        // Zero-padded 24-hour text, so endHour 7 with endMinute 5 shows as "07:05".
        ed.setText(String.format("%02d:%02d", timer.endHour, timer.endMinute));

        ed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TimePickerDialog.OnTimeSetListener onEndTimeSet = new TimePickerDialog.OnTimeSetListener()
                {
                    public void onTimeSet(TimePicker timeView, int hour,
                                          int minute)
                    {
                        timer.endHour = hour;
                        timer.endMinute = minute;
                        EditText et = (EditText) findViewById(R.id.prop_hourring_endtime);
                        et.setText(String.format("%02d:%02d", timer.endHour, timer.endMinute));
                    }
                };

                // The final true opens the picker in 24-hour mode, which matches the stored hour
                // range of 0 to 23.
                new TimePickerDialog(HourRingPropAct.this, onEndTimeSet, timer.endHour, timer.endMinute, true).show();
            }
        });

        // Each dropdown starts at the timer's current index and reports back to this activity,
        // where DropdownSelected copies the new index into the matching timer field.
        setDropdown(R.id.prop_alarm_ringtime, R.string.prop_alarm_ringtime,
                R.array.prop_alarm_ringtime, timer.timeRing, this);
        setDropdown(R.id.prop_alarm_ringsort, R.string.prop_alarm_ringsort,
                R.array.prop_alarm_ringsort, timer.timeRingSort, this);
        setDropdown(R.id.prop_alarm_ringmode, R.string.prop_alarm_ringmode,
                R.array.prop_alarm_ringmode, timer.timeRingMode, this);
        setDropdown(R.id.prop_alarm_ringdelay, R.string.prop_alarm_ringdelay,
                R.array.prop_alarm_ringdelay, timer.timeRingDelay, this);
        setDropdown(R.id.prop_alarm_ringinterval,
                R.string.prop_alarm_ringinterval,
                R.array.prop_hourring_ringinterval, timer.timeRingInterval,
                this);
        setDropdown(R.id.prop_alarm_ring_type, R.string.prop_alarm_ring_type,
                R.array.prop_hourring_ring_type, timer.ringType, this);

        setDropdown(R.id.prop_alarm_ring_repeat,
                R.string.prop_alarm_ring_repeat,
                R.array.prop_alarm_ring_repeat, timer.ringRepeat, this);
        setDropdown(R.id.prop_alarm_ring_vol, R.string.prop_alarm_ring_vol,
                R.array.prop_alarm_ring_vol, timer.vol, this);
        setDropdown(R.id.prop_alarm_ring_volstep,
                R.string.prop_alarm_ring_volstep,
                R.array.prop_alarm_ring_volstep, timer.volStep, this);
        setDropdown(R.id.prop_alarm_vibrate, R.string.prop_alarm_vibrate,
                R.array.prop_hourring_vibrate, timer.vibrate, this);
        setDropdown(R.id.prop_alarm_locktype, R.string.prop_alarm_locktype,
                R.array.prop_alarm_locktype, timer.lockType, this);
        setDropdown(R.id.prop_alarm_sensor_gravity,
                R.string.prop_alarm_sensor_gravity,
                R.array.prop_alarm_sensor_gravity, timer.sensorGravity, this);

        // Runs after the dropdowns are set up, so the ring-time panels match the stored timeRing
        // from the start.
        resetTimeRingView();
        etPath = (EditText) findViewById(R.id.prop_alarm_ring_path);
        if (timer.ringType == 0)
            etPath.setText(getRingtoneTitle(Uri.parse(timer.ringPath)));
        else if (timer.ringType == 1)
            etPath.setText(getLastParam(timer.ringPath));
        else if (timer.ringType == 2)
            etPath.setText(timer.ringPath);
        else if (timer.ringType == 3)
            etPath.setText(timer.ringPath);

        etPath.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Type 2 and type 3 share the folder picker; only the ringtone and music types
                // have their own dialogs.
                if (timer.ringType == 0)
                    selectRing();
                else if (timer.ringType == 1)
                    selectMusic();
                else if (timer.ringType == 2)
                    selectPath();
                else if (timer.ringType == 3)
                    selectPath();
            }
        });
    }

    private void selectRing()
    {
        Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        String path = timer.ringPath;
        // An empty path is sent as a null existing URI, so the picker opens with no ringtone
        // marked.
        Uri uri = (path == null || path.length() == 0) ? null : Uri
                .parse(path);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);
        // Request code 3 sends the picked URI to the ringtone branch of onActivityResult.
        startActivityForResult(i, 3);
    }

    private void selectMusic()
    {
        // 媒体类型
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] projection =
                { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION };
        // Only rows flagged as music are listed; columns are then read by index, so 3 and 4 below
        // are DATA and DISPLAY_NAME in this projection's order.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, null);
        // Both arrays are sized from the row count, so paths[i] and names[i] always describe the
        // same track.
        String[] paths = new String[cursor == null ? 0 : cursor.getCount()];
        final String[] names = new String[paths.length];
        if (cursor != null && cursor.moveToFirst())
        {
            int i = 0;
            do
            {
                paths[i] = cursor.getString(3);
                names[i] = cursor.getString(4);
                i++;
            }
            while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        // With no music found, no dialog opens and ringPath keeps its old value.
        if (paths.length == 0)
        {
            Helper.toastMessage(this, R.string.prop_alarm_nomusic);
            return;
        }

        // Preselects the stored path, else the first row. If several rows match, the last one wins.
        select = 0;
        for (int i = 0; i < paths.length; ++i)
        {
            if (timer.ringPath.equals(paths[i]))
                select = i;
        }

        final String[] musicPath = paths;
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
                R.string.prop_alarm_selectmusic).setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // OK commits the highlighted row; Cancel and the back key leave ringPath
                        // untouched, and each way out still stops the preview through the dismiss
                        // listener.
                        etPath.setText(names[select]);
                        timer.ringPath = musicPath[select];
                    }
                }).setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                }).setSingleChoiceItems(names, select,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A tap only previews the track and moves the highlight; nothing is saved
                        // until OK.
                        select = which;
                        if (mp == null)
                            mp = new MediaPlayer();
                        // reset returns the reused player to its idle state, which setDataSource
                        // requires after an earlier track was played.
                        mp.reset();
                        try
                        {
                            mp.setDataSource(musicPath[which]);
                            // prepare is synchronous, so the file is loaded before start. If any
                            // step throws, the trace is printed and the row stays highlighted, so
                            // OK can still save it.
                            mp.prepare();
                            mp.start();
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).create();

        //结束播放
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (mp != null)
                {
                    mp.release();
                    mp = null;
                }
            }
        });
        dialog.show();
    }

    private void selectPath()
    {
        // Request code 4 sends the chosen folder path to the second branch of onActivityResult.
        // The same "curSelected" key carries the current path in and the new one back.
        Intent intent = new Intent(this, FolderListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("curSelected", timer.ringPath);
        intent.putExtras(bundle);
        startActivityForResult(intent, 4);
    }

    private String getRingtoneTitle(Uri uri)
    {
        Ringtone rt = RingtoneManager.getRingtone(this, uri);
        String title = "";
        // A URI that no ringtone resolves to gives an empty title, not null.
        if (rt != null)
            title = rt.getTitle(this);
        return title;
    }

    /**
     * Returns the text after the last slash, so "/sdcard/music/a.mp3" gives "a.mp3". A string with
     * no slash, or whose only slash is its first character, comes back whole.
     */
    private String getLastParam(String str)
    {
        String param = str;
        int index = str.lastIndexOf("/");
        if (index > 0)
            param = str.substring(index + 1);
        return param;
    }

    //应用结束，返回数据
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);

        // A null data intent, as on cancel, leaves the stored path and label unchanged in both
        // branches.
        if (reqCode == 3)
        {
            // 获取返回来的数据
            if (data != null)
            {
                Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A null picked URI, which the picker returns for a silent choice, is stored as an
                // empty path.
                timer.ringPath = (uri == null ? "" : uri.toString());
                etPath.setText(getRingtoneTitle(uri));
            }
        }
        else if (reqCode == 4)
        {
            // 获取返回来的数据
            if (data != null)
            {
                Bundle bundle = data.getExtras();
                if (bundle != null)
                {
                    timer.ringPath = bundle.getString("curSelected");
                    etPath.setText(timer.ringPath);
                }
            }
        }
    }

    public void resetTimeRingView()
    {
        // Delay is hidden for every timeRing value. timeRing 0 hides all four panels, 1 shows sort
        // and mode, and any higher value also shows interval.
        View sort = findViewById(R.id.prop_alarm_ringsort_panel);
        View mode = findViewById(R.id.prop_alarm_ringmode_panel);
        View delay = findViewById(R.id.prop_alarm_ringdelay_panel);
        View interval = findViewById(R.id.prop_alarm_ringinterval_panel);
        if (timer.timeRing == 0)
        {
            sort.setVisibility(View.GONE);
            mode.setVisibility(View.GONE);
            delay.setVisibility(View.GONE);
            interval.setVisibility(View.GONE);
        }
        else if (timer.timeRing == 1)
        {
            sort.setVisibility(View.VISIBLE);
            mode.setVisibility(View.VISIBLE);
            delay.setVisibility(View.GONE);
            interval.setVisibility(View.GONE);
        }
        else
        {
            sort.setVisibility(View.VISIBLE);
            mode.setVisibility(View.VISIBLE);
            delay.setVisibility(View.GONE);
            interval.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void DropdownSelected(int edResId, int index)
    {
        // The base class handles its own dropdowns first; ids not listed here fall to default and
        // change nothing on the timer.
        super.DropdownSelected(edResId, index);

        switch (edResId)
        {
            case R.id.prop_alarm_ringtime:
                timer.timeRing = index;
                // The panels follow timeRing, so they are reset at once after it changes.
                resetTimeRingView();
                break;
            case R.id.prop_alarm_ringsort:
                timer.timeRingSort = index;
                break;
            case R.id.prop_alarm_ringmode:
                timer.timeRingMode = index;
                break;
            case R.id.prop_alarm_ringdelay:
                timer.timeRingDelay = index;
                break;
            case R.id.prop_alarm_ringinterval:
                timer.timeRingInterval = index;
                break;
            case R.id.prop_alarm_ring_type:
                timer.ringType = index;
                // Each ring type stores a different kind of path (ringtone URI, music file,
                // folder), so the old path is cleared rather than reused under the new type.
                etPath.setText("");
                timer.ringPath = "";
                break;
            case R.id.prop_alarm_ring_repeat:
                timer.ringRepeat = index;
                break;
            case R.id.prop_alarm_ring_vol:
                timer.vol = index;
                break;
            case R.id.prop_alarm_ring_volstep:
                timer.volStep = index;
                break;
            case R.id.prop_alarm_vibrate:
                timer.vibrate = index;
                break;
            case R.id.prop_alarm_locktype:
                timer.lockType = index;
                break;
            case R.id.prop_alarm_sensor_gravity:
                timer.sensorGravity = index;
                break;
            default:
                break;
        }
    }

    @Override
    protected void OnOKClick(Intent data)
    {
        // The start and end must fall on the hour and the end must not come before the start; for
        // example a start at 9:00 with an end at 8:00 fails. canExit false keeps the screen open,
        // and super is skipped.
        if (timer.endHour < timer.hour || timer.minute != 0
                || timer.endMinute != 0)
        {
            Helper.toastMessage(this, R.string.prop_hourring_time_error);
            canExit = false;
        }
        else if (tr.type == 5)
        {
            Helper.toastMessage(this, R.string.prop_hourring_type_error);
            canExit = false;
        }
        else
            super.OnOKClick(data);
    }
}
