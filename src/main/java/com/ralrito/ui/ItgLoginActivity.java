/*
 * Salesforce SDK login screen that puts the app name in the action bar title. It reloads the login
 * page every ten minutes while in the foreground, and once on each resume after a pause.
 */
package com.ralrito.ui;

import android.app.ActionBar;

import com.ralrito.R;
import com.salesforce.androidsdk.ui.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ItgLoginActivity extends LoginActivity {
    private static final int REFRESH_TIMEOUT = 600000;
    private Timer timer;
    private boolean wasPause;

    @Override
    public void loadingLoginPage(String loginUrl) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.app_name));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPause){
            onReloadClick(null);
        }
        timer = new Timer();
        // The first run comes after 600000 ms, then it repeats at that interval; onPause cancels
        // the timer and each resume makes a new one.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshContent();
            }
        }, REFRESH_TIMEOUT, REFRESH_TIMEOUT);
    }

    private void refreshContent(){
        // TimerTask runs on a background thread, so the reload is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onReloadClick(null);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPause = true;
        timer.cancel();
    }
}
