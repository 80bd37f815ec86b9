/*
 * Shows the about screen: the installed version name tagged with the edition level reported by
 * TheApp, plus buttons that recommend the app by SMS, open UpgradeActivity and open
 * FeedBackActivity. The upgrade and feedback screens are started for a result, and each return
 * lands in onActivityResult, which reruns resetVersion so the label and the upgrade button reflect
 * any edition change made there. resetVersion also asks TheApp to refresh the main activity each
 * time it runs.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class AboutActivity extends Activity {
    ArrayList<String> stringItems;  
      
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // 版本
        resetVersion();
        
        // 推荐给好友
        this.findViewById(R.id.about_recommend).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        Uri uri = Uri.parse("smsto:");
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        // The sms_body extra prefills the message text, and the bare smsto: URI
                        // leaves the recipient for the user to choose.
                        sendIntent.putExtra("sms_body", AboutActivity.this.getResources(
                                ).getString(R.string.about_recommend_body));
                        // FLAG_ACTIVITY_NO_HISTORY keeps the SMS screen off the back stack once
                        // the user leaves it.
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        AboutActivity.this.startActivity(sendIntent);
                    }
                });
        
        // 升级高级版
        this.findViewById(R.id.about_register).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        // The result code and data are never read; coming back only matters
                        // because it triggers resetVersion in onActivityResult.
                        AboutActivity.this.startActivityForResult(
                                new Intent(AboutActivity.this, UpgradeActivity.class), 100);
                    }
                });        

        // 反馈
        this.findViewById(R.id.about_feedback).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        AboutActivity.this.startActivityForResult(
                                new Intent(AboutActivity.this, FeedBackActivity.class), 100);
                    }
                });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        resetVersion();
    }

    /**
     * Rebuilds the version label and upgrade button state from the package info and TheApp's
     * edition check; it runs from onCreate and after every returned result.
     */
    private void resetVersion() {
        PackageInfo pi = null;

        try {
            PackageManager pm = this.getApplication().getPackageManager();
            pi = pm.getPackageInfo(this.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
        }

        // If the lookup failed, pi stays null and the label reads VXXX plus the edition, rather
        // than failing on versionName.
        String verstr = (pi == null) ? "XXX" : pi.versionName;
        TextView ver = (TextView) this.findViewById(R.id.about_version);
        Button btn = (Button) this.findViewById(R.id.about_register);
        
        // ADV is tested first, then PLUS, and any other level falls to the normal branch, the only
        // one that keeps the upgrade button visible; for version 1.2 at PLUS the label reads V1.2
        // followed by the plus-version string in parentheses, in red.
        if (TheApp.VerLevel.ADV == TheApp.getApp().checkAdvancedVersion()) {
            btn.setVisibility(View.GONE);
            ver.setTextColor(this.getResources().getColor(R.color.color_red));
            ver.setText(String.format("V%s(%s)", verstr, this.getResources(
                    ).getString(R.string.app_adv_version)));
        } else if (TheApp.VerLevel.PLUS == TheApp.getApp().checkAdvancedVersion()) {
            btn.setVisibility(View.GONE);
            ver.setTextColor(this.getResources().getColor(R.color.color_red));
            ver.setText(String.format("V%s(%s)", verstr, this.getResources(
                    ).getString(R.string.app_plus_version)));
        } else {
            btn.setVisibility(View.VISIBLE);
            ver.setTextColor(this.getResources().getColor(R.color.color_white));
            ver.setText(String.format("V%s(%s)", verstr, this.getResources(
                    ).getString(R.string.app_normal_version)));
        }
        
        // 更新主窗口
        TheApp.getApp().updateMainActivity(1);
    }
}
