package com.solvoza.textstickermaker.marketing;

/**
 * The marketing helper the application constructs at start. Nothing calls a member of it; the
 * helpers in use are the static ones in Utilities.
 */
public class MarketingHelper {
}
