/*
 * Static helpers shared across the app: screen size and unit conversion, Base64 image decoding
 * with optional downsampling, date formatting and parsing for display and for the server, pressed
 * and disabled color backgrounds, a role check, a custom progress bar drawable, a connectivity
 * check and small string helpers. formatToPrettyTime reads the profile language through
 * getCurrentLanguageLocale and getLocaleByLanguage. The background builders all shade one base
 * color through changeColorBrightness. The only shared state is the static date formatters and a
 * PrettyTime instance that is created on first use and then reused.
 */
package com.ralrito.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ralrito.BuildConfig;
import com.ralrito.ITGApplication;
import com.ralrito.R;
import com.ralrito.data.Profile;
import com.ralrito.pref.SettingsPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class Util {

    /**
     * Except for SERVER_DATE_FORMAT, these patterns use the device default locale and time zone
     * when the class loads. SERVER_DATE_FORMATTER expects a space before the time and is used only
     * for parsing. SERVER_DATE_FORMAT keeps the literal 'T' and is used only for formatting.
     */
    private static final DateFormat UI_DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");
    private static final DateFormat UI_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat UI_DATE_TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    private static final DateFormat SERVER_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    private static final DateFormat SERVER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

    /**
     * Created by the first formatToPrettyTime call and reused after that; its locale is reset on
     * every call.
     */
    private static PrettyTime mPrettyTime;

    /**
     * Display.getSize fills the point with the default display's width and height in pixels.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Scales by the display density; for example, 16dp at density 2.0 gives 32 pixels.
     */
    public static float convertDpToPixels(float p_dp, Resources p_res) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p_dp, p_res.getDisplayMetrics());
    }

    /**
     * Scaled-pixel conversion also applies the user's font scale, so the same sp value can give
     * more pixels than the equal dp value.
     */
    public static float convertSpToPixels(float p_sp, Resources p_res) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, p_sp, p_res.getDisplayMetrics());
    }

    /**
     * Decodes at full resolution. BitmapFactory returns null if the bytes are not an image, and
     * Base64.decode throws on malformed input.
     */
    public static Bitmap convertBase64ToBitmap(String base64String) {
        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public static Bitmap convertBase64ToBitmap(String base64String, int reqWidth, int reqHeight) {
        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image's outWidth and outHeight without allocating pixels,
        // so calculateBitmapSize can pick a sample size before the real decode on the next pass.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
        options.inSampleSize = calculateBitmapSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
    }

    /**
     * Returns a power of two and keeps doubling it while both halved dimensions, divided by it,
     * still exceed the request. For a 4000x3000 image and a 500x500 request, halfWidth is 2000 and
     * halfHeight 1500; the factor goes 1 to 2 to 4, then 1500/4=375 is not above 500, so it stops
     * at 4 and the decode is 1000x750, never smaller than requested. An image already within
     * bounds gets 1.
     */
    private static int calculateBitmapSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static String returnEmptyIfNull(String string) {
        return string == null ? "" : string;
    }

    /**
     * Takes milliseconds since the epoch.
     */
    public static String formatToPrettyTime(long milliseconds) {
        return formatToPrettyTime(new Date(milliseconds));
    }

    /**
     * Produces a relative phrase for the date, such as minutes or days ago, in the profile's
     * language. The locale is set on every call, so a language change takes effect without
     * recreating the instance.
     */
    public static String formatToPrettyTime(Date date) {
        if (mPrettyTime == null) {
            mPrettyTime = new PrettyTime(getCurrentLanguageLocale());
        } else {
            mPrettyTime.setLocale(getCurrentLanguageLocale());
        }

        return mPrettyTime.format(date);
    }

    /**
     * Any exception while reading the stored profile is swallowed. The device default locale is
     * used then, and also when no language is stored.
     */
    private static Locale getCurrentLanguageLocale() {
        String currentLang = null;

        try {
            currentLang = new SettingsPreferences(ITGApplication.getApp()).getProfile().getLanguage();
        } catch (Exception ex) {

        }

        return currentLang != null ? getLocaleByLanguage(currentLang) : Locale.getDefault();
    }

    /**
     * Uses external cache storage only when the media is mounted and a directory is actually
     * returned. Otherwise it falls back to the internal cache.
     */
    public static File getCacheDirectory() {
        File appCacheDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // only available when the device is ready!
            appCacheDir = ITGApplication.getApp().getExternalCacheDir();
        }

        if(appCacheDir == null)
        {
            // Fallback to main memory
            appCacheDir = ITGApplication.getApp().getCacheDir();
        }
        return appCacheDir;
    }

    /**
     * Compares the build flavor name without regard to case.
     */
    public static boolean isDevMode() {
        return BuildConfig.FLAVOR.equalsIgnoreCase("dev");
    }

    /**
     * Creates or overwrites the file at filePath. Write and close errors are logged rather than
     * thrown, so callers get no failure signal. Closing in finally releases the stream even when
     * compress fails.
     */
    public static void saveBitmapToFile(Bitmap map, String filePath) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            map.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (Exception e) {
            L.log(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                L.log(ex);
            }
        }
    }

    /**
     * DateFormat.format accepts a Number as epoch milliseconds and renders it in the device time
     * zone; for example, "05 Mar 2020".
     */
    public static String getFormattedDateForUi(long timestamp) {
        return UI_DATE_FORMAT.format(timestamp);
    }

    public static String getSimpleFormattedDateForUi(long timestamp) {
        return UI_SIMPLE_DATE_FORMAT.format(timestamp);
    }

    public static String getFormattedDateTimeForUi(long timestamp) {
        return UI_DATE_TIME_FORMAT.format(timestamp);
    }

    /**
     * Builds a new formatter on each call so month names follow the given locale instead of the
     * device default.
     */
    public static String getFormattedDateTimeForUi(long timestamp, Locale locale) {
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss", locale).format(timestamp);
    }

    public static long parseServerFormattedDate(String dateString) {
        long timestamp = 0;
        // Every "T" is replaced so the value matches the space-separated SERVER_DATE_FORMATTER
        // pattern, whose zone suffix (e.g. "+0000") is read with it. A null string throws, and an
        // unparsable one yields 0.
        dateString = dateString.replace("T", " ");
        try {
            timestamp = SERVER_DATE_FORMATTER.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    /**
     * The Calendar is set to UTC, so the fields are UTC regardless of the device zone.
     * Calendar.MONTH counts from 0, so 1 is added. Unlike formatServerDate, the output has no
     * milliseconds and ends in a literal Z.
     */
    public static String getFormattedDateForServer(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date(timestamp));

        // UTC fields, zero-padded: month 3, day 5, hour 9, minute 7, second 3 come out as
        // "-03-05T09:07:03Z".
        return String.format(Locale.US, "%d-%02d-%02dT%02d:%02d:%02dZ",
                calendar.get(Calendar.YEAR),
                1 + calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    public static String formatServerDate(long timestamp) {
        return formatServerDate(new Date(timestamp));
    }

    /**
     * Writes milliseconds and the device's numeric zone offset, such as "+0200", after the 'T'
     * separator.
     */
    public static String formatServerDate(Date date) {
        return SERVER_DATE_FORMAT.format(date);
    }

    /**
     * StateListDrawable uses the first entry that matches, so order matters. Disabled comes first,
     * so a disabled view stays at the 94% shade even if it is pressed. Pressed gives the 90%
     * shade. The empty set matches every state, so it must come last as the default.
     */
    public static StateListDrawable getStateListBackground( int color){
        final ColorDrawable disabledDrawable = new ColorDrawable(changeColorBrightness(color, 0.94f));
        final ColorDrawable pressedDrawable  = new ColorDrawable(changeColorBrightness(color, 0.9f));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {-android.R.attr.state_enabled }, disabledDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, new ColorDrawable(color));
        return stateListDrawable;
    }

    /**
     * For a normal list row, the resting color is the 94% shade and the pressed color the 90%
     * shade.
     */
    public static StateListDrawable getListItemBackground( int color){
        final ColorDrawable pressedDrawable  = new ColorDrawable(changeColorBrightness(color, 0.9f));
        final ColorDrawable normalDrawable = new ColorDrawable(changeColorBrightness(color, 0.94f));
        return getStateListDrawableForListView(pressedDrawable, normalDrawable);
    }

    /**
     * For an opened row, the resting color is the unmodified color, and pressing darkens it to
     * 90%.
     */
    public static StateListDrawable getOpenedListItemBackground( int color){
        final ColorDrawable pressedDrawable  = new ColorDrawable(changeColorBrightness(color, 0.9f));
        final ColorDrawable normalDrawable = new ColorDrawable(color);
        return getStateListDrawableForListView(pressedDrawable, normalDrawable);
    }

    @NonNull
    private static StateListDrawable getStateListDrawableForListView(ColorDrawable pressedDrawable, ColorDrawable normalDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    /**
     * Multiplies the HSV value (brightness) component only; for example, a value of 1.0 with
     * factor 0.9 becomes 0.9, and hue and saturation are unchanged. HSVToColor without an alpha
     * argument returns an opaque color, so any input alpha is dropped.
     */
    public static int changeColorBrightness(int color, float valueComponent){
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= valueComponent;
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * A null context gives false. With a context, access is full when the role is null or empty,
     * including when no profile is stored, or when it is Owner or Manager in any case.
     */
    public static boolean hasUserFullAccess(Context context) {
        boolean hasFullAccess = false;
        if (context != null) {
            SettingsPreferences pref = new SettingsPreferences(context);
            Profile profile = pref.getProfile();
            String currentRole = profile != null ? profile.getRole() : null;
            hasFullAccess = TextUtils.isEmpty(currentRole) || currentRole.equalsIgnoreCase("Owner") || currentRole.equalsIgnoreCase("Manager");
        }
        return hasFullAccess;
    }

    public static void setProgressBarDrawable(final ProgressBar progressBar, final int color) {
        // Posting defers the work to the view's message queue, after pending layout, so getWidth
        // and getHeight are read once the view has been measured.
        progressBar.post(new Runnable() {
            @Override
            public void run() {

                // Half the view height places the line at the vertical center.
                final int lineHeight = progressBar.getHeight()/2;
                final int lineWidth = progressBar.getWidth();
                final int strokeWidth = (int) progressBar.getContext().getResources().getDimension(R.dimen.stroke_width);

                // A gray track drawn across the full width as the bottom layer.
                final ShapeDrawable masterShapre = new ShapeDrawable(new Shape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        paint.setColor(Color.GRAY);
                        paint.setStrokeWidth(strokeWidth);
                        canvas.drawLine(0, lineHeight, lineWidth, lineHeight, paint);
                    }
                });

                final ShapeDrawable progressShape = new ShapeDrawable(new Shape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        paint.setColor(color);
                        paint.setStrokeWidth(strokeWidth);
                        canvas.drawLine(0, lineHeight, lineWidth, lineHeight, paint);
                    }
                });

                // The ClipDrawable shows a horizontal slice of the colored line, anchored at the
                // left and sized by its level (0 to 10000), so the gray track shows beyond it.
                final ClipDrawable progressDrawable = new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                final LayerDrawable progressLayer = new LayerDrawable(new Drawable[]{masterShapre, progressDrawable});
                progressBar.setProgressDrawable(progressLayer);
            }
        });
    }

    /**
     * Removes at most one leading and one trailing double quote; for example, "\"abc\"" becomes
     * abc and "\"a" becomes a. A null or empty string is returned unchanged.
     */
    public static String trimQuotes(String string) {
        if (!TextUtils.isEmpty(string)) {
            return string.replaceAll("^\"|\"$", "");
        }

        return string;
    }

    /**
     * Reports true while a network is still connecting, not only once it is connected, and false
     * when there is no active network.
     */
    public static boolean isInternetConnection(Context context){
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Only the top-level throwable's frames are appended, so causes do not appear in the result,
     * unlike printStackTrace.
     */
    public static String getCustomStackTrace(Throwable aThrowable) {
        //add the class name and any message passed to constructor
        final String SEPARATOR = System.getProperty("line.separator");
        final StringBuilder result = new StringBuilder( "ERROR: " );
        result.append(aThrowable.toString());
        result.append(SEPARATOR);
        //add each element of the stack trace
        for (StackTraceElement element : aThrowable.getStackTrace()){
            result.append( element );
            result.append( SEPARATOR );
        }

        return result.toString();
    }

    /**
     * Keeps only the language part before the first underscore, so "en_US" gives the Locale "en"
     * with no country. An underscore at index 0 is not treated as a separator, so the whole string
     * is used.
     */
    public static Locale getLocaleByLanguage(String language) {
        int position = language.indexOf("_");
        if(position > 0){
            language = language.substring(0, position);
        }
        return new Locale(language);
    }
}
