/*
 * Confirmation screen shown after feedback is queued. It tints its back button and check icon with
 * the theme's primary colour and closes when the button is tapped.
 */
package com.ralrito.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;

public class FeedbackConfirmationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_feedback_confirmation, false, false);
        int color = getThemeManager().getPrimaryColor();
        TextView goBackButton = findViewById(R.id.tv_back_button);
        // MULTIPLY mixes the primary colour into the existing background, keeping its shape and
        // shading.
        goBackButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        goBackButton.setOnClickListener(this);

        ImageView check = findViewById(R.id.iv_check);
        DrawableCompat.setTint(check.getDrawable(), color);
    }

    @Override
    public void onClick(View view) {
        // Finishing returns to the screen that opened this one.
        finish();
    }

    public static void startActivity(final Context context) {
        context.startActivity(new Intent(context, FeedbackConfirmationActivity.class));
    }
}
