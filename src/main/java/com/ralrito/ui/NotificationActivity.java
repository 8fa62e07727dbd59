/*
 * Opens a notifications screen with up navigation, titled by a custom label; the static
 * startActivity launches it from any Context.
 */
package com.ralrito.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrito.R;
import com.ralrito.util.CustomLabelsManager;

public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from CustomLabelsManager, so it follows the configured label text.
        getSupportActionBar().setTitle(CustomLabelsManager.getLabel("$CP_Settings_Notifications"));
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context, NotificationActivity.class);
        context.startActivity(intent);
    }
}
