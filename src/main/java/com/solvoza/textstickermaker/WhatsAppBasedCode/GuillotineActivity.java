/*
 * Main screen that lists sticker packs from StickerPackRegistry in a vertical RecyclerView, with a
 * guillotine-style slide-down menu and a floating button for creating packs. Creating a pack goes
 * through a name and creator dialog, an icon prompt and a system document picker; onActivityResult
 * then builds the pack, registers it and opens its details screen. In onResume, LoadPacksTask
 * loads stickers into the same pack objects the adapter shows, and packs are saved through
 * StickerPackPersister on pause and destroy. Tapping a pack that has enough stickers sends an
 * enable-sticker-pack intent to the messaging app.
 */
package com.solvoza.textstickermaker.WhatsAppBasedCode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvoza.textstickermaker.R;
import com.solvoza.textstickermaker.SettingActivity;
import com.solvoza.textstickermaker.StickerPackPersister;
import com.solvoza.textstickermaker.StickerPackRegistry;
import com.solvoza.textstickermaker.aboutAppActivity;
import com.solvoza.textstickermaker.marketing.Utilities;
import com.solvoza.textstickermaker.myApplication;
import com.yalantis.guillotine.animation.GuillotineAnimation;
import com.yalantis.guillotine.interfaces.GuillotineListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The main screen listing sticker packs.
 */
public class GuillotineActivity extends BaseActivity implements View.OnClickListener {
    private FloatingActionButton fab;
    GuillotineAnimation guillotineMenu;
    View hamburgerContent;
    FrameLayout rootLayout;
    Toolbar toolbar;

    /**
     * Set in onCreate to the application context so other code can reach it statically; it is null
     * before the first onCreate.
     */
    public static Context appContext;
    /**
     * Kept up to date by the guillotine listener and read by onBackPressed. Because it is static,
     * every instance of this screen shares it.
     */
    public static boolean menuClosed = true;
    private StickerPackListAdapter packAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView packList;
    /**
     * The current background load; onPause cancels it and onResume replaces it.
     */
    LoadPacksTask loadTask;

    private boolean initialized = false;

    /**
     * The registry's list fetched in onCreate; the adapter and LoadPacksTask both work on this
     * same list.
     */
    ArrayList<StickerPack> packs;

