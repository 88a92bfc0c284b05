/*
 * Lets the user compose a text sticker and save it as a PNG. Each control (text, color, font,
 * stroke, shadow, size) changes a field on the activity and then calls updatePreview.
 * updatePreview starts a RenderPreviewTask, which draws the text with renderText on a worker
 * thread and loads the bitmap into the preview through Glide. The Done button starts a
 * SaveImageTask, which renders again with background 0, writes the file with saveBitmap, sets
 * RESULT_OK on success and finishes the activity. The render fields are written on the UI thread
 * and read by whichever task runs next. Storage permission is requested at the end of onCreate.
 */
package com.solvoza.textstickermaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solvoza.textstickermaker.marketing.Utilities;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The activity is the listener for its own rows, switches, seek bar and color dialog, so all of
 * their events route through onClick, the seek bar callbacks and onColorSelected.
 */
public class TextEditorActivity extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

    /**
     * ARGB color for the text paint; it starts as colorAccent in onCreate and changes only through
     * the color picker with dialog id 1004.
     */
    public int textColor;
    /**
     * Holds the size picked while dragging; it is copied into textSize only when the touch ends,
     * so a drag triggers one render rather than one per step.
     */
    private int textSizeProgress;
    /**
     * The defaults here (shadow on, stroke off) match the switch states set in onCreate.
     */
    public boolean shadowEnabled = true;
    public boolean strokeEnabled = false;
    /**
     * Text drawn into the sticker; it is replaced only by the input dialog's OK button.
     */
    public String yourText = "your text";
    /**
     * Size in pixels passed to TextPaint.setTextSize; the seek bar spans 0 to 250 and starts at
     * this value.
     */
    public int textSize = 60;
    /**
     * Set as soon as the output stream opens and before compression, so it holds the path even
     * when the encode then fails.
     */
    private String savedPath = "";

    private LinearLayout fontRow, yourTextRow;
    private RelativeLayout shadowRow, strokeRow, colorRow;
    private ImageView colorPreview;
    private Button doneButton;
    private TextView yourTextView;
    private SwitchCompat strokeSwitch;
    private SwitchCompat shadowSwitch;

    private SeekBar textSizeBar;
    private ImageView previewImage;

    /**
     * selectedTypeface starts as the font at index 1 of arrayFonts; defaultTypeface is the stock
     * TextView face, used for row 0 of the font picker.
     */
    private Typeface selectedTypeface, defaultTypeface;
    /**
     * Asset file names under fonts/, indexed the same way as the picker rows; they are loaded in
     * onCreate, so showFontPicker relies on onCreate having run.
     */
    private static String fontNames[] = null;

    /**
     * Explicit intent for this screen; a caller started for a result gets RESULT_OK with action
     * "saved" after a successful save.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TextEditorActivity.class);
    }

    /**
     * Runs on the SaveImageTask worker thread. Exceptions are printed, and the result tells the
     * caller whether the file was written.
     */
    private boolean saveBitmap(Bitmap bitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/textstickermaker");
        myDir.mkdirs();
        // The file name is fixed, so each save replaces the previous sticker; any old file is
        // deleted before the stream opens.
        File file = new File(StorageUtils.getStorageDirectory(TextEditorActivity.this) + "filertst" + ".png");
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            savedPath = file.getAbsolutePath();
            // PNG is lossless and ignores the quality value 100; compress returns false when the
            // bitmap cannot be encoded, which reports failure without an exception.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) return false;
            out.flush();
            // Reached only after a successful encode.
            Utilities.RandomAskingForRating(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Draws theText into a new bitmap theFinalSize wide and 512 high, using textColor, textSize,
     * selectedTypeface and the stroke and shadow flags. Lines wrap at 512 pixels and are centred
     * in that width; anything below a height of 512 is cut off. For example, renderText(yourText,
     * 512, 0) yields the 512 x 512 image that SaveImageTask writes.
     */
    public Bitmap renderText(String theText, int theFinalSize, int colorBackground) {

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        // STROKE draws only glyph outlines, 2 pixels wide per setStrokeWidth below; FILL paints
        // solid glyphs.
        if (strokeEnabled)
            textPaint.setStyle(Paint.Style.STROKE);
        else
            textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(selectedTypeface);

        textPaint.setStrokeWidth(2);
        // Shadow with blur radius 5, no horizontal offset and 1 pixel downward, in dark gray.
        if (shadowEnabled)
            textPaint.setShadowLayer(5, .0f, 1, Color.DKGRAY);

        // Wrap width is a fixed 512 pixels whatever theFinalSize is, with normal line spacing (1.0
        // multiplier, 0 extra) and no font padding.
        StaticLayout sl = new StaticLayout(theText, textPaint, 512, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // ARGB_4444 keeps an alpha channel, so a transparent background survives, at 4 bits per
        // channel.
        Bitmap b = Bitmap.createBitmap(theFinalSize, 512, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        Paint backPnt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        backPnt.setStyle(Paint.Style.FILL);
        backPnt.setColor(colorBackground);
        // drawPaint fills the whole canvas, so colorBackground sets every pixel before the text is
        // drawn on top.
        c.drawPaint(backPnt);

        // The layout draws from the canvas's top-left corner; the save, zero translate and restore
        // leave the canvas as it was.
        c.save();
        c.translate(0, 0);
        sl.draw(c);
        c.restore();
        return b;
    }

    public void updatePreview() {
        // Each call starts a new RenderPreviewTask, which reads the current fields when it runs on
        // its worker thread.
        new RenderPreviewTask(TextEditorActivity.this, previewImage).execute();
    }

    public void showFontPicker() {
        FontListAdapter adapter = new FontListAdapter(getApplicationContext(), yourText);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 'which' is the index position of the selected item
                if (which == 0)
                    selectedTypeface = defaultTypeface;
                else {
                    String fontPath = "fonts/" + fontNames[which];
                    selectedTypeface = Typeface.createFromAsset(getAssets(), fontPath);
                }
                updatePreview();
            }
        });
        builder.show();
    }

    public void showTextInputDialog() {
        // Edits yourText in a multiline field limited to five visible lines.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(" ");
        View inputLayout = LayoutInflater.from(this).inflate(R.layout.title_input_layout, null, false);
        final EditText text = inputLayout.findViewById(R.id.txtTitle);
        text.setSingleLine(false);
        text.setMaxLines(5);
        text.setText(yourText);
        // Asks for the soft keyboard to be shown whenever the field gains focus, so it opens with
        // the dialog.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.setView(inputLayout);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only OK commits: the label and the preview are updated from the field, and an
                // empty entry is accepted and renders a blank sticker.
                yourText = text.getText().toString();
                yourTextView.setText(yourText);
                updatePreview();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Not cancelable, so only the OK and Cancel buttons can close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Only dialog id 1004, the one onClick opens for the text color, is handled; other ids are
        // ignored.
        switch (dialogId) {
            case 1004:
                textColor = color;
                Utilities.setCircleToImageView(colorPreview, textColor);
                updatePreview();
                break;
        }
    }

    public void requestStoragePermission() {
        // Below API 23 the permission is granted at install, so the method returns at once; it
        // also returns when the permission is already held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        int storage = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storage == PackageManager.PERMISSION_GRANTED) return;

        if (storage != PackageManager.PERMISSION_GRANTED) {
            // When no rationale is suggested (a first request, or after the user chose not to be
            // asked again), an explanation dialog is shown first; its OK opens the system prompt
            // and its Cancel closes the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showOkCancelDialog(getString(R.string.txt_storage_permisson), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            TextEditorActivity.this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextEditorActivity.this.finish();
                    }
                });
                return;
            }
            // When a rationale is suggested, after an earlier denial, the system prompt is shown
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                TextEditorActivity.this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
        }
    }

    /**
     * Both buttons dismiss the dialog after their listener runs.
     */
    private void showOkCancelDialog(String message, DialogInterface.OnClickListener okClickListener,
                                    DialogInterface.OnClickListener cancelClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.txt_Ok), okClickListener)
                .setNegativeButton(getString(R.string.txt_Cancel), cancelClickListener)
                .create().show();
    }

    @Override
    public void onClick(View v) {
        // The preview image and the text row both open the text input dialog.
        switch (v.getId()) {
            case R.id.imgPreview:
            case R.id.viewYourText:
                showTextInputDialog();
                break;
            case R.id.viewTextColor:
                // Dialog id 1004 routes the picked color back to onColorSelected; the alpha slider
                // allows translucent text.
                ColorPickerDialog.newBuilder()
                        .setDialogId(1004)
                        .setAllowPresets(true)
                        .setShowAlphaSlider(true)
                        .setColor(textColor)
                        .show(TextEditorActivity.this);
                break;
            case R.id.viewTextFont:
                showFontPicker();
                break;
            // The stroke and shadow rows fall through into their switch cases. A tap on the row
            // flips the switch and then the shared code copies its state and re-renders; a tap on
            // the switch itself has already toggled it, so only the copy and render run.
            case R.id.viewTextStroke:
                strokeSwitch.setChecked(!strokeSwitch.isChecked());
            case R.id.chkTextStroke:
                strokeEnabled = strokeSwitch.isChecked();
                updatePreview();
                break;
            case R.id.viewTextShadow:
                shadowSwitch.setChecked(!shadowSwitch.isChecked());
            case R.id.chkTextShadow:
                shadowEnabled = shadowSwitch.isChecked();
                updatePreview();
                break;
            // Renders a fresh 512 x 512 image and writes it. The screen then finishes whatever the
            // outcome, with RESULT_OK only when the file was written.
            case R.id.btnDone:
                // Renders a fresh 512 x 512 image and writes it. The screen then finishes whatever
                // the outcome, with RESULT_OK only when the file was written.
                new SaveImageTask(TextEditorActivity.this, previewImage).execute();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so the layout inflates with it.
        if (myApplication.preferences.getBoolean("isDarkTheme", false))
            setTheme(R.style.ThemeBaseDark);
        super.onCreate(savedInstanceState);
        // Status and navigation bar colors can only be set from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.text_editor_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("create text");
        setSupportActionBar(toolbar);
        // The Up arrow is handled in onOptionsItemSelected, which treats every item as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        strokeSwitch = findViewById(R.id.chkTextStroke);
        strokeSwitch.setOnClickListener(this);
        // setChecked does not fire the click listener, so setting the starting states here
        // triggers no render.
        strokeSwitch.setChecked(false);
        strokeRow = findViewById(R.id.viewTextStroke);
        strokeRow.setOnClickListener(this);

        shadowSwitch = findViewById(R.id.chkTextShadow);
        shadowSwitch.setOnClickListener(this);
        shadowSwitch.setChecked(true);
        shadowRow = findViewById(R.id.viewTextShadow);
        shadowRow.setOnClickListener(this);
        textColor = getResources().getColor(R.color.colorAccent);

        previewImage = findViewById(R.id.imgPreview);
        previewImage.setOnClickListener(this);
        yourTextView = findViewById(R.id.txtYourText);

        // fontNames needs at least two entries because index 1 is the starting font; the picker
        // rows use the same indices.
        fontNames = getResources().getStringArray(R.array.arrayFonts);
        String fontPath = "fonts/" + fontNames[1];
        selectedTypeface = Typeface.createFromAsset(getAssets(), fontPath);
        // A throwaway TextView supplies the platform default typeface for picker row 0.
        TextView tvForDefaultType = new TextView(this);
        defaultTypeface = tvForDefaultType.getTypeface();
        colorRow = findViewById(R.id.viewTextColor);
        colorRow.setOnClickListener(this);
        fontRow = findViewById(R.id.viewTextFont);
        fontRow.setOnClickListener(this);
        yourTextRow = findViewById(R.id.viewYourText);
        yourTextRow.setOnClickListener(this);
        doneButton = findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);

        textSizeBar = findViewById(R.id.seekbarTextSize);
        // Range 0 to 250 pixels; the thumb starts at textSize, 60.
        textSizeBar.setMax(250);
        textSizeBar.setProgress(textSize);
        textSizeBar.setOnSeekBarChangeListener(this);

        colorPreview = findViewById(R.id.imgBarColorTextPreview);
        Utilities.setCircleToImageView(colorPreview, textColor);
        // Shows the first preview, then runs the permission check, which may put a dialog over the
        // screen.
        updatePreview();
        requestStoragePermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar, menu);
        // Returning the superclass result lets the inflated menu be shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including Home/Up, goes back.
        onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders with background 0 and writes the file on a worker thread, behind a modal spinner.
     * doInBackground returns true only when the file was written; onPostExecute then sets
     * RESULT_OK, and it finishes either way.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        private ImageView target;
        private Context context;
        /**
         * Modal spinner shown for the whole render and write.
         */
        private ProgressDialog progressDialog;
        private Bitmap renderedBitmap;

        public SaveImageTask(Context context, ImageView target) {
            this.target = target;
            this.context = context;
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Width 512 and background 0 give the saved image; the text settings are read as
                // they stand when the task runs.
                renderedBitmap = renderText(yourText, 512, 0);
                if (saveBitmap(renderedBitmap)) return true;
            } catch (Exception e) {
                return false;
            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Saving....");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            Intent data = new Intent();
            // The action marks the result as a save; on failure setResult is skipped, so the
            // caller receives the default canceled result.
            data.setAction("saved");
            if (result) setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Renders the current settings with a transparent background on a worker thread, then shows
     * the bitmap in previewImage through Glide.
     */
    public class RenderPreviewTask extends AsyncTask<Void, Void, Boolean> {

        private ImageView target;
        private Context context;
        private ProgressDialog progressDialog;
        private Bitmap renderedBitmap;

        public RenderPreviewTask(Context context, ImageView target) {
            this.target = target;
            this.context = context;
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                renderedBitmap = renderText(yourText, 512, Color.TRANSPARENT);
            } catch (Exception e) {
                return false;
            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Saving....");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both Glide caches are off because each render is a new bitmap, and a cached entry
            // could show an earlier render.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestOptions = requestOptions.skipMemoryCache(true);
            Glide.with(TextEditorActivity.this)
                    .load(renderedBitmap)
                    .apply(requestOptions)
                    .into(previewImage);
            // The spinner is dismissed once the load into the preview has been requested.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1234, the one sent by requestStoragePermission, is handled here; other
        // codes go to the superclass.
        switch (requestCode) {
            case 1234:
                // An empty result array, which occurs when the request is interrupted, counts as a
                // denial: the explanation dialog appears, with OK doing nothing and Cancel closing
                // the screen.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showOkCancelDialog(getString(R.string.txt_storage_permisson),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TextEditorActivity.this.finish();
                                }
                            });
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes that are not from the user, such as setProgress in onCreate.
        if (!fromUser) return;

        textSizeProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        // A touch that ends without moving the thumb commits the current value.
        textSizeProgress = seekbar.getProgress();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {

        // textSize changes only on touch release, and then a single render runs.
        if (seekbar.getId() == R.id.seekbarTextSize) {
            textSize = textSizeProgress;
            updatePreview();
        }
    }


}
