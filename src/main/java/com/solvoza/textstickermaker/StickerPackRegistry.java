/*
 * Holds one static list of packs shared by every screen and the content provider, filled from
 * StickerPackPersister on the first initialize. Callers must call initialize before reading.
 * getStickerPacks returns the list itself, so additions made through addStickerPack or the
 * returned reference are seen everywhere.
 */
package com.solvoza.textstickermaker;

import android.content.Context;

import com.solvoza.textstickermaker.WhatsAppBasedCode.StickerPack;

import java.util.ArrayList;

/**
 * The app's sticker packs, one live list for every screen and the content provider.
 */
public class StickerPackRegistry {
    private static final ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    /**
     * The application context the list was last loaded for; it is compared by identity, so a new
     * process or application instance loads again.
     */
    private static Context loadedFor;

    /**
     * Restores the saved packs once for each application instance (process); later calls keep the
     * list as it is.
     */
    public static synchronized void initialize(Context context) {
        Context application = context.getApplicationContext();
        if (application == loadedFor) return;
        loadedFor = application;
        stickerPacks.clear();
        stickerPacks.addAll(StickerPackPersister.loadStickerPacks(application));
    }

    public static void addStickerPack(StickerPack pack) {
        stickerPacks.add(pack);
    }

    public static ArrayList<StickerPack> getStickerPacks() {
        return stickerPacks;
    }

    /**
     * The pack with that identifier, or null.
     */
    public static StickerPack getStickerPack(String identifier) {
        for (StickerPack pack : stickerPacks) {
            if (pack.identifier.equals(identifier)) return pack;
        }
        return null;
    }
}
