/*
 * Shows an about screen with a promotional image, social links, rate and more-apps buttons, a
 * developer link and the app version. Every tappable view registers this activity as its listener,
 * and onClick maps each view id to a Utilities call that opens a store page or a URL. The
 * toolbar's navigation button finishes the screen directly. The version text comes from the
 * package manager, with a question mark when the lookup fails.
 */
package com.solvoza.textstickermaker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvoza.textstickermaker.marketing.Utilities;

public class aboutAppActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView adImage;
    private ImageView facebookIcon;
    private ImageView tweeterIcon;
    private ImageView gplusIcon;
    private Button shareButton;
    private Button rateUsButton;
    private TextView developerLink;
    private CardView adCard;

    @Override
    public void onClick(View v) {
        // The ad image and its card both open the same store listing.
        switch (v.getId()) {
            case R.id.imgAd1:
            case R.id.viewAd1:
                Utilities.launchMarketForAD("com.example.offers",this);
                break;
            case R.id.imgFB:
                // Each social URL is the base string from resources with this app's package name
                // appended.
                Utilities.launchURL(getString(R.string.txt_url_facebook) + this.getPackageName(), this);
                break;
            case R.id.imgTweeter:
                Utilities.launchURL(getString(R.string.txt_url_tweeter) + this.getPackageName(), this);
                break;
            case R.id.imgGPlus:
                Utilities.launchURL(getString(R.string.txt_url_gplus) + this.getPackageName(), this);
                break;
            // Opens the developer's web page in the browser.
            case R.id.txtYogeshDama:
                Utilities.launchURL("http://www.developer.example" , this);
                break;
            case R.id.btnRateUs:
                // Rate Us opens the store page for rating; the Share button below opens the list
                // of more apps.
                Utilities.launchMarket(this);
                break;
            case R.id.btnShare:
                Utilities.launchMarketForMoreApps(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dark theme flag is read from myApplication.preferences and applied before
        // super.onCreate so the layout inflates with it.
        if (myApplication.preferences.getBoolean("isDarkTheme", false))
            setTheme(R.style.ThemeBaseDark);
        super.onCreate(savedInstanceState);
        // Status and navigation bar colors can only be set from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int barColor = getResources().getColor(R.color.colorPrimaryDark);
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(barColor);
            window.setNavigationBarColor(barColor);
        }
        setContentView(R.layout.aboutapp_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation button finishes the screen itself instead of going through an options
        // menu handler.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutAppActivity.this.finish();
            }
        });

        adImage = findViewById(R.id.imgAd1);
        adImage.setOnClickListener(this);
        // Glide fetches the promotional image from the network in the background and sets it into
        // the view when it arrives.
        Glide.with(this).load("https://i.imgur.com/qjXOTru.png").into(adImage);
        adCard = findViewById(R.id.viewAd1);
        adCard.setOnClickListener(this);

        rateUsButton = findViewById(R.id.btnRateUs);
        rateUsButton.setOnClickListener(this);

        shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);

        developerLink = findViewById(R.id.txtYogeshDama);
        developerLink.setOnClickListener(this);

        facebookIcon = findViewById(R.id.imgFB);
        facebookIcon.setOnClickListener(this);

        tweeterIcon = findViewById(R.id.imgTweeter);
        tweeterIcon.setOnClickListener(this);

        gplusIcon = findViewById(R.id.imgGPlus);
        gplusIcon.setOnClickListener(this);

        TextView txtVersion = findViewById(R.id.txtVersion);
        try {
            Context context = getApplicationContext();
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            // Flag 0 asks for no extra package details, since only versionName is read.
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            String version = info.versionName;
            txtVersion.setText("Version: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersion.setText("Version: ?");
        }
    }
}
