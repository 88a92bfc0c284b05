/*
 * Shows one pack, found in the registry by the identifier in the intent, lists its sticker files
 * in a grid, and starts the text editor to make new ones. When the editor returns with the action
 * "saved", the image it wrote is decoded and added through StickerPackPersister.addSticker, and
 * the grid is rebuilt from the pack's refreshed list. If the identifier matches no pack, the
 * screen finishes at once.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solvoza.textstickermaker.R;
import com.solvoza.textstickermaker.StickerPackPersister;
import com.solvoza.textstickermaker.StickerPackRegistry;
import com.solvoza.textstickermaker.StorageUtils;
import com.solvoza.textstickermaker.TextEditorActivity;
import com.solvoza.textstickermaker.myApplication;

import java.io.IOException;

/**
 * Shows one pack (extra "sticker_pack": its identifier) and adds text stickers to it through the
 * text editor.
 */
public class StickerPackDetailsActivity extends BaseActivity {
    private static final int REQUEST_TEXT_STICKER = 1;

    private StickerPack pack;
    private GridLayout stickerGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to apply to this screen's views.
        if (myApplication.preferences.getBoolean("isDarkTheme", false))
            setTheme(R.style.ThemeBaseDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The up arrow shows only when the caller sets show_up_button; BaseActivity turns a tap on
        // it into back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));

        // The registry may still be empty when this screen is the first to run in the process, so
        // it is loaded before the lookup.
        StickerPackRegistry.initialize(this);
        pack = StickerPackRegistry.getStickerPack(getIntent().getStringExtra("sticker_pack"));
        if (pack == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(pack.name);
        ((TextView) findViewById(R.id.pack_name)).setText(pack.name);
        ((TextView) findViewById(R.id.author)).setText(pack.publisher);
        ((SimpleDraweeView) findViewById(R.id.tray_image)).setImageURI(pack.trayImageUri);
        stickerGrid = findViewById(R.id.sticker_grid);
        findViewById(R.id.add_sticker).setOnClickListener(v ->
                startActivityForResult(TextEditorActivity.createIntent(this), REQUEST_TEXT_STICKER));
        // Loads from disk on every create, so the grid matches the folder.
        pack.setStickers(StickerPackLoader.loadStickers(this, pack.identifier));
        showStickers();
    }

    private void showStickers() {
        // Clears first, so the call after each added sticker does not duplicate the previews.
        stickerGrid.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        for (Sticker sticker : pack.getStickers()) {
            SimpleDraweeView view = new SimpleDraweeView(this);
            view.setImageURI(Uri.fromFile(sticker.file));
            stickerGrid.addView(view, size, size);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful editor result marked saved counts; cancelling or a null intent leaves
        // the pack unchanged.
        if (requestCode == REQUEST_TEXT_STICKER && resultCode == RESULT_OK && data != null && "saved".equals(data.getAction())) {
            // The editor writes its sticker to this fixed path.
            String path = StorageUtils.getStorageDirectory(this) + "filertst.png";
            try {
                StickerPackPersister.addSticker(this, pack, BitmapFactory.decodeFile(path));
            } catch (IOException e) {
                Toast.makeText(this, "Could not add the sticker: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            showStickers();
        }
    }
}
