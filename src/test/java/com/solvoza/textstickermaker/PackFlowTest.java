/*
 * Covers creating a sticker pack from the main screen and the registry that holds packs across
 * restarts. A pack is made through the creation dialog, which checks its fields before the pack is
 * registered and its details screen opened. The data is then saved to storage and read back on a
 * fresh initialize. A repeated initialize must leave the live list untouched.
 */
package com.solvoza.textstickermaker;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.solvoza.textstickermaker.WhatsAppBasedCode.GuillotineActivity;
import com.solvoza.textstickermaker.WhatsAppBasedCode.StickerPack;
import com.solvoza.textstickermaker.WhatsAppBasedCode.StickerPackDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PackFlowTest extends AppTest {

    @Test
    public void createFlowFlagsEmptyFieldsThenRegistersThePackAndOpensItsDetails() {
        GuillotineActivity main = startMain();
        main.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        // Confirming with every field empty must flag the first two fields with errors and keep
        // the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(fields.get(0).getError());
        assertNotNull(fields.get(1).getError());
        assertTrue(dialog.isShowing());
        // Cancelling the half-filled dialog keeps it from being mistaken for the dialog createPack
        // drives next.
        dialog.cancel();

        Uri tray = imageUri("tray", Color.RED, 120, 80, Bitmap.CompressFormat.PNG);
        StickerPack pack = createPack(main, "Cats", "Ann", tray);
        assertEquals(Arrays.asList("Cats", "Ann", tray), Arrays.asList(pack.name, pack.publisher, pack.trayImageUri));
        // Creating the pack must take a persisted read grant on the tray image's URI, so the image
        // stays readable later.
        assertEquals(tray, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the pack by its identifier and flags it as newly created,
        // with an up button.
        assertEquals(pack.identifier, details.getStringExtra("sticker_pack"));
        assertTrue(details.getBooleanExtra("show_up_button", false));
        assertTrue(details.getBooleanExtra("isNewlyCreated", false));
    }

    @Test
    public void packsAreSavedAndRestoredWithTheirStickers() throws Exception {
        ActivityController<GuillotineActivity> controller =
                Robolectric.buildActivity(GuillotineActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        StickerPack pack = createPack(controller.get(), "Cats", "Ann", imageUri("tray", Color.RED, 90, 90, Bitmap.CompressFormat.PNG));
        // Adds one sticker through the persister, so the restored pack must come back holding
        // exactly one sticker.
        StickerPackPersister.addSticker(app, pack, Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        controller.pause().stop().destroy();

        // A new process: the registry is rebuilt from storage.
        StickerPackRegistry.initialize(new ContextWrapper(app) {
            @Override
            public android.content.Context getApplicationContext() {
                return this;
            }
        });
        // Every stored field is compared in one list, so a single failure shows all values side by
        // side.
        StickerPack restored = StickerPackRegistry.getStickerPacks().get(0);
        assertEquals(Arrays.asList(pack.identifier, pack.name, pack.publisher, pack.trayImageUri, pack.publisherEmail,
                        pack.publisherWebsite, pack.privacyPolicyWebsite, pack.licenseAgreementWebsite),
                Arrays.asList(restored.identifier, restored.name, restored.publisher, restored.trayImageUri,
                        restored.publisherEmail, restored.publisherWebsite, restored.privacyPolicyWebsite,
                        restored.licenseAgreementWebsite));

        GuillotineActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.sticker_pack_list);
        // The main screen built after the restore lists exactly the one restored pack.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, StickerPackRegistry.getStickerPacks().get(0).getStickers().size());
    }

    @Test
    public void aSecondInitializeKeepsTheListAsItIs() {
        StickerPack saved = new StickerPack("a", "A", "P", Uri.parse("content://x/a"), "", "", "", "", app);
        // Only pack "a" is written to storage. Pack "b" is added to the registry in memory alone.
        StickerPackPersister.saveStickerPacks(Arrays.asList(saved), app);
        StickerPackRegistry.initialize(app);
        StickerPack added = new StickerPack("b", "B", "P", Uri.parse("content://x/b"), "", "", "", "", app);
        StickerPackRegistry.addStickerPack(added);
        List<StickerPack> live = StickerPackRegistry.getStickerPacks();
        StickerPackRegistry.initialize(app);
        // The same list object must survive the second initialize, still holding "a" from storage
        // and the very "b" instance that was added. A rebuild from storage would have lost "b".
        assertTrue(live == StickerPackRegistry.getStickerPacks());
        assertEquals(2, live.size());
        assertEquals("a", live.get(0).identifier);
        assertTrue(added == live.get(1));
    }
}
