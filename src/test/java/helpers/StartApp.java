/*
 * Runs the app end to end under Robolectric and prints what a user would see. First comes the
 * launcher activity from the manifest, with all permissions granted. Then the push promotion
 * screen, fed by a local catalog server, shows its app list and the store page it opens by itself.
 */
package helpers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.photomedia.bedroom.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import catalog.CatalogServer;

/** Starts the app under Robolectric, its host here: the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CatalogServer catalog = new CatalogServer();
        AppSettings.catalogUrl = catalog.url;
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; the cast below holds only
        // while that entry is the splash.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PhotoMedia_Bedroom_AutoSplashActivity splash = (PhotoMedia_Bedroom_AutoSplashActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Grants all three permissions so the splash goes on past its request.
        SplashTest.answer(splash, 0, 0, 0);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash: " + splash.appNameView.getText() + ", loader shown: " + splash.loadingIndicator.isShown());
        // No started activity means the splash stopped at a dialog, which is printed instead.
        System.out.println("It opens: " + (next != null ? next.getComponent() : ShadowDialog.getLatestDialog()));

        PhotoMedia_Bedroom_NotificationActivity screen = NotificationTest.open(catalog);
        NotificationTest.waitFor(() -> !AppSettings.appItems.isEmpty());
        View root = screen.getWindow().getDecorView();
        System.out.println("Promotion: " + NotificationTest.text(root, R.id.title) + " / " + NotificationTest.text(root, R.id.body));
        for (AppItem item : AppSettings.appItems) {
            System.out.println("  app: " + item.getTitle() + " (" + item.getPackageName() + ")");
        }
        // The store page opens on its own after the screen's delay, which waitFor's looper time
        // covers.
        NotificationTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        System.out.println("Store page opened: " + shadowOf(app).getNextStartedActivity().getDataString());
        catalog.stop();
    }
}
