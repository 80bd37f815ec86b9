/*
 * Speaks a time by playing raw PCM clips from assets through one shared AudioTrack. The public
 * playTime builds a list of clip names from a DateTime and a mode. For each repeat it opens
 * timering<mode>/<name>.pcm, reads the clip whole, writes it to the track, and sleeps between
 * rounds. startTime, the private playTime and stopTime all lock anyStartingAlarmSync, so a
 * stopTime from another thread releases the track between clips; the next write then reports false
 * and playback ends. The volatile isPlaying flag makes a call that arrives during playback return
 * without sound.
 */
package GSW.AddinTimer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class TimeRing {
    /**
     * Created lazily by startTime and set back to null by stopTime; null means no track is open.
     */
    static AudioTrack audioTrack=null;
    static Object anyStartingAlarmSync = new Object();
    static volatile boolean isPlaying = false;
    private static void startTime(){
        synchronized (anyStartingAlarmSync) {
            if(audioTrack==null){
                // Stream mode at 11025 Hz, mono and 16-bit, so the .pcm assets must be raw samples
                // in that format; the buffer is the minimum size the device reports.
                int iMinBufSize = AudioTrack.getMinBufferSize(11025,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
                audioTrack= new AudioTrack(AudioManager.STREAM_MUSIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT, iMinBufSize, AudioTrack.MODE_STREAM);
                audioTrack.play();
            }
        }
    }

    private static boolean playTime(byte[] result) {
        synchronized (anyStartingAlarmSync) {
            // Under the lock the track cannot be released during a write; a stream-mode write
            // blocks until the data is queued, so a concurrent stopTime waits for the current
            // clip.
            if(audioTrack!=null) {
                audioTrack.write(result, 0, result.length);
            }
            // False tells the caller that stopTime has released the track.
            return audioTrack!=null;
        }
    }

    public static void stopTime() {
        synchronized (anyStartingAlarmSync) {
            if(audioTrack!=null){
                audioTrack.stop();
                audioTrack.release();
                audioTrack=null;
            }
        }
    }

    /**
     * 播放语音时间
     * @param mode 报时类型
     * @param repeat 报时重复次数
     * @param interval 每次报时间间隔（秒）
     */
    public static void playTime(Context context, DateTime dt, int mode, int repeat, int interval){
        // With these values, 15:06 in mode 1 queues now, 10, 5, hour, 0, 6, minute.
        boolean isPlayRange = false;
        boolean isPlayYMD = false;
        boolean isPlayW = false;
        boolean isPlayHM = true;

        ArrayList<String> files = new ArrayList<>();
        switch (mode){
            //公历年份：一 是 一 八 八 八 年 一 月 一 日，星期几，15:06
            case 0:
            case 1://年月日、星期（按开关），时分
                if (isPlayYMD) {
                    files.addAll(getStringArray(SplitBitFileNames(dt.year)));
                    files.add("year");
                    files.addAll(getStringArray(CombineBitFileNames(dt.month, false, false)));
                    files.add("month");
                    files.addAll(getStringArray(CombineBitFileNames(dt.day, false, false)));
                    files.add("day");
                }
                if (isPlayW) {
                    int w = dt.getWeekDay();
                    // A weekday of 0 is played as clip w7.
                    if(w==0){
                        w = 7;
                    }
                    files.add("w"+w);
                }
                files.add("now");
                if(isPlayHM){
                    if (isPlayRange) {
                        // Hour bands are 0-8, 9-12, 13-17 and then the rest; the hour is then read
                        // on a 12-hour scale with isRange true, so an hour of 2 uses clip c2.
                        if (dt.hour >= 0 && dt.hour <= 8) {
                            files.add("morning");
                        } else if (dt.hour >= 9 && dt.hour <= 12) {
                            files.add("forenoon");
                        } else if (dt.hour >= 13 && dt.hour <= 17) {
                            files.add("afternoon");
                        } else {
                            files.add("night");
                        }
                        files.addAll(getStringArray(CombineBitFileNames((dt.hour > 12 ? dt.hour - 12 : dt.hour), true, false)));
                    } else {
                        files.addAll(getStringArray(CombineBitFileNames((dt.hour), isPlayRange, false)));
                    }
                    files.add("hour");
                    // A zero minute plays clip z in place of digits; any minute up to 10 gets a
                    // leading 0 clip, so 6 gives 0, 6.
                    if (dt.min == 0) {
                        files.add("z");
                    } else {
                        files.addAll(getStringArray(CombineBitFileNames(dt.min, false, true)));
                        files.add("minute");
                    }
                }
                break;
            //现在时间是15:06（英文）
            case 2://时分
                files.add("now");
                if(isPlayHM){
                    // English mode: 21:45 gives now, 20, 1, 40, 5, and a zero minute adds nothing
                    // after the hour.
                    files.addAll(getStringArray(CombineBitFileNames_EN(dt.hour)));
                    if(dt.min!=0) {
                        files.addAll(getStringArray(CombineBitFileNames_EN(dt.min)));
                    }
                }
                break;
        }
        try {
            if (isPlaying) {
                return;
            } else {
                isPlaying = true;
            }
            startTime();
            for ( int i = 0; i < repeat; i++) {
                int n = 0;
                for (String str : files) {
                    // The mode picks the asset folder, so modes 0 and 1 read timering0 and
                    // timering1 with the same clip names.
                    String filePath = String.format("timering%d/%s.pcm", mode, str);
                    InputStream fis = context.getResources().getAssets().open(filePath);
                    // available() sizes the buffer and one read fills it, so each clip is loaded
                    // whole before it is written.
                    byte[] result = new byte[fis.available()];
                    n += fis.read(result);
                    if (fis != null)
                        fis.close();
                    // A false result means stopTime ran in the meantime, so the remaining clips
                    // and rounds are skipped.
                    if (!playTime(result)) {
                        return;
                    }
                }
                // interval is in seconds. The pause also follows the last round, before the track
                // is released.
                Helper.sleep(interval*1000);
            }
            // Releases the track after all rounds; with repeat 0 or less the track is started and
            // released without any write.
            stopTime();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Cleared when the try ends, whether by completion or by exception, so later calls can
            // play again.
            isPlaying = false;
        }
    }

    /**
     * Up to 20 is a single clip; above 20 the number is split into tens then units, so 45 gives
     * 40, 5 and 30 gives 30.
     */
    private static String[] CombineBitFileNames_EN(int bit){
        if (bit <= 20) {
            return new String[]{String.valueOf(bit)};
        } else {
            int n = bit / 10 * 10;
            if (bit % 10 == 0) {
                return new String[]{String.valueOf((bit / 10) * 10)};
            } else {
                return new String[]{String.valueOf((bit / 10) * 10), String.valueOf((bit % 10))};
            }
        }
    }

    private static ArrayList<String> getStringArray(String[] strs) {
        ArrayList<String> files = new ArrayList<>();
        for (String str : strs) {
            files.add(str);
        }
        return files;
    }

    /**
     * Up to 10 is one clip (0 plus the number when isHasZero, c2 for 2 when isRange); above 10 it
     * is tens then units, so 15 gives 10, 5 and 20 gives 20.
     */
    private static String[] CombineBitFileNames(int bit, boolean isRange, boolean isHasZero) {
        if (bit <= 10) {
            if (bit == 2 && isRange) {
                return new String[]{"c2"};
            } else if (isHasZero) {
                return new String[]{"0", String.valueOf(bit)};
            } else {
                return new String[]{String.valueOf(bit)};
            }
        } else {
            int n = bit / 10 * 10;
            if (bit % 10 == 0) {
                return new String[]{String.valueOf((bit / 10) * 10)};
            } else {
                return new String[]{String.valueOf((bit / 10) * 10), String.valueOf((bit % 10))};
            }
        }
    }

    /**
     * Splits a number into its decimal digits in order, so 1888 gives 1, 8, 8, 8.
     */
    private static String[] SplitBitFileNames(int bit) {
        String yearStr = String.valueOf(bit);
        String[] strs = new String[yearStr.length()];
        for (int i = 0; i < yearStr.length(); i++) {
            strs[i] = String.valueOf(yearStr.charAt(i));
        }
        return strs;
    }
}
