/*
 * Shows a simulated incoming-call screen built from a VCallSettings string passed in the "vcall"
 * extra. onCreate shows the caller's name and number, posts a HangupTimerTask to run after waitSec
 * seconds, and, depending on the ringer mode, vibrates or asks MusicPlayService to loop the
 * default ringtone. onStart unlocks the keyguard when needed and takes a full wake lock; onStop
 * stops the sound and vibration and gives both back.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class VCallIncomingActivity extends Activity {
    /**
     * Parsed fresh from the intent on every create; it is not the timer's own settings object.
     */
    VCallSettings settings;
    /**
     * Records whether the keyguard was locked at onStart, so onStop re-enables it only in that
     * case.
     */
    boolean keyguardDisabled;

    /**
     * Set only when vibration starts, so onStop knows whether there is anything to cancel.
     */
    Vibrator vibrator = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.incoming);
        Intent intent = getIntent();
        settings = new VCallSettings();
        settings.parse(intent.getStringExtra("vcall"));
        View view = findViewById(R.id.incoming_root);
        // A resolution of 0 picks the 320x480 background; any other value picks 800x480.
        view.setBackgroundResource(settings.resolution == 0 ? R.drawable.callui320x480
                : R.drawable.callui800x480);

        // With touchStop at 1, a tap anywhere on the root view goes to IncomingClickListener.
        if (settings.touchStop == 1) {
            view.setOnClickListener(new IncomingClickListener(this));
        }

        TextView textView;
        textView = (TextView) findViewById(R.id.incoming_title);
        textView.setText(R.string.incoming_title);

        // The number may be given as "name<number>"
        String name;
        String number;
        int n1, n2;
        n1 = settings.number.indexOf("<");
        n2 = settings.number.indexOf(">");
        // For "Bob<555>", n1 = 3 and n2 = 7, giving name "Bob" and number "555"; without a '<'
        // before a '>', both hold the whole string.
        if (n1 >= 0 && n2 > 0 && n2 > n1) {
            name = settings.number.substring(0, n1);
            number = settings.number.substring(n1 + 1, n2);
        } else {
            name = settings.number;
            number = settings.number;
        }

        // When the two match, only the name field is filled, and the phone field keeps its layout
        // text.
        if (name.equals(number)) {
            textView = (TextView) findViewById(R.id.incoming_name);
            textView.setText(number);
        } else {
            textView = (TextView) findViewById(R.id.incoming_name);
            textView.setText(name);
            textView = (TextView) findViewById(R.id.incoming_phone);
            textView.setText(number);
        }

        // Posted on a Handler whether or not the phone rings; waitSec is in seconds, so 30 waits
        // 30000 ms.
        new Handler().postDelayed(new HangupTimerTask(this),
                1000 * settings.waitSec);

        if (settings.ring != 0) {
            AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int mode = mgr.getRingerMode();
            // In silent mode nothing sounds or vibrates; in vibrate mode the pattern waits 600 ms,
            // vibrates 400 ms and repeats from index 0 until cancel.
            if (mode != AudioManager.RINGER_MODE_SILENT) {
                if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        long[] pattern = {
                                600, 400
                        };
                        vibrator.vibrate(pattern, 0);
                    }
                } else {
                    // In normal mode the default ringtone plays in a loop through
                    // MusicPlayService; with no ringtone set, nothing plays.
                    Uri ringUri = RingtoneManager.getActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_RINGTONE);
                    if (ringUri != null) {
                        Intent svc = new Intent(this, MusicPlayService.class);
                        svc.putExtra("ringUri", ringUri.toString());
                        svc.putExtra("isLoop", true);
                        startService(svc);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the keyguard state is read again
        // each time.
        ManageKeyguard.initialize(this);
        keyguardDisabled = ManageKeyguard.inKeyguardRestrictedInputMode();
        if (keyguardDisabled) {
            ManageKeyguard.disableKeyguard(this);
        }
        ManageWakeLock.acquireFull(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sound, vibration, keyguard and wake lock are all undone here, so leaving the screen by
        // any route stops the ringing.
        stopService(new Intent(this, MusicPlayService.class));
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (keyguardDisabled) {
            ManageKeyguard.reenableKeyguard();
        }
        ManageWakeLock.releaseAll();
    }
}
