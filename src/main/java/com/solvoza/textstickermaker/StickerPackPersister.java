/*
 * Keeps sticker packs across restarts in two places. Pack fields go as one JSON array string under
 * a single key of a private preferences file, and sticker images go as numbered WEBP files under
 * the app's files folder, one subfolder per pack identifier. saveStickerPacks and loadStickerPacks
 * are inverses over the same field names. addSticker normalises an image, writes it and refreshes
 * the pack's in-memory sticker list from disk. handleSharedImage handles an image shared into the
 * app: it picks a pack from the registry's live list and hands the decoded image to addSticker.
 */
package com.solvoza.textstickermaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.solvoza.textstickermaker.WhatsAppBasedCode.StickerPack;
import com.solvoza.textstickermaker.WhatsAppBasedCode.StickerPackLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stores the packs' fields in private preferences, and the packs' stickers as 512 x 512 WEBP files
 * in each pack's folder.
 */
public class StickerPackPersister {
    private static final String PREFERENCES = "sticker_packs";
    private static final String KEY_PACKS = "packs";
    private static final int STICKER_SIZE = 512;

    /**
     * Rewrites the whole array each time, so the caller must pass every pack to keep; a pack left
     * out of the list is dropped from storage. commit is synchronous, so the string is stored when
     * this returns.
     */
    public static void saveStickerPacks(List<StickerPack> stickerPacks, Context context) {
        JSONArray array = new JSONArray();
        try {
            for (StickerPack pack : stickerPacks) {
                array.put(new JSONObject()
                        .put("identifier", pack.identifier)
                        .put("name", pack.name)
                        .put("publisher", pack.publisher)
                        .put("trayImageUri", pack.trayImageUri.toString())
                        .put("publisherEmail", pack.publisherEmail)
                        .put("publisherWebsite", pack.publisherWebsite)
                        .put("privacyPolicyWebsite", pack.privacyPolicyWebsite)
                        .put("licenseAgreementWebsite", pack.licenseAgreementWebsite));
            }
        } catch (JSONException e) {
            // A put failure drops the whole save and leaves the previously stored string as it
            // was.
            Log.e("StickerPackPersister", "Could not save the sticker packs", e);
            return;
        }
        preferences(context).edit().putString(KEY_PACKS, array.toString()).commit();
    }

    static ArrayList<StickerPack> loadStickerPacks(Context context) {
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        try {
            // With nothing stored, the default parses as an empty array, giving an empty list.
            JSONArray array = new JSONArray(preferences(context).getString(KEY_PACKS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject pack = array.getJSONObject(i);
                // getString throws when a field is missing, so every field written by
                // saveStickerPacks is required here; the tray image comes back as a Uri parsed
                // from its string form.
                stickerPacks.add(new StickerPack(pack.getString("identifier"), pack.getString("name"),
                        pack.getString("publisher"), Uri.parse(pack.getString("trayImageUri")),
                        pack.getString("publisherEmail"), pack.getString("publisherWebsite"),
                        pack.getString("privacyPolicyWebsite"), pack.getString("licenseAgreementWebsite"), context));
            }
        } catch (JSONException e) {
            // Packs read before the bad entry stay in the list; that entry and any after it are
            // skipped.
            Log.e("StickerPackPersister", "Could not read the saved sticker packs", e);
        }
        return stickerPacks;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Scales the image to fit a transparent 512 x 512 square, writes it as a new WEBP file in the
     * pack's folder and reloads the pack's stickers.
     */
    public static void addSticker(Context context, StickerPack pack, Bitmap image) throws IOException {
        if (image == null) throw new IOException("Not an image");
        Bitmap sticker = Bitmap.createBitmap(STICKER_SIZE, STICKER_SIZE, Bitmap.Config.ARGB_8888);
        // The smaller ratio fits the longer side: a 1024 x 256 image gives scale 0.5 and is drawn
        // 512 x 128, and top = (512 - 128) / 2 = 192 centres it; the rest of the square stays
        // transparent.
        float scale = Math.min((float) STICKER_SIZE / image.getWidth(), (float) STICKER_SIZE / image.getHeight());
        int width = Math.round(image.getWidth() * scale);
        int height = Math.round(image.getHeight() * scale);
        int left = (STICKER_SIZE - width) / 2;
        int top = (STICKER_SIZE - height) / 2;
        new Canvas(sticker).drawBitmap(image, null, new Rect(left, top, left + width, top + height),
                new Paint(Paint.FILTER_BITMAP_FLAG));

        File folder = new File(context.getFilesDir(), pack.identifier);
        folder.mkdirs();
        // Each name is one more than the folder's current entry count, zero-padded to five digits,
        // so the first sticker is 00001.webp and StickerPackLoader's name sort matches the order
        // of adding.
        File file = new File(folder, String.format(Locale.US, "%05d.webp", folder.list().length + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            sticker.compress(Bitmap.CompressFormat.WEBP, 100, out);
        }
        // Reloads from disk rather than appending, so the pack's list matches the folder exactly.
        pack.setStickers(StickerPackLoader.loadStickers(context, pack.identifier));
    }

    /**
     * Asks which pack the shared image joins; with no pack, says that one is needed first.
     */
    public static void handleSharedImage(final Uri uri, final Activity activity) {
        // The registry's live list is captured here, and the index of the tapped item picks from
        // it.
        final List<StickerPack> stickerPacks = StickerPackRegistry.getStickerPacks();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (stickerPacks.isEmpty()) {
            builder.setMessage("There is no sticker pack yet. Please create a pack first, then share the image again.")
                    .setPositiveButton("Ok", null);
        } else {
            String[] names = new String[stickerPacks.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = stickerPacks.get(i).name;
            }
            builder.setTitle("Add the image to a pack").setItems(names, (dialog, which) -> {
                // decodeStream returns null for data that is not an image, which addSticker turns
                // into an IOException that ends in the toast.
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    addSticker(activity, stickerPacks.get(which), BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    Toast.makeText(activity, "Could not add the image: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        builder.show();
    }
}