    private StickerPackListAdapter.OnPackClickListener packListener = new StickerPackListAdapter.OnPackClickListener() {
        @Override
        public void onPackClick(StickerPack pack) {
            // With two stickers the else branch shows the dialog; with three or more the intent is
            // sent.
            if (pack.getStickers().size() >= 3) {
                final Intent intent = new Intent();
                // The intent carries the pack id, this app's content provider authority and the
                // pack name. It uses request code 200, which onActivityResult checks for a
                // returned validation error.
                intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                intent.putExtra("sticker_pack_id", pack.identifier);
                intent.putExtra("sticker_pack_authority", "com.solvoza.textstickermaker.stickercontentprovider");
                intent.putExtra("sticker_pack_name", pack.name);
                try {
                    GuillotineActivity.this.startActivityForResult(intent, 200);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(GuillotineActivity.this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                }
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(GuillotineActivity.this)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.setTitle("Invalid Action");
                alertDialog.setMessage("In order to be applied to WhatsApp, the sticker pack must have at least 3 stickers. Please add more stickers first.");
                alertDialog.show();
            }
        }
    };

    /**
     * Routes all five menu entries to this activity's onClick, which dispatches on the view id.
     */
    private void addMenuListeners(View menuLayout) {
        menuLayout.findViewById(R.id.menu_setting).setOnClickListener(this);
        menuLayout.findViewById(R.id.menu_about).setOnClickListener(this);
        menuLayout.findViewById(R.id.menu_help).setOnClickListener(this);
        menuLayout.findViewById(R.id.menu_exit).setOnClickListener(this);
        menuLayout.findViewById(R.id.menu_bhanufamily).setOnClickListener(this);
    }

    /**
     * Second step of pack creation. The dialog is not cancelable and has one button, so the user
     * can leave it only by opening the image picker with the entered texts.
     */
    private void showIconPickerDialog(EditText packNameInput, EditText creatorInput) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick your pack's icon image");
        builder.setMessage("Now you will pick the new sticker pack's icon image.")
                .setCancelable(false)
                .setPositiveButton("Let's go", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        openImagePicker(packNameInput.getText().toString(), creatorInput.getText().toString());
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * These carry the name and creator across the picker round trip, because the picker result
     * reaches onActivityResult without them.
     */
    public static String pendingPackName;
    public static String pendingCreator;

    private void openImagePicker(String packName, String creator) {
        // ACTION_OPEN_DOCUMENT is used so the returned URI can be given a persistable read grant;
        // the result comes back under request code 2319.
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");

        pendingPackName = packName;
        pendingCreator = creator;

        startActivityForResult(intent, 2319);
    }

    //called after choose image from gallery
    private void createPack(String packName, String creator, Uri imageUri) {
        // The random UUID becomes the pack identifier and is also sent to the details screen as
        // the sticker_pack extra.
        String packId = UUID.randomUUID().toString();

        StickerPackRegistry.addStickerPack(new StickerPack(packId, packName, creator, imageUri, "", "", "", "", this));

        Intent intent = new Intent(this, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", packId);
        intent.putExtra("isNewlyCreated", true);
        this.startActivity(intent);
    }

    /**
     * Sets how many preview images a pack row shows from the measured width of the first visible
     * row: that width divided by the preview image size, clamped to 1..5. For example, 1000 px
     * over 200 px cells gives 5; 1300 px gives 6, which is clamped to 5; and 150 px gives 0, which
     * is raised to 1.
     */
    private void updateColumnCount() {
        int cellWidthPx = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        StickerPackListItemViewHolder holder = (StickerPackListItemViewHolder) packList.findViewHolderForAdapterPosition(firstVisiblePosition);
        // Before the first layout, or when the list is empty, no holder is found and the column
        // count stays unchanged.
        if (holder != null) {
            int numColumns = Math.min(5, Math.max(holder.imageRowView.getMeasuredWidth() / cellWidthPx, 1));
            packAdapter.setNumColumns(numColumns);
        }
    }

    /**
     * First step of pack creation: a dialog with name and creator fields that moves on only when
     * both are filled.
     */
    private void showCreatePackDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Create New Sticker Pack");
        alert.setMessage("Please specify title and creator for the pack.");

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText packNameInput = new EditText(this);
        packNameInput.setLines(1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both inputs share this one LayoutParams, so they get the same 50 px side margins.
        lp.setMargins(50, 0, 50, 10);
        packNameInput.setLayoutParams(lp);
        packNameInput.setHint("Pack Name");
        packNameInput.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        linearLayout.addView(packNameInput);

        final EditText creatorInput = new EditText(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            creatorInput.setAutofillHints("name");
        }
        creatorInput.setLines(1);
        creatorInput.setLayoutParams(lp);
        creatorInput.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        creatorInput.setHint("Creator");
        linearLayout.addView(creatorInput);
        alert.setView(linearLayout);

        // No listener is set here because AlertDialog dismisses on its own button clicks. A View
        // listener is attached after show instead, so an invalid form keeps the dialog open.
        alert.setPositiveButton("OK", null);

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = alert.create();
        dialog.show();

        // getButton returns the button only after the dialog has been shown, which is why this
        // line follows show().
        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each field is checked on its own so every empty field shows its own error; the
                // dialog advances only when neither is empty.
                if (TextUtils.isEmpty(packNameInput.getText())) {
                    packNameInput.setError("Package name is required!");
                }
                if (TextUtils.isEmpty(creatorInput.getText())) {
                    creatorInput.setError("Creator is required!");
                }
                if (!TextUtils.isEmpty(packNameInput.getText()) && !TextUtils.isEmpty(creatorInput.getText())) {
                    dialog.dismiss();
                    showIconPickerDialog(packNameInput, creatorInput);
                }
            }
        });

        // Enter from a hardware keyboard and the soft keyboard's Done action both act like
        // pressing OK. Returning false leaves the default editor handling in place.
        creatorInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    button.performClick();
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Capture the soft keyboard's done action.
                    button.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Builds a new adapter over the given list and a vertical layout manager. It also registers a
     * global layout listener, so the column count is recomputed after every layout pass.
     * layoutManager must be assigned here before updateColumnCount runs, because that method reads
     * it.
     */
    public void displayPacks(List<StickerPack> stickerPackList) {
        packAdapter = new StickerPackListAdapter(stickerPackList, packListener);
        packList.setAdapter(packAdapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        packList.setLayoutManager(layoutManager);
        packList.getViewTreeObserver().addOnGlobalLayoutListener(() -> this.updateColumnCount());
    }

    /**
     * Writes isAlreadyShown as true once, and leaves an existing true value untouched; commit
     * writes synchronously.
     */
    private void setAlreadyShown() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (!settings.getBoolean("isAlreadyShown", false)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isAlreadyShown", true);
            editor.commit();
        }
    }

    /**
     * Reads isAlreadyShown and treats a missing value as true.
     */
    private boolean wasAlreadyShown() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return settings.getBoolean("isAlreadyShown", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 is the enable-pack request sent from packListener.
        if (requestCode == 200) {
            // A cancelled result may carry a validation error, which is only logged.
            if (resultCode == RESULT_CANCELED && data != null) {
                String validationError = data.getStringExtra("validation_error");
                if (validationError != null) {
                    Log.e("StickerPackList", "Validation failed:" + validationError);
                }
            }
        } else if (data != null && requestCode == 2319) { //Select gif/png/jpg
            Uri uri = data.getData();
            // The persistable grant keeps the image URI readable after this activity ends, because
            // the new pack keeps that URI. requireNonNull throws if the result carries no URI.
            getContentResolver().takePersistableUriPermission(Objects.requireNonNull(uri), Intent.FLAG_GRANT_READ_URI_PERMISSION);

            createPack(pendingPackName, pendingCreator, uri);
        } else if (requestCode == 1114) {
            // Any result for request code 1114 sets the isAlreadyShown preference.
            setAlreadyShown();
        }
    }


    @Override
    public void onBackPressed() {
        // While the menu is open, Back closes it instead of leaving the screen.
        if (!menuClosed) {
            guillotineMenu.close();
        } else
            super.onBackPressed();
    }

    //Menu
    @Override
    public void onClick(View v) {
        Intent intent;
        // Menu entries close the menu after starting their target. Exit finishes the activity, and
        // the floating button opens the create-pack dialog.
        switch (v.getId()) {
            case R.id.menu_exit: {
                finish();
                break;
            }
            case R.id.menu_about: {
                intent = new Intent(this, aboutAppActivity.class);
                startActivity(intent);
                guillotineMenu.close();
                break;
            }
            case R.id.menu_help: {
                Utilities.launchMarketForAD("com.solvoza.stickermakerfree", this);
                guillotineMenu.close();
                break;
            }
            case R.id.fab: {
                showCreatePackDialog();
                break;
            }
            case R.id.menu_bhanufamily: {
                Utilities.launchMarketForMoreApps(this);
                guillotineMenu.close();
                break;
            }
            case R.id.menu_setting: {
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                guillotineMenu.close();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dark theme is applied before super.onCreate so it takes effect before any view is
        // created. This reads myApplication.preferences, which myApplication.onCreate must already
        // have set.
        if (myApplication.preferences.getBoolean("isDarkTheme", false) == true)
            setTheme(R.style.ThemeBaseDark);
        super.onCreate(savedInstanceState);
        // Colouring the status and navigation bars needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity);
        initialized = false;

        toolbar = findViewById(R.id.toolbar);
        rootLayout = findViewById(R.id.root);
        hamburgerContent = findViewById(R.id.content_hamburger);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(null);
        }

        // The menu layout is inflated without a parent and added to the root layout. Its hamburger
        // view and the toolbar's hamburger content are then handed to the animation builder.
        final View guillotineMenuLayout = LayoutInflater.from(this).inflate(R.layout.guillotine, null);
        addMenuListeners(guillotineMenuLayout);
        rootLayout.addView(guillotineMenuLayout);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        guillotineMenu = new GuillotineAnimation.GuillotineBuilder(guillotineMenuLayout, guillotineMenuLayout.findViewById(R.id.guillotine_hamburger), hamburgerContent)
                .setStartDelay(250L)
                .setActionBarViewForAnimation(toolbar)
                .setGuillotineListener(new GuillotineListener() {
            @Override
            public void onGuillotineClosed() {
                menuClosed = true;
            }

            @Override
            public void onGuillotineOpened() {
                menuClosed = false;
            }
        }).build();
        // Closing right after building matches menuClosed's initial value of true.
        guillotineMenu.close();

        // The registry must be initialized before getStickerPacks is read below.
        StickerPackRegistry.initialize(this);

        appContext = getApplicationContext();

        packList = this.findViewById(R.id.sticker_pack_list);
        packs = StickerPackRegistry.getStickerPacks();
        // An empty list only triggers a hint snackbar; the list is still displayed.
        if (packs.size() == 0) {
            Snackbar.make(fab, "Please press + to create your sticker pack !!", Snackbar.LENGTH_LONG).show();
        }
        this.displayPacks(packs);

        // When the screen is started from a share, the attached image stream is passed to
        // StickerPackPersister.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri thisStream = extras.getParcelable(Intent.EXTRA_STREAM);

                if (thisStream != null) {
                    StickerPackPersister.handleSharedImage(thisStream, GuillotineActivity.this);
                }
            }
        }

        this.wasAlreadyShown();

        // Storage is asked for with request code 1, which onRequestPermissionsResult answers.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        Utilities.ProcessForRating(this);
        Utilities.ProcessForSharing(this);
        Utilities.ProcessGoogleCommunityInvite(this);
    }

