package store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Store pages and links, for the default store and for Amazon's. */
public final class StoreUtils {
    public static final String DEFAULT_STORE = "google";
    private static final String AMAZON_STORE = "amazon";

    /** This app's page in the store. */
    public static void rateApp(Context context, String store, String packageName) {
        openUrl(context, AMAZON_STORE.equals(store)
                ? "amzn://apps/android?p=" + packageName
                : "market://details?id=" + packageName);
    }

    /** The store's list of the maker's apps; the maker is the second part of the package name. */
    public static void moreApps(Context context, String store, String packageName) {
        // The second dot-separated part: com.example.app gives example. A package name without a
        // dot throws here.
        openUrl(context, AMAZON_STORE.equals(store)
                ? "amzn://apps/android?p=" + packageName + "&showAll=1"
                : "market://search?q=pub:" + packageName.split("\\.")[1]);
    }

    public static void openUrl(Context context, String url) {
        // With no app to open the link, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
