/*
 * Keeps settings as public static fields, so every screen and test in the process sees and can
 * overwrite the same values. Also offers two ways to show an AlertDialog over a given activity: a
 * bare message, or one with an Open button that views a link.
 */
package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The app's settings, shared by its screens, and the dialogs they show.
 */
public class AppSettings {

    public static String sharingText = "";
    public static boolean adsStatus = true;
    public static boolean appStatus = true;
    public static String newAppLink = "";
    public static String bannerAds = "";
    public static String fullAds = "";
    public static String nativeAds = "";
    public static String accountIdAds = "";
    /** The address that fetchAppList posts to. */
    public static String catalogUrl = "https://catalog.example/play/admin/json-special-app-list.php";
    /**
     * The promotion screen fills this list from the catalog; tests clear it because a static list
     * outlives any one activity.
     */
    public static ArrayList<AppItem> appItems = new ArrayList<>();

    public static void showDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).show();
    }

    public static void showDialog(final Activity activity, String message, final String link) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link is parsed as given; if no installed app handles it,
                        // startActivity throws ActivityNotFoundException.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                })
                .show();
    }
}
