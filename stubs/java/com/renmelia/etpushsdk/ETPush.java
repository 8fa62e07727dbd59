// Stand-in for the push SDK's push manager ETPush (not rebuilt): keeps this device's subscriber key
// in the app's preferences; no push service is contacted.
package com.renmelia.etpushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ETPush {

    private static ETPush sInstance;

    private final SharedPreferences mPrefs;

    private ETPush(Context context) {
        mPrefs = context.getSharedPreferences("etpush", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) sInstance = new ETPush(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static synchronized ETPush pushManager() throws ETException {
        if (sInstance == null) throw new ETException("ETPush is not initialised", ETException.RAF_INITIALIZE_EXCEPTION);
        return sInstance;
    }

    public void setSubscriberKey(String subscriberKey) throws ETException {
        if (TextUtils.isEmpty(subscriberKey)) throw new ETException("Subscriber key is empty");
        mPrefs.edit().putString("subscriber_key", subscriberKey).apply();
    }
}
