/*
 * Holds a pack's fixed metadata and a replaceable list of its stickers. The metadata fields are
 * final and set once. The sticker list starts empty and changes only through setStickers, so
 * getStickers is only as current as the last setStickers call.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as WhatsApp sees it. Its stickers live in the folder named by its identifier.
 */
public class StickerPack {
    public final String identifier;
    public final String name;
    public final String publisher;
    public final Uri trayImageUri;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    public final String licenseAgreementWebsite;
    /**
     * Starts empty, not null, so callers can iterate getStickers before any load.
     */
    private List<Sticker> stickers = new ArrayList<>();

    public StickerPack(String identifier, String name, String publisher, Uri trayImageUri, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, Context context) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageUri = trayImageUri;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }
}
