/*
 * Tests of the main pack list screen: the empty state, the sliding menu, restarting when started
 * without an action, the storage request, and the pack rows. Most tests start from startMain and
 * read started intents off the activity's shadow. The last test saves stickers to storage, clears
 * the in-memory lists and cycles pause and resume. It then checks that each row is rebuilt from
 * what was persisted and that a click sends the pack to the external enable action.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.solvoza.textstickermaker.AppTest;
import com.solvoza.textstickermaker.R;
import com.solvoza.textstickermaker.SettingActivity;
import com.solvoza.textstickermaker.StickerPackPersister;
import com.solvoza.textstickermaker.aboutAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    @Test
    public void startWithNoPacksAsksToCreateOne() {
        GuillotineActivity main = startMain();
        List<String> texts = new ArrayList<>();
        // Collects the text of every TextView on screen, so the assertion message lists what was
        // shown if the hint is missing.
        for (TextView view : views(main.getWindow().getDecorView(), TextView.class)) texts.add(view.getText().toString());
        assertTrue(texts.toString(), texts.contains("Please press + to create your sticker pack !!"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuOpensClosesAndReachesItsItems() {
        GuillotineActivity main = startMain();
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.content_hamburger).performClick();
        idle();
        // menuClosed is static, so its value is shared by every instance of the screen, not held
        // per activity.
        assertFalse(GuillotineActivity.menuClosed);
        main.findViewById(R.id.guillotine_hamburger).performClick();
        idle();
        assertTrue(GuillotineActivity.menuClosed);
        main.findViewById(R.id.content_hamburger).performClick();
        idle();
        // With the menu open, back closes the menu instead of finishing the activity.
        main.onBackPressed();
        idle();
        assertTrue(GuillotineActivity.menuClosed);
        assertFalse(main.isFinishing());

        main.findViewById(R.id.menu_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_about).performClick();
        assertEquals(aboutAppActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_help).performClick();
        // Help opens the store page of a fixed package, not of this app.
        assertEquals("market://details?id=com.solvoza.stickermakerfree", shadow.getNextStartedActivity().getDataString());
        main.findViewById(R.id.menu_bhanufamily).performClick();
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        main.findViewById(R.id.menu_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startedWithoutActionRestartsItself() {
        GuillotineActivity main = Robolectric.buildActivity(GuillotineActivity.class, new Intent()).setup().get();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(GuillotineActivity.class.getName(), restart.getComponent().getClassName());
        // An intent with no action makes the screen start itself again with the action "Already
        // created" and finish. The restarted instance carrying that action stays open.
        assertEquals("Already created", restart.getAction());
        assertTrue(main.isFinishing());

        GuillotineActivity restarted = Robolectric.buildActivity(GuillotineActivity.class, restart).setup().get();
        assertFalse(restarted.isFinishing());
    }

    @Test
    public void storageIsAskedAtStartAndADenialIsNoticed() {
        GuillotineActivity main = startMain();
        // The storage request at start uses request code 1, and the denial is reported with that
        // code to get the "Notice!" dialog.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Notice!", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void rowsShowPacksAndAFullPackGoesToWhatsApp() throws Exception {
        GuillotineActivity main = startMain();
        StickerPack full = createPack(main, "Cats", "Ann", imageUri("tray", Color.RED, 200, 100, Bitmap.CompressFormat.PNG));
        StickerPack small = createPack(main, "Dogs", "Bob", imageUri("tray2", Color.BLUE, 100, 100, Bitmap.CompressFormat.PNG));
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        // The full pack gets five stickers and the small pack gets one.
        for (int i = 0; i < 5; i++) StickerPackPersister.addSticker(main, full, image);
        StickerPackPersister.addSticker(main, small, image);
        // Emptying the in-memory lists means the counts seen after the resume below must come from
        // what was saved to storage.
        full.setStickers(new ArrayList<>());
        small.setStickers(new ArrayList<>());
        shadowOf(main).clearNextStartedActivities();
        // Pause then resume makes the screen reload its packs. Clearing the started intents
        // beforehand keeps only what the row clicks start.
        main.onPause();
        main.onResume();
        idle();

        StickerPackListItemViewHolder fullRow = (StickerPackListItemViewHolder) ((android.support.v7.widget.RecyclerView)
                main.findViewById(R.id.sticker_pack_list)).findViewHolderForAdapterPosition(0);
        assertEquals("Cats", fullRow.titleView.getText().toString());
        assertEquals("Ann", fullRow.publisherView.getText().toString());
        // The default screen is 320 px wide: a 296 px row holds four 64 px previews of the five.
        assertEquals(4, fullRow.imageRowView.getChildCount());

        fullRow.itemView.performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        // A row click starts the enable-sticker-pack action for a result with request code 200.
        // The intent carries the pack's identifier, the provider authority and the pack name.
        assertEquals(200, add.requestCode);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.intent.getAction());
        assertEquals(full.identifier, add.intent.getStringExtra("sticker_pack_id"));
        assertEquals("com.solvoza.textstickermaker.stickercontentprovider", add.intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", add.intent.getStringExtra("sticker_pack_name"));

        // A cancelled result that carries a validation_error extra is logged under the
        // StickerPackList tag.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "too small"));
        assertTrue(ShadowLog.getLogsForTag("StickerPackList").get(0).msg.contains("too small"));

        // Once only resolvable intents start, the enable action finds no handler, and the click
        // ends in the error toast.
        shadowOf(main.getApplication()).checkActivities(true);
        fullRow.itemView.performClick();
        assertEquals(main.getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());

        ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.sticker_pack_list))
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second row is the one-sticker pack. Its click shows the "Invalid Action" dialog and
        // does not start the enable action.
        assertEquals("Invalid Action", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
    }
}
