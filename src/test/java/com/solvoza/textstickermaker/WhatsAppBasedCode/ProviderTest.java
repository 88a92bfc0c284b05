/*
 * Checks the sticker content provider end to end through the app's ContentResolver.
 * StickerPackPersister builds a real pack with a tray image and two stickers. The test then reads
 * back the pack metadata, the sticker list and each asset file, and compares what it gets with the
 * stored pack and its files. It also checks that an unknown pack id or path is refused. The pack,
 * activity and image URIs come from AppTest helpers, so each test must call startMain first.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.solvoza.textstickermaker.AppTest;
import com.solvoza.textstickermaker.StickerPackPersister;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ProviderTest extends AppTest {
    /**
     * Every provider URI below is this prefix plus a path such as "metadata" or "stickers/<id>",
     * so the trailing slash must stay.
     */
    private static final String BASE = "content://" + StickerContentProvider.AUTHORITY + "/";

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1 at end of stream. The buffer is never
        // empty, so read never returns 0 before the end.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void whatsAppReadsThePacksTheirStickersAndTheirFiles() throws Exception {
        GuillotineActivity main = startMain();
        StickerPack pack = createPack(main, "Cats", "Ann", imageUri("tray", Color.RED, 300, 200, Bitmap.CompressFormat.JPEG));
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        StickerPackPersister.addSticker(main, pack, image);
        // Repainting the same bitmap between the two adds gives two stickers with different
        // content, so the byte comparison below cannot pass by matching the wrong file.
        image.eraseColor(Color.BLUE);
        StickerPackPersister.addSticker(main, pack, image);
        ContentResolver resolver = app.getContentResolver();

        // The list-all path and the single-pack path must both give exactly one row with the same
        // ten columns for the one pack created.
        for (String path : Arrays.asList("metadata", "metadata/" + pack.identifier)) {
            Cursor packs = resolver.query(Uri.parse(BASE + path), null, null, null, null);
            assertEquals(1, packs.getCount());
            packs.moveToFirst();
            assertEquals(pack.identifier, packs.getString(packs.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("Cats", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("Ann", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_publisher")));
            assertEquals(10, packs.getColumnCount());
        }
        Cursor packs = resolver.query(Uri.parse(BASE + "metadata"), null, null, null, null);
        packs.moveToFirst();
        // The tray's file name is not known in advance, so it is taken from the metadata row and
        // later used as an asset name.
        String trayName = packs.getString(packs.getColumnIndexOrThrow("sticker_pack_icon"));

        Cursor stickers = resolver.query(Uri.parse(BASE + "stickers/" + pack.identifier), null, null, null, null);
        assertEquals(2, stickers.getCount());
        // Walks the cursor and pack.getStickers() in step, so this assumes the provider lists
        // stickers in the pack's own order.
        for (Sticker sticker : pack.getStickers()) {
            stickers.moveToNext();
            String name = stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name"));
            assertEquals(sticker.file.getName(), name);
            Uri asset = Uri.parse(BASE + "stickers_asset/" + pack.identifier + "/" + name);
            assertEquals("image/webp", resolver.getType(asset));
            // The asset stream must equal the stored sticker file byte for byte, so the provider
            // serves the file as it is.
            assertArrayEquals(Files.readAllBytes(sticker.file.toPath()), read(resolver.openInputStream(asset)));
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap tray = BitmapFactory.decodeStream(resolver.openInputStream(
                Uri.parse(BASE + "stickers_asset/" + pack.identifier + "/" + trayName)), null, options);
        assertEquals("image/png", options.outMimeType);
        // The tray was given as a 300x200 JPEG but comes back as a 96x96 PNG, so the tray is
        // converted and resized before it is served.
        assertEquals(Arrays.asList(96, 96), Arrays.asList(tray.getWidth(), tray.getHeight()));
    }

    @Test
    public void anUnknownPackOrUriIsRefused() {
        startMain();
        ContentResolver resolver = app.getContentResolver();
        // The resolver passes on the provider's IllegalArgumentException both for a pack id that
        // does not exist and for a path the provider does not match.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(BASE + "stickers/nope"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(BASE + "other"), null, null, null, null));
    }
}
