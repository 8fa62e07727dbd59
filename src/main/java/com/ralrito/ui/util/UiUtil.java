package com.ralrito.ui.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.widget.TextView;

import java.util.regex.Matcher;

public class UiUtil {

    /**
     * Makes every web address in the text clickable, keeping the spans already set. A click reports
     * the address as written, so one without a scheme comes back without it.
     */
    public static void clickify(TextView view, ClickSpan.OnClickListener listener) {
        SpannableString text = SpannableString.valueOf(view.getText());
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            text.setSpan(new ClickSpan(listener, matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
