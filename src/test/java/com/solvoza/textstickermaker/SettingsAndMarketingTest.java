/*
 * Tests for the dark theme setting, the about screen's links and the start-up prompts. The theme
 * test flips the setting's switch and then builds fresh activities, judging each as dark or light
 * by its resolved background colour. The prompt test starts the main screen seven times in a row,
 * because each prompt is tied to a start count. It records which prompt appears and what its
 * positive button opens.
 */
package com.solvoza.textstickermaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvoza.textstickermaker.WhatsAppBasedCode.GuillotineActivity;
import com.solvoza.textstickermaker.marketing.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAndMarketingTest extends AppTest {

    private static boolean dark(Activity activity) {
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // Dark means the theme's background colour has a luminance below 0.5. White, at 1.0,
        // counts as light and black, at 0, counts as dark.
        return Color.luminance(background.data) < 0.5f;
    }

    @Test
    public void theDarkThemeSwitchTurnsEveryScreenDarkAndBack() {
        GuillotineActivity main = startMain();
        assertFalse(dark(main));
        main.findViewById(R.id.menu_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SwitchCompat darkSwitch = settings.findViewById(R.id.switchDarkTheme);
        assertFalse(darkSwitch.isChecked());
        // The switch alone changes the setting. No other call is made before the screens are
        // checked.
        darkSwitch.setChecked(true);
        idle();
        // Each screen is built after the switch changed, so its theme is read from the stored
        // setting at creation.
        for (Class<? extends Activity> screen : Arrays.asList(GuillotineActivity.class, SettingActivity.class,
                aboutAppActivity.class, TextEditorActivity.class)) {
            assertTrue(screen.getSimpleName(), dark(Robolectric.buildActivity(screen, new Intent(Intent.ACTION_MAIN)).setup().get()));
        }
        // A fresh settings screen, reached without going through the menu, is enough to switch the
        // dark theme off again.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switchDarkTheme)).setChecked(false);
        assertFalse(dark(Robolectric.buildActivity(GuillotineActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get()));
    }

    @Test
    public void aboutShowsTheVersionAndEachLinkOpensItsPage() {
        aboutAppActivity about = Robolectric.buildActivity(aboutAppActivity.class).setup().get();
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        String pkg = about.getPackageName();
        // views and pages are parallel arrays: clicking views[i] must open pages[i]. The two ad
        // views lead to the same store page.
        int[] views = {R.id.imgFB, R.id.imgTweeter, R.id.imgGPlus, R.id.txtYogeshDama, R.id.btnRateUs, R.id.viewAd1, R.id.imgAd1};
        String[] pages = {about.getString(R.string.txt_url_facebook) + pkg, about.getString(R.string.txt_url_tweeter) + pkg,
                about.getString(R.string.txt_url_gplus) + pkg, "http://www.developer.example",
                "market://details?id=" + pkg, "market://details?id=com.example.offers",
                "market://details?id=com.example.offers"};
        for (int i = 0; i < views.length; i++) {
            about.findViewById(views[i]).performClick();
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(pages[i], opened.getDataString());
        }
        about.findViewById(R.id.btnShare).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        // With no store app, the store's web page opens instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With the store link still unresolvable, a browser is registered only for the web page,
        // and checkActivities makes Robolectric start only intents that resolve. Rate us must then
        // fall back to the web address.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.btnRateUs).performClick();
        assertEquals(web.getData(), shadowOf(about).getNextStartedActivity().getData());
    }

    @Test
    public void eachPromptShowsAtItsStartCountUntilItIsStopped() {
        List<String> titles = new ArrayList<>();
        // Each pass is one app start. Start 4 is preceded by the rating asks, so a prompt can be
        // tied to the start on which it appears.
        for (int start = 1; start <= 7; start++) {
            if (start == 4) {
                // A save's random ask makes the rating prompt due at the next start.
                for (int i = 0; i < 60; i++) Utilities.RandomAskingForRating(app);
            }
            startMain();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                titles.add(start + " " + shadowOf(dialog).getTitle());
                AlertDialog prompt = (AlertDialog) dialog;
                // Clearing the earlier starts means the next started activity read below is the
                // one the positive button opened.
                shadowOf(app).clearNextStartedActivities();
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                Intent opened = shadowOf(app).getNextStartedActivity();
                // A share goes through a chooser, so its text is read from the wrapped intent.
                // Other prompts open a URI directly, and its data string is recorded.
                Intent shared = opened.getParcelableExtra(Intent.EXTRA_INTENT);
                titles.add(shared != null ? shared.getStringExtra(Intent.EXTRA_TEXT) : opened.getDataString());
                // The rating prompt is stopped for good at its second showing.
                if (start == 4) prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                dialog.dismiss();
                idle();
            }
        }
        String pkg = app.getPackageName();
        // Expected sequence: rating at starts 3 and 4, share at 5, join at 7, and nothing at 1, 2
        // or 6. The rating's absence after start 4 comes from its negative button.
        assertEquals(Arrays.asList("3 Rate us", "market://details?id=" + pkg, "4 Rate us", "market://details?id=" + pkg,
                "5 Share", "https://play.google.com/store/apps/details?id=" + pkg,
                "7 Join us", app.getString(R.string.txt_url_gplus) + pkg), titles);
    }
}
