/*
 * Checks the splash screen under Robolectric: its permission request and retries, and the online
 * path with permissions already held. It also covers the offline path, which copies settings
 * cached in the MyPREFERENCES preferences into AppSettings and then opens the start screen or a
 * notice dialog. Permission answers are fed back as activity results, because the request appears
 * as a started intent.
 */
package helpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import com.photomedia.bedroom.photoeditor.PhotoMedia_Bedroom_Start_Activity;
import com.photomedia.bedroom.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the splash through create, start and resume and draws its window.
     */
    PhotoMedia_Bedroom_AutoSplashActivity launch() {
        return Robolectric.buildActivity(PhotoMedia_Bedroom_AutoSplashActivity.class).setup().get();
    }

    /** Answers the splash's permission request as the system does once the user has chosen. */
    static void answer(PhotoMedia_Bedroom_AutoSplashActivity splash, int... grants) {
        // receiveResult hands the request back with names and grant codes, which Android routes to
        // onRequestPermissionsResult.
        Intent request = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, splash.permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
    }

    PhotoMedia_Bedroom_AutoSplashActivity launchGranted() {
        PhotoMedia_Bedroom_AutoSplashActivity splash = launch();
        // 0 is PERMISSION_GRANTED, given here for each of three permissions.
        answer(splash, 0, 0, 0);
        return splash;
    }

    SharedPreferences.Editor offlineWithCache() {
        // A null active network makes ConnectionChecker report offline. The returned editor writes
        // the preferences file the tests seed the splash's cache into, and callers must apply it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return app.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit();
    }

    @Test
    public void showsLogoAppNameAndLoader() {
        // Drawing runs the animations to their end: look just after onCreate.
        PhotoMedia_Bedroom_AutoSplashActivity splash =
                Robolectric.buildActivity(PhotoMedia_Bedroom_AutoSplashActivity.class).create().get();
        assertEquals(app.getString(R.string.app_name), splash.appNameView.getText().toString());
        // Logo and name carry animations, and the loader is visible while the splash waits.
        assertNotNull(splash.logoView.getAnimation());
        assertNotNull(splash.appNameView.getAnimation());
        assertEquals(View.VISIBLE, splash.loadingIndicator.getVisibility());
    }

    @Test
    public void refusedPermissionShowsToastAndAsksAgainAfterTwoSeconds() {
        PhotoMedia_Bedroom_AutoSplashActivity splash = launch();
        // With a rationale to show, a refusal counts as retryable rather than final.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(splash.permissions, first.requestedPermissions);
        // -1 is PERMISSION_DENIED, so one of the three is refused.
        answer(splash, 0, 0, -1);
        assertEquals("Please Give Permission To Use Application", ShadowToast.getTextOfLatestToast());
        // The first request is still current after 1999 ms and a new one appears after the next
        // millisecond, so the retry is posted exactly 2000 ms later.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertSame(first, shadowOf(splash).getLastRequestedPermission());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        // An interrupted request, with no results, is asked again; a refusal for good closes.
        answer(splash);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        // No rationale after a refusal is how Android marks a permission denied for good, so this
        // answer must close the splash.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answer(splash, 0, 0, -1);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineTakesCachedSettingsAndOpensStartScreen() {
        offlineWithCache().putString("sharingText", "Share me").putBoolean("adsStatus", false).apply();
        PhotoMedia_Bedroom_AutoSplashActivity splash = launchGranted();
        // The start screen is opened and the splash finishes, so back will not return to it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PhotoMedia_Bedroom_Start_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("Share me", AppSettings.sharingText);
        assertFalse(AppSettings.adsStatus);
    }

    @Test
    public void offlineWithAppStatusFalseShowsDialogThatOpensNewApp() {
        offlineWithCache().putBoolean("appStatus", false).putString("sharingText", "We moved")
                .putString("newAppLink", "https://apps.example/new").apply();
        PhotoMedia_Bedroom_AutoSplashActivity splash = launchGranted();
        // The cached sharingText becomes the message and newAppLink the Open button's target.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("We moved", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a posted message, so the looper must run
        // before the intent exists.
        shadowOf(getMainLooper()).idle();
        assertEquals("https://apps.example/new", shadowOf(splash).getNextStartedActivity().getDataString());
        // The splash stays open behind the dialog.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void onlineWithPermissionsGrantedShowsDialogAndStays() {
        // Holding all three permissions up front means no answer is needed, and Robolectric's
        // default network is connected.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PhotoMedia_Bedroom_AutoSplashActivity splash = launch();
        // Online, a dialog is showing and nothing has been started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void adIdsComeFromCacheOnlyWhenChangeAdsStatusIsTrue() {
        AppSettings.bannerAds = "kept";
        SharedPreferences.Editor cache = offlineWithCache().putString("bannerAds", "banner");
        cache.apply();
        launchGranted();
        // Without changeAdsStatus the cached banner id is ignored and the earlier value kept.
        assertEquals("kept", AppSettings.bannerAds);
        // bannerAds was already stored by the first apply; this one adds only the flag.
        cache.putBoolean("changeAdsStatus", true).apply();
        launchGranted();
        // With the flag true, the cached id replaces the earlier value.
        assertEquals("banner", AppSettings.bannerAds);
    }
}
