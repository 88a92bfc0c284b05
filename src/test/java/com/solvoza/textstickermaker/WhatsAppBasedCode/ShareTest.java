/*
 * Checks that an image shared into the app ends up as a sticker in the pack the user picks. The
 * share() helper confirms that the manifest routes an ACTION_SEND image to GuillotineActivity and
 * then starts that activity with the intent. A list dialog of packs appears, and a click on one
 * pack stores the image as a 512x512 WebP sticker in it. With no packs, a message is shown instead
 * and nothing is written.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.solvoza.textstickermaker.AppTest;
import com.solvoza.textstickermaker.StickerPackPersister;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShareTest extends AppTest {

    private GuillotineActivity share(Uri image) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
        // Resolving the intent through the package manager first means that a missing or wrong
        // intent filter fails here, not later with a launch that only looks right.
        assertEquals(GuillotineActivity.class.getName(),
                app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        return Robolectric.buildActivity(GuillotineActivity.class, send).setup().get();
    }

    private static void assertSticker(StickerPack pack, int index, int color) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap sticker = BitmapFactory.decodeFile(pack.getStickers().get(index).file.getPath(), options);
        assertEquals("image/webp", options.outMimeType);
        assertEquals(512, sticker.getWidth());
        assertEquals(512, sticker.getHeight());
        int pixel = sticker.getPixel(256, 256);
        // Lossy WebP encoding can shift channels slightly, so each channel may differ from the
        // expected color by up to 7. For example, a pixel with green 250 passes for Color.GREEN
        // (255), but 247 fails. The hex value of the pixel becomes the failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(color)) < 8
                && Math.abs(Color.green(pixel) - Color.green(color)) < 8 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 8);
    }

    @Test
    public void aSharedImageBecomesAStickerOfThePickedPack() {
        GuillotineActivity main = startMain();
        StickerPack cats = createPack(main, "Cats", "Ann", imageUri("tray", Color.RED, 50, 50, Bitmap.CompressFormat.PNG));
        StickerPack dogs = createPack(main, "Dogs", "Bob", imageUri("tray2", Color.RED, 50, 50, Bitmap.CompressFormat.PNG));

        GuillotineActivity shared = share(imageUri("shared.png", Color.GREEN, 800, 400, Bitmap.CompressFormat.PNG));
        AlertDialog choose = (AlertDialog) latestDialog();
        // The dialog lists packs in creation order, so position 1 is Dogs. Cats still having no
        // stickers afterwards shows that the clicked position chose the pack.
        assertEquals("Cats", choose.getListView().getAdapter().getItem(0));
        assertEquals("Dogs", choose.getListView().getAdapter().getItem(1));
        choose.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(0, cats.getStickers().size());
        assertEquals(1, dogs.getStickers().size());
        assertSticker(dogs, 0, Color.GREEN);

        // The second image is a tall JPEG sent straight to handleSharedImage on the running
        // activity, which skips a new intent. It is still stored as a 512x512 WebP.
        StickerPackPersister.handleSharedImage(imageUri("shared.jpg", Color.BLUE, 300, 600, Bitmap.CompressFormat.JPEG), shared);
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        // Checks the files on disk as well as the in-memory list: the folder named after the pack
        // identifier must now hold two entries.
        assertEquals(2, new File(app.getFilesDir(), dogs.identifier).list().length);
        assertSticker(dogs, 1, Color.BLUE);
    }

    @Test
    public void withNoPackTheShareSaysSoAndStoresNothing() {
        share(imageUri("shared.png", Color.GREEN, 100, 100, Bitmap.CompressFormat.PNG));
        String message = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("create a pack first"));
        // No folder is created under the files directory, so a refused share leaves no empty pack
        // behind.
        assertEquals(0, app.getFilesDir().listFiles(File::isDirectory).length);
    }
}
