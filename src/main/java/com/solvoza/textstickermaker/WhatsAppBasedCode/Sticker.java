/*
 * Wraps the file of one sticker; the file's name is what the content provider lists and serves.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import java.io.File;

/**
 * One sticker image file of a pack, stored in the pack's folder.
 */
public class Sticker {
    public final File file;

    public Sticker(File file) {
        this.file = file;
    }
}
