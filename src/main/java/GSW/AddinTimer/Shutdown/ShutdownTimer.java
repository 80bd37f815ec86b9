/*
 * Powers the device off on schedule. Action copies the bundled "su/reboot" asset into the app data
 * directory, makes it executable with chmod 755, then runs it with -p from a root shell. The extra
 * persisted field is state, stored after the base string, and it chooses the flag icon. Exceptions
 * in Action are written to the log as a stack trace.
 */
package GSW.AddinTimer.Shutdown;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.Logger;
import GSW.AddinTimer.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShutdownTimer extends BaseTimer {

    /**
     * A value of 1 shows no flag, and any other value shows the "no" icon.
     */
    public int state = 1;

    public ShutdownTimer() {
        super();
        //取得排程的名稱
        title = context.getResources().getString(R.string.name_shutdown);
    }

    @Override
    public int getImageResID() {
        //排程的圖示
        return enable == 1 ? R.drawable.shutdown : R.drawable.shutdown1;
    }

    @Override
    public int getImageFlagResID() {
        //每個timer可以自行決定是否顯示使用中/未使用的圖示
        return enable == 1
                ? (state == 1 ? -1 : R.drawable.no)
                : (state == 1 ? -1 : R.drawable.no1);
    }

    @Override
    public void fromTimerString(String constructString) {
        //父類別
        String[] strs = fromBaseTimerString(constructString);
        //字串轉換給這個類別的成員
        state = Integer.parseInt(strs[0]);
    }

    @Override
    public String toTimerString() {
        //這個類別的成員轉換成字串
        return String.format("%s|%d", new Object[]{toBaseTimerString(),
                state});
    }

    @Override
    public void Action(StringBuilder log) {
        try {
            appendLogLine(context, log, "shutdown....", 1, true, true);

            String path = context.getApplicationInfo().dataDir + "/reboot";
            // If the asset cannot be copied, only an error line is logged and no command runs.
            if( !restoreRebootSU(path) ) {
                appendLogLine(context, log, "ERROR: Cannot restore reboot file.", 1, true, true);
            } else {
                String cmd = "chmod 755 "+path;
                Process proc =Runtime.getRuntime().exec(cmd);
                // Waits for chmod to finish so the file is executable before the root shell runs
                // it.
                proc.waitFor();

                proc =Runtime.getRuntime().exec("su");
                OutputStream outputStream = proc.getOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                // Commands go to the su process's stdin; "exit" closes the shell and flush pushes
                // the bytes out. Action does not wait for this process.
                dataOutputStream.writeBytes(path+" -p\n");
                dataOutputStream.writeBytes("\n");
                dataOutputStream.writeBytes("exit\n");
                dataOutputStream.flush();
            }
        }catch(Exception ex){
            appendLogLine(context, log, Logger.getStackTrace(ex), 1, true, true);
        }
    }

    /**
     * Issues chmod and the -p run in one root shell, using a fixed relative
     * data/data/GSW.AddinTimer path instead of dataDir; an IOException is only printed.
     */
    private void reboot() {
        try {
            Process process = Runtime.getRuntime().exec("su");
            OutputStream outputStream = process.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeBytes("/system/bin/chmod 755 data/data/GSW.AddinTimer/reboot\n");
            dataOutputStream.writeBytes("data/data/GSW.AddinTimer/reboot -p\n");
            dataOutputStream.writeBytes("\n");
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and writes it to toPath,
     * overwriting any earlier copy. Returns false on any exception, and closes the output stream
     * in finally.
     */
    private boolean restoreRebootSU(String toPath) {
        FileOutputStream fos = null;
        try{
            InputStream is = context.getResources().getAssets().open("su/reboot" );//文件名
            byte[] result = new byte[is.available()];
            is.read(result);
            if (is != null)
                is.close();
            fos = new FileOutputStream(new File(toPath));
            fos.write(result);
            fos.flush();
            return true;
        }catch(Exception ex){
            return false;
        }finally{
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {}
            }
        }
    }
}
