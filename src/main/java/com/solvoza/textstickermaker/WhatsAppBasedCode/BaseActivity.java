/*
 * Gives every screen that extends it an up arrow that acts like the back button: the home item is
 * consumed, and any other item goes to the default handling.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the screens in this package: the action bar's up arrow goes back.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
