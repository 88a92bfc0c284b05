/*
 * Robolectric checks of the text sticker editor, reached either directly through its own intent or
 * from a pack's details screen. Each test builds the editor through openEditor, which grants
 * storage before setup. It then works the screen through clicks and listener calls and inspects
 * the preview image, the activity result and the files written to the app's storage directory. The
 * sticker test also needs an order: the details screen starts the editor for a result, and only
 * when that result is handed back does the pack gain its sticker.
 */
package com.solvoza.textstickermaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvoza.textstickermaker.WhatsAppBasedCode.GuillotineActivity;
import com.solvoza.textstickermaker.WhatsAppBasedCode.StickerPack;
import com.solvoza.textstickermaker.WhatsAppBasedCode.StickerPackDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTest {

    /**
     * Grants WRITE_EXTERNAL_STORAGE before the activity is built, so the editor starts with the
     * permission already held. It then idles the main looper so work posted during setup has run
     * before the test looks at the screen.
     */
    private TextEditorActivity openEditor(Intent intent) {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * Reads the bitmap shown in imgPreview and returns an immutable ARGB_8888 copy. Snapshots
     * taken at different steps can then be compared with sameAs even if the editor draws into the
     * same bitmap again.
     */
    private static Bitmap preview(TextEditorActivity editor) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgPreview)).getDrawable()).getBitmap();
        return shown.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Enters text the way a user does: the click opens the text dialog, the string goes into its
     * txtTitle field and the positive button confirms. Idling afterwards lets the preview redraw
     * before it is read.
     */
    private static void typeText(TextEditorActivity editor, String text) {
        editor.findViewById(R.id.viewYourText).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.txtTitle)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void everyControlChangesThePreview() {
        TextEditorActivity editor = openEditor(TextEditorActivity.createIntent(app));
        List<Bitmap> previews = new ArrayList<>();
        // Baseline snapshot taken before any control is used; each later snapshot must differ from
        // the one before it.
        previews.add(preview(editor));

        typeText(editor, "Hello");
        assertEquals("Hello", ((TextView) editor.findViewById(R.id.txtYourText)).getText().toString());
        previews.add(preview(editor));

        // Calls the colour callback directly instead of going through a picker, then checks that
        // the small circle beside the colour bar took the new colour.
        editor.onColorSelected(1004, Color.BLUE);
        idle();
        GradientDrawable circle = (GradientDrawable) ((ImageView) editor.findViewById(R.id.imgBarColorTextPreview)).getDrawable();
        assertEquals(Color.BLUE, circle.getColor().getDefaultColor());
        previews.add(preview(editor));

        // Opens the font dialog and picks the list item at position 2.
        editor.findViewById(R.id.viewTextFont).performClick();
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        previews.add(preview(editor));

        SeekBar size = editor.findViewById(R.id.seekbarTextSize);
        // A touch that starts and stops without any progress change must leave the text size at
        // 60.
        editor.onStartTrackingTouch(size);
        editor.onStopTrackingTouch(size);
        assertEquals(60, editor.textSize);
        editor.onStartTrackingTouch(size);
        // The size ends up equal to the progress value itself, so progress 120 gives a textSize of
        // 120.
        editor.onProgressChanged(size, 120, true);
        editor.onStopTrackingTouch(size);
        idle();
        assertEquals(120, editor.textSize);
        previews.add(preview(editor));

        // The stroke starts off, so one click turns it on.
        editor.findViewById(R.id.viewTextStroke).performClick();
        idle();
        assertTrue(editor.strokeEnabled);
        previews.add(preview(editor));

        // The shadow checkbox starts checked, so one click turns the shadow off.
        editor.findViewById(R.id.chkTextShadow).performClick();
        idle();
        assertFalse(editor.shadowEnabled);
        previews.add(preview(editor));

        // Compares each snapshot with the one just before it. The message names the control by its
        // index in previews, counting from 1 for the text entry.
        for (int i = 1; i < previews.size(); i++) {
            assertFalse("control " + i + " left the preview as it was", previews.get(i).sameAs(previews.get(i - 1)));
        }
    }

    @Test
    public void storagePermissionIsExplainedAskedAndItsDenialOffersAWayOut() {
        // Built without openEditor, so no permission is granted and setup shows the explanation
        // dialog.
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, TextEditorActivity.createIntent(app)).setup().get();
        AlertDialog explain = (AlertDialog) latestDialog();
        assertEquals(editor.getString(R.string.txt_storage_permisson),
                ((TextView) explain.findViewById(android.R.id.message)).getText().toString());
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the explanation issues the permission request with request code 1234, the
        // same code the denial below is reported with.
        assertEquals(1234, shadowOf(editor).getLastRequestedPermission().requestCode);

        editor.onRequestPermissionsResult(1234, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) latestDialog();
        // The denial must open a second, separate dialog and not reuse the explanation. Its
        // negative button is the way out, and it finishes the editor.
        assertTrue(denied != explain && denied.isShowing());
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aTextStickerJoinsThePackFromItsDetailsScreen() {
        GuillotineActivity main = startMain();
        StickerPack pack = createPack(main, "Cats", "Ann", imageUri("tray", Color.RED, 100, 100, Bitmap.CompressFormat.PNG));
        // createPack leaves the details screen as the main screen's next started activity, so that
        // intent is used to build it.
        StickerPackDetailsActivity details = Robolectric.buildActivity(StickerPackDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Cats", ((TextView) details.findViewById(R.id.pack_name)).getText().toString());
        assertEquals("Ann", ((TextView) details.findViewById(R.id.author)).getText().toString());

        details.findViewById(R.id.add_sticker).performClick();
        // The add button starts the editor for a result, and the recorded request is kept so the
        // result can be delivered back to it later.
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        TextEditorActivity editor = openEditor(edit.intent);
        typeText(editor, "Meow");
        editor.findViewById(R.id.viewTextStroke).performClick();
        // Done saves the drawn sticker as filertst.png in the storage directory. It finishes with
        // RESULT_OK and an intent whose action is "saved".
        editor.findViewById(R.id.btnDone).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(TextEditorActivity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("saved", shadowOf(editor).getResultIntent().getAction());
        BitmapFactory.Options written = new BitmapFactory.Options();
        // Decoding only for its options checks that a real PNG was written at that path.
        BitmapFactory.decodeFile(StorageUtils.getStorageDirectory(app) + "filertst.png", written);
        assertEquals("image/png", written.outMimeType);

        // The saved result is delivered first and then a cancelled one with no data. The count of
        // exactly 1 proves that the cancel adds nothing and the save adds one sticker.
        shadowOf(details).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(details).receiveResult(edit.intent, TextEditorActivity.RESULT_CANCELED, null);
        assertEquals(1, pack.getStickers().size());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The stored sticker is re-encoded as a 512 by 512 WebP, whatever size the editor's PNG
        // had.
        Bitmap sticker = BitmapFactory.decodeFile(pack.getStickers().get(0).file.getPath(), options);
        assertEquals("image/webp", options.outMimeType);
        assertEquals(512, sticker.getWidth());
        assertEquals(512, sticker.getHeight());
        int[] pixels = new int[512 * 512];
        sticker.getPixels(pixels, 0, 512, 0, 0, 512, 512);
        boolean drawn = false;
        // At least one pixel with non-zero alpha shows the text was drawn and the image is not
        // fully transparent.
        for (int pixel : pixels) drawn |= Color.alpha(pixel) != 0;
        assertTrue(drawn);
        assertEquals(1, ((android.view.ViewGroup) details.findViewById(R.id.sticker_grid)).getChildCount());
    }

    @Test
    public void aSaveThatCannotWriteIsNotReportedAsSaved() {
        File blocked = new File(StorageUtils.getStorageDirectory(app) + "filertst.png");
        // mkdirs turns the save path into a directory holding a child. Neither writing a file
        // there nor removing it with a plain delete can succeed.
        assertTrue(new File(blocked, "inside").mkdirs());
        TextEditorActivity editor = openEditor(TextEditorActivity.createIntent(app));
        editor.findViewById(R.id.btnDone).performClick();
        idle();
        assertTrue(editor.isFinishing());
        // A failed write must finish with RESULT_CANCELED, never RESULT_OK.
        assertEquals(TextEditorActivity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
