/*
 * Supplies the one disk read that the details screen, the content provider and addSticker all use
 * to refresh a pack's stickers, so each of them sees the folder's current contents.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a pack's stickers from its folder.
 */
public class StickerPackLoader {
    /**
     * The sticker files of the pack, sorted by name; an empty list when there is no folder or no
     * file.
     */
    public static List<Sticker> loadStickers(Context context, String identifier) {
        List<Sticker> stickers = new ArrayList<>();
        File[] files = new File(context.getFilesDir(), identifier).listFiles();
        if (files != null) {
            // File sorts by path, so zero-padded names such as 00002.webp come before 00010.webp.
            Arrays.sort(files);
            for (File file : files) {
                stickers.add(new Sticker(file));
            }
        }
        return stickers;
    }
}
