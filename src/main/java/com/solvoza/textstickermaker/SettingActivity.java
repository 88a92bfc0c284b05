/*
 * Shows the dark-theme switch and applies it at once. onCreate reads the stored flag before
 * super.onCreate so the theme takes effect, colours the system bars on Lollipop and later, and
 * binds the switch to the same flag. Toggling the switch writes the flag and recreates the
 * activity, so onCreate runs again and picks the theme from the new value.
 */
package com.solvoza.textstickermaker;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

/**
 * Settings: the "isDarkTheme" switch. A change is stored and this screen recreates in the new
 * theme; screens opened afterwards read the same preference.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because setTheme must come before any view is inflated; the
        // same value also seeds the switch below.
        final boolean darkTheme = myApplication.preferences.getBoolean("isDarkTheme", false);
        if (darkTheme)
            setTheme(R.style.ThemeBaseDark);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.setting_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        SwitchCompat darkThemeSwitch = findViewById(R.id.switchDarkTheme);
        // Set before the listener is attached, so showing the stored state does not write it back
        // and recreate the screen in a loop.
        darkThemeSwitch.setChecked(darkTheme);
        darkThemeSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            myApplication.preferences.edit().putBoolean("isDarkTheme", isChecked).apply();
            recreate();
        });
    }
}
