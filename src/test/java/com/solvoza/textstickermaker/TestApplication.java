package com.solvoza.textstickermaker;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: Fresco's SoLoader has no native library folder here, so it
 * runs in test mode before the app's own start.
 */
public class TestApplication extends myApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
