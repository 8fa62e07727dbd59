package com.ralrito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.InitialLoadingActivity;
import com.ralrito.ui.ItgLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * Starts the program: the stand-in server on loopback, then the launcher under Robolectric as the host. It signs in
 * through the form, answers the login warning, runs each requested sync as Android's sync manager would, saves a
 * PNG of the screen it ends on (Home) to target/start-home.png and prints that screen's visible texts.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = Host.startServer();
        try {
            Activity launcher = Robolectric.buildActivity(InitialLoadingActivity.class).setup().get();
            System.out.println("Launcher opened: " + next(launcher).getComponent().getShortClassName());
            Host.signIn(Host.USER, Host.PASSWORD);
            Activity home = toHome(Robolectric.buildActivity(InitialLoadingActivity.class).setup().get());
            Host.waitFor(() -> true);
            show(home, new File("target/start-home.png"));
        } finally {
            server.stop();
        }
    }

    /** Follows the app's own flow from the launcher after sign-in to Home, answering its dialogs as a user would. */
    static Activity toHome(Activity loading) throws Exception {
        runRequestedSync();                                        // custom labels (action 109)
        Host.waitFor(() -> dialog(loading, "confirm_dialog_fragment") != null);
        System.out.println("Login warning: " + message(loading, "confirm_dialog_fragment") + " -> Yes");
        click(loading, "confirm_dialog_fragment", DialogInterface.BUTTON_POSITIVE);
        runRequestedSync();                                        // profile, language, version check, full sync
        Host.waitFor(() -> loading.isFinishing() || dialog(loading, "alert_dialog_fragment") != null);
        if (!loading.isFinishing()) {
            System.out.println("Welcome: " + message(loading, "alert_dialog_fragment") + " -> OK");
            click(loading, "alert_dialog_fragment", DialogInterface.BUTTON_POSITIVE);
        }
        Activity home = Robolectric.buildActivity(HomeActivity.class, next(loading)).setup().get();
        runRequestedSync();                                        // Home's own sync on start
        return home;
    }

    /** Waits until the app requests a sync, then runs it as Android's sync manager does. */
    static void runRequestedSync() {
        Host.waitFor(Host::runRequestedSync);
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static DialogFragment dialog(Activity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    static String message(Activity activity, String tag) {
        return ((TextView) dialog(activity, tag).getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void click(Activity activity, String tag, int which) {
        ((android.support.v7.app.AlertDialog) dialog(activity, tag).getDialog()).getButton(which).performClick();
        Host.waitFor(() -> true);
    }

    static List<String> texts(View view, List<String> out) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Draws the activity's window into a PNG and prints its visible texts. */
    static void show(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " saved to " + png.getAbsolutePath());
        for (String text : texts(decor, new ArrayList<>())) {
            System.out.println("  " + text);
        }
    }
}
