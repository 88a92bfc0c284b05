/*
 * Base for Robolectric tests that drive the real screens. It starts the launcher activity, lets
 * queued work run, finds dialog views by type, serves fake images through the shadow content
 * resolver, and walks the create-pack flow end to end. Native graphics mode makes Bitmap encoding
 * and decoding produce real pixels. Subclasses call startMain first, then createPack with a Uri
 * from imageUri, and read the registry to check the results.
 */
package com.solvoza.textstickermaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvoza.textstickermaker.WhatsAppBasedCode.GuillotineActivity;
import com.solvoza.textstickermaker.WhatsAppBasedCode.StickerPack;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for driving the app as a user does, from its launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Lets the main looper, the AsyncTasks and Glide's loads run for a short, bounded while.
     */
    protected static void idle() {
        // Fifteen rounds of 100 ms of looper time, each followed by a real 20 ms sleep so
        // background threads can post back before the next round; 1.5 s of looper time and 0.3 s
        // of wall time in all.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static GuillotineActivity startMain() {
        GuillotineActivity main = Robolectric.buildActivity(GuillotineActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        return main;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with parents before children, so the list order follows the layout order of
        // the dialog's fields.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * A content Uri, as a picker or a share gives it, that reads back an image of one colour.
     */
    protected Uri imageUri(String name, int color, int width, int height, Bitmap.CompressFormat format) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(format, 100, bytes);
        // Each name gives its own Uri; the supplier builds a fresh stream on each open, so the
        // image can be read more than once, as the tray icon is by the provider.
        Uri uri = Uri.parse("content://com.example.images/" + name);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes.toByteArray()));
        return uri;
    }

    /**
     * Runs the + flow: both dialogs, then the document picker's result. Returns the new pack.
     */
    protected StickerPack createPack(GuillotineActivity main, String name, String creator, Uri tray) {
        // Clears intents started earlier, so the next one read is the picker that this flow
        // starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(creator);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the second dialog's click run, so the picker has been started
        // before it is read.
        ShadowLooper.idleMainLooper();
        // The asserts pin the picker's request code, action and MIME type, so a change to any of
        // them fails the test.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2319, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        shadowOf(main).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().setData(tray));
        List<StickerPack> packs = StickerPackRegistry.getStickerPacks();
        // The new pack is taken as the registry's last entry, which relies on the flow appending
        // exactly one.
        return packs.get(packs.size() - 1);
    }
}
