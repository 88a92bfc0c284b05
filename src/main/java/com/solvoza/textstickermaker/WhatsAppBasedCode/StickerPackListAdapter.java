/*
 * Binds a list of packs, held by reference, to rows that show name, publisher and a preview strip
 * of the first stickers; a tap on a row reports its pack to the listener. The number of previews
 * comes from numColumns, set through setNumColumns, and changing it rebinds every row.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvoza.textstickermaker.R;

import java.util.List;

/**
 * Lists the packs it is given; each row previews up to numColumns stickers.
 */
public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListItemViewHolder> {
    public interface OnPackClickListener {
        void onPackClick(StickerPack pack);
    }

    private final List<StickerPack> stickerPacks;
    private final OnPackClickListener listener;
    /**
     * One preview per row until setNumColumns is called.
     */
    private int numColumns = 1;

    public StickerPackListAdapter(List<StickerPack> stickerPacks, OnPackClickListener listener) {
        this.stickerPacks = stickerPacks;
        this.listener = listener;
    }

    @Override
    public StickerPackListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerPackListItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_pack_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerPackListItemViewHolder holder, int position) {
        final StickerPack pack = stickerPacks.get(position);
        holder.titleView.setText(pack.name);
        holder.publisherView.setText(pack.publisher);
        // Rows are recycled, so the previews of the pack last bound to this row are removed first.
        holder.imageRowView.removeAllViews();
        int size = holder.itemView.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        List<Sticker> stickers = pack.getStickers();
        // Shows min(numColumns, sticker count) previews: with 4 columns and 2 stickers, two
        // previews; with no stickers, an empty strip.
        for (int i = 0; i < Math.min(numColumns, stickers.size()); i++) {
            SimpleDraweeView preview = new SimpleDraweeView(holder.itemView.getContext());
            preview.setImageURI(Uri.fromFile(stickers.get(i).file));
            holder.imageRowView.addView(preview, size, size);
        }
        holder.itemView.setOnClickListener(v -> listener.onPackClick(pack));
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    public void setNumColumns(int numColumns) {
        // Skips the full rebind when the count is unchanged, since a rebind redraws every row.
        if (this.numColumns != numColumns) {
            this.numColumns = numColumns;
            notifyDataSetChanged();
        }
    }
}
