/*
 * Shows the app's version name and offers three actions: an update check through the Umeng update
 * agent, the help screen, and the app's page in a market app. initViews wires the clicks, fills
 * the version label from the package manager, and configures the update agent. With that
 * configuration a check reports to updateListener instead of opening a dialog by itself. The
 * listener then shows the update dialog or a status toast. The back area and onBackClick both
 * finish the activity.
 */
package com.bellarix.UI.ui.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.gift.HelpActivity;
import com.bellarix.UI.util.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.xlt.bbg.library.R;

import java.util.List;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LinearLayout checkVersionLayout;
    private TextView     versionText;
    private ImageView    backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_about);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        checkVersionLayout = (LinearLayout) findViewById(R.id.layout_check_version);
        versionText = (TextView) findViewById(R.id.tv_version);
        backButton = (ImageView) findViewById(R.id.actionbar_back);

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkVersionLayout.setOnClickListener(this);
        findViewById(R.id.layout_grade).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
        // The label is a fixed prefix followed by the version name. If the package lookup fails,
        // the version name is the single-space default.
        versionText.setText(String.format("当前版本%s", getVersionName()));
        configureUpdate();
    }

    private String getVersionName() {
        PackageManager manager = getPackageManager();
        // Returned unchanged if the lookup throws. String.valueOf turns a null versionName into
        // the text "null" rather than keeping null.
        String versionName = " ";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = String.valueOf(info.versionName);

            Log.i("UploadRecv", "LocVerName = " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage());
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_check_version) {
            // Auto popup is turned off in configureUpdate, so the result of this check reaches the
            // user only through updateListener.
            UmengUpdateAgent.update(this);
        } else if (id == R.id.layout_help) {
            HelpActivity.start(this);
        } else if (id == R.id.layout_grade) {
            try {
                // The market scheme opens whatever app handles market links. If none is installed,
                // startActivity throws ActivityNotFoundException. The broad catch then opens a web
                // page for the same package name instead.
                String str = "market://details?id=" + getPackageName();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                // The market screen is started in its own task rather than on top of this
                // activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                String str = "http://a.app.qq.com/o/";

                str = str + "simple.jsp?pkgname=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                startActivity(intent);
            }
        }
    }

    private void configureUpdate() {
        // also prompt for updates when not on Wi-Fi
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // With auto popup off, the update dialog appears only from the status 0 branch of
        // updateListener.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(updateListener);
    }

    final UmengUpdateListener updateListener = new UmengUpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // Status values other than the four handled ones fall to default and show nothing.
            switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
                break;
            case 1: // has no update
                ToastUtil.makeText(AboutActivity.this, "当前已是最新版本").show();
                break;
            case 2: // none wifi
                ToastUtil.makeText(AboutActivity.this, "没有wifi").show();
                break;
            case 3: // time out
                ToastUtil.makeText(AboutActivity.this, "更新超时，请重试").show();
                break;
            default:
                break;
            }
        }
    };

    private boolean isAppAvailable(String packageName) {
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            Log.d("isAvilible", packageInfos.get(i).packageName);
        }
        return true;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }
}