    @Override
    protected void onDestroy() {
        // Packs are written on destroy as well as on pause, so the saved state follows the
        // registry at both points.
        StickerPackPersister.saveStickerPacks(StickerPackRegistry.getStickerPacks(), this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StickerPackPersister.saveStickerPacks(StickerPackRegistry.getStickerPacks(), this);

        // The background load is cancelled when the screen is left, and onResume starts a fresh
        // one; cancel(true) may interrupt the worker thread.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Storage permission request was denied
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            AlertDialog alertDialog = new AlertDialog.Builder(GuillotineActivity.this)
                    .setPositiveButton("Let's Go", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            alertDialog.setTitle("Notice!");
            alertDialog.setMessage("We've recognized you denied the storage access permission for this app.\n\nIn order for this app to work, storage access is required.");
            alertDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without an intent action, this screen starts itself again with a non-null
        // action and finishes.
        String action = getIntent().getAction();
        // The relaunch carries the action "Already created", so the new instance passes this check
        // and does not relaunch again.
        if (action == null) {
            Log.v("Example", "Force restart");
            Intent intent = new Intent(this, GuillotineActivity.class);
            intent.setAction("Already created");
            startActivity(intent);
            finish();
        }

        // A new task is created on every resume because an AsyncTask can be executed only once.
        loadTask = new LoadPacksTask(this);
        loadTask.execute(packs);
    }

    /**
     * Loads each pack's stickers off the main thread and then refreshes the adapter. It holds the
     * activity only weakly, so a pending task does not keep a finished activity in memory.
     */
    public static class LoadPacksTask extends AsyncTask<List<StickerPack>, Void, List<StickerPack>> {

        private final WeakReference<GuillotineActivity> activityRef;

        LoadPacksTask(GuillotineActivity listActivity) {
            activityRef = new WeakReference<>(listActivity);
        }

        @Override
        @SafeVarargs protected final List<StickerPack> doInBackground(List<StickerPack>... listOfLists) {
            // Only the first list argument is used.
            List<StickerPack> packs = listOfLists[0];
            GuillotineActivity activity = activityRef.get();
            // If the activity has already been collected, the packs are returned without loading
            // any stickers.
            if (activity == null) {
                return packs;
            }

            for (StickerPack pack : packs) {
                // This updates the shared pack objects directly, so the adapter shows the new
                // stickers once it is notified.
                pack.setStickers(StickerPackLoader.loadStickers(activity, pack.identifier));
            }
            return packs;
        }

        @Override
        protected void onPostExecute(List<StickerPack> packs) {
            onPacksLoaded(packs);
        }

        /**
         * Runs on the main thread. It notifies the activity's adapter, which holds the same pack
         * objects that were just loaded.
         */
        protected void onPacksLoaded(List<StickerPack> stickerPacks) {
            GuillotineActivity activity = activityRef.get();
            if (activity != null) {
                activity.packAdapter.notifyDataSetChanged();
            }
        }
    }
}
