/*
 * Answers the sticker client's queries from the registry's live packs: metadata rows for all packs
 * or for one, a list of sticker files per pack, and file streams for stickers and tray icons. URIs
 * are matched against four fixed paths, and an unmatched path or an unknown pack identifier throws
 * IllegalArgumentException. Sticker lists and files are read from the pack's folder on every call,
 * so stickers added since start are visible without any notification. The tray icon is rendered on
 * demand into the cache folder from the pack's picked image.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.solvoza.textstickermaker.StickerPackRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * What WhatsApp reads of the packs: their metadata, their stickers and the files of both.
 */
public class StickerContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.solvoza.textstickermaker.stickercontentprovider";
    /**
     * The tray icon's file name: a 96 x 96 PNG made from the image picked for the pack.
     */
    static final String TRAY_ICON = "tray_icon.png";
    /**
     * The length of both sides of the square the tray image is scaled to, without keeping its
     * aspect ratio.
     */
    private static final int TRAY_ICON_SIZE = 96;

    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        // Two wildcards: the pack identifier, then the file name, which openFile reads back by
        // segment position.
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    @Override
    public boolean onCreate() {
        // A provider can be created before any activity, so the registry is filled here too;
        // initialize does nothing if it already ran for this application instance.
        StickerPackRegistry.initialize(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return packCursor(StickerPackRegistry.getStickerPacks());
            case METADATA_SINGLE_PACK:
                // The identifier is the last path segment; an unknown one throws from findPack
                // instead of giving an empty cursor.
                return packCursor(Collections.singletonList(findPack(uri.getLastPathSegment())));
            case STICKERS:
                MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
                // Lists the folder directly instead of the pack's cached list, so the answer
                // reflects the disk at query time.
                for (Sticker sticker : StickerPackLoader.loadStickers(getContext(), findPack(uri.getLastPathSegment()).identifier)) {
                    cursor.addRow(new Object[]{sticker.file.getName(), ""});
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor packCursor(List<StickerPack> stickerPacks) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
                "sticker_pack_publisher_email", "sticker_pack_publisher_website",
                "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website"});
        for (StickerPack pack : stickerPacks) {
            // Every pack names the same icon file; openFile tells packs apart by the identifier
            // segment, so one fixed name is enough.
            cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, TRAY_ICON,
                    "https://play.google.com/store/apps/details?id=" + getContext().getPackageName(), "",
                    pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite, pack.licenseAgreementWebsite});
        }
        return cursor;
    }

    private static StickerPack findPack(String identifier) {
        StickerPack pack = StickerPackRegistry.getStickerPack(identifier);
        if (pack == null) throw new IllegalArgumentException("Unknown sticker pack: " + identifier);
        return pack;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // The tray icon is served as PNG and every other asset as WEBP, which matches what
                // writeTrayIcon and addSticker write.
                return TRAY_ICON.equals(uri.getLastPathSegment()) ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET) throw new IllegalArgumentException("Unknown URI: " + uri);
        // Segment 0 is the stickers_asset prefix, so segment 1 is the pack identifier.
        StickerPack pack = findPack(uri.getPathSegments().get(1));
        String fileName = uri.getLastPathSegment();
        if (TRAY_ICON.equals(fileName)) {
            return ParcelFileDescriptor.open(writeTrayIcon(pack), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        // Only a name found in the pack's folder is opened; any other name ends in
        // FileNotFoundException.
        for (Sticker sticker : StickerPackLoader.loadStickers(getContext(), pack.identifier)) {
            if (sticker.file.getName().equals(fileName)) {
                return ParcelFileDescriptor.open(sticker.file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException("No sticker " + fileName + " in pack " + pack.identifier);
    }

    private File writeTrayIcon(StickerPack pack) throws FileNotFoundException {
        // One cache file per pack, overwritten on each request, so a changed tray image shows on
        // the next read.
        File file = new File(getContext().getCacheDir(), pack.identifier + ".png");
        try (InputStream in = getContext().getContentResolver().openInputStream(pack.trayImageUri)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            if (image == null) throw new FileNotFoundException("The tray image can't be read: " + pack.trayImageUri);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // createScaledBitmap stretches the image to 96 x 96 whatever its shape; a 200 x
                // 100 image becomes square.
                Bitmap.createScaledBitmap(image, TRAY_ICON_SIZE, TRAY_ICON_SIZE, true).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            // openFile may only throw FileNotFoundException, so read and write failures are
            // wrapped in one, keeping the message.
            throw new FileNotFoundException(e.getMessage());
        }
        return file;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Read-only: insert, delete and update all throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
