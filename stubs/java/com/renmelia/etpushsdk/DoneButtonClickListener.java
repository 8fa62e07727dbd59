// Stand-in for the push SDK's DoneButtonClickListener (the DONE button closes the landing page).
package com.renmelia.etpushsdk;

import android.app.Activity;
import android.view.View;

public class DoneButtonClickListener implements View.OnClickListener {

    private final Activity mActivity;

    public DoneButtonClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.finish();
    }
}
