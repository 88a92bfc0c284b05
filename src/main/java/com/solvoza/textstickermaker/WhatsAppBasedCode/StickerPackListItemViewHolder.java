/*
 * Looks up the three views of a pack row once per inflation, so StickerPackListAdapter can rebind
 * recycled rows without searching the layout again.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvoza.textstickermaker.R;

/**
 * One row of the pack list: name, publisher and a row of sticker previews.
 */
public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {
    final TextView titleView;
    final TextView publisherView;
    /**
     * The strip that the adapter empties and refills with preview images on each bind.
     */
    final LinearLayout imageRowView;

    StickerPackListItemViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    }
}
