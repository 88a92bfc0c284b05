/*
 * Application subclass that, at process start, loads a bold font from assets and stores the
 * application context and default shared preferences in static fields. It also creates a marketing
 * helper and initializes the Fresco image library. Other classes read these statics, such as the
 * theme preference GuillotineActivity checks, so they stay null until onCreate has run.
 */
package com.solvoza.textstickermaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.solvoza.textstickermaker.marketing.MarketingHelper;

public class myApplication extends Application {
    private static myApplication instance = null;
    public static Activity currentActivity = null;
    public static MarketingHelper marketingHelper = null;
    public static SharedPreferences preferences = null;
    public static Context appContext = null;
    public static Typeface boldTypeface = null;

    private void loadBoldTypeface() {
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/canaro_extra_bold.otf");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadBoldTypeface();

        instance = this;
        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        marketingHelper = new MarketingHelper();
        Fresco.initialize(this);
    }
}
