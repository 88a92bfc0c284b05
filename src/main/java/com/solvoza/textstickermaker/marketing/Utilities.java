/*
 * Groups the app's outward links and its periodic prompts. The launch methods build VIEW intents
 * in a new task, and the store variants try the market scheme first, falling back to the web page
 * when no app handles it. The three prompt methods share one counting routine keyed by name in
 * myApplication.preferences and show their dialog on every n-th call. RandomAskingForRating only
 * primes the rating counter and leaves the dialog to the next ProcessForRating call.
 */
package com.solvoza.textstickermaker.marketing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.solvoza.textstickermaker.R;
import com.solvoza.textstickermaker.myApplication;

import java.util.Random;

/**
 * Links to the web and the store, and the rating, sharing and community prompts. Each prompt
 * counts the main screen's starts in myApplication.preferences, shows every so many starts, and
 * stops for good after its "Never" button.
 */
public class Utilities {
    private static final String DEVELOPER = "Solvoza";
    /**
     * Shared by ProcessForRating, which counts with it, and RandomAskingForRating, which primes
     * it.
     */
    static final String RATING_COUNT = "ratingStartCount";
    /**
     * Intervals in counted calls; a prompt appears when its count is a multiple of its interval.
     */
    static final int RATING_EVERY = 3;
    static final int SHARING_EVERY = 5;
    static final int COMMUNITY_EVERY = 7;
    private static final Random random = new Random();

    public static void launchURL(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an activity, since starting an activity from another kind
        // of context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the market URI, or the store's web page when no app takes it.
     */
    private static void launchStore(String marketUri, String webUrl, Context context) {
        try {
            launchURL(marketUri, context);
        } catch (ActivityNotFoundException e) {
            launchURL(webUrl, context);
        }
    }

    public static void launchMarket(Context context) {
        launchMarketForAD(context.getPackageName(), context);
    }

    public static void launchMarketForAD(String packageName, Context context) {
        launchStore("market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName, context);
    }

    public static void launchMarketForMoreApps(Context context) {
        launchStore("market://search?q=pub:" + DEVELOPER,
                "https://play.google.com/store/apps/developer?id=" + DEVELOPER, context);
    }

    public static void setCircleToImageView(ImageView imageView, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        imageView.setImageDrawable(circle);
    }

    public static void ProcessForRating(final Activity activity) {
        prompt(activity, RATING_COUNT, RATING_EVERY, "Rate us",
                "Do you like the app? Please rate it on the store.", "Rate now",
                () -> launchMarket(activity));
    }

    public static void ProcessForSharing(final Activity activity) {
        prompt(activity, "sharingStartCount", SHARING_EVERY, "Share",
                "Do you like the app? Please share it with your friends.", "Share now", () -> {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    activity.startActivity(Intent.createChooser(intent, "Share via"));
                });
    }

    public static void ProcessGoogleCommunityInvite(final Activity activity) {
        prompt(activity, "communityStartCount", COMMUNITY_EVERY, "Join us",
                "Join our community for news and tips.", "Join",
                () -> launchURL(activity.getString(R.string.txt_url_gplus) + activity.getPackageName(), activity));
    }

    /**
     * Counts one more start; at every "every"-th start, unless stopped, shows the prompt.
     */
    private static void prompt(Activity activity, final String countKey, int every, String title, String message,
                               String positive, final Runnable action) {
        final SharedPreferences preferences = myApplication.preferences;
        // Each prompt has its own stop flag, its count key with Stopped appended, such as
        // ratingStartCountStopped.
        final String stopKey = countKey + "Stopped";
        if (preferences.getBoolean(stopKey, false)) return;
        int count = preferences.getInt(countKey, 0) + 1;
        // The count is saved before the interval check, so every call advances it even when no
        // dialog shows.
        preferences.edit().putInt(countKey, count).apply();
        // With every = 3 the dialog shows at counts 3, 6 and 9; Later only closes it, so it comes
        // back three calls later.
        if (count % every != 0) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> action.run())
                .setNeutralButton("Later", null)
                .setNegativeButton("Never", (dialog, which) -> preferences.edit().putBoolean(stopKey, true).apply())
                .show();
    }

    /**
     * Runs off the main thread after a save, so it touches no view: on a random draw, it makes the
     * rating prompt due at the next start.
     */
    public static void RandomAskingForRating(Context context) {
        // One draw in RATING_EVERY, so about one call in three primes the counter.
        if (random.nextInt(RATING_EVERY) == 0) {
            // A count of every - 1 means the next ProcessForRating call raises it to every and
            // shows the dialog unless Never was chosen: 2 becomes 3, and 3 % 3 is 0.
            myApplication.preferences.edit().putInt(RATING_COUNT, RATING_EVERY - 1).apply();
        }
    }
}
