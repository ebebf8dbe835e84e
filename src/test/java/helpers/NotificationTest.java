/*
 * Checks the push promotion screen under Robolectric against a local HTTP catalog. Each test
 * points AppSettings.catalogUrl at a fresh server, opens the screen with push extras, and drives
 * the main looper so network replies, image loads and posted delays reach it. Started activities
 * are read from the application's shadow, since the screen launches store pages and the splash.
 */
package helpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.photomedia.bedroom.photoeditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * These are the store URLs the tests expect for the id carried in launchUrl: the market scheme
     * first, and the web store page as the fallback.
     */
    static final String MARKET = "market://details?id=com.demo.app";
    static final String WEB_STORE = "https://play.google.com/store/apps/details?id=com.demo.app";

    Application app = RuntimeEnvironment.getApplication();
    CatalogServer catalog;

    @Before
    public void startCatalog() throws IOException {
        catalog = new CatalogServer();
        AppSettings.catalogUrl = catalog.url;
        // Statics can survive from an earlier test, so the shared list starts empty.
        AppSettings.appItems.clear();
    }

    @After
    public void stopCatalog() {
        catalog.stop();
    }

    /** Opens the screen as a push does, with its extras. */
    static PhotoMedia_Bedroom_NotificationActivity open(CatalogServer catalog) {
        // bigPicture points at the server's /img/ path, which CatalogServer answers with a file
        // from its folder.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PhotoMedia_Bedroom_NotificationActivity.class)
                .putExtra("launchUrl", "https://promo.example/go?id=com.demo.app")
                .putExtra("title", "New filters").putExtra("body", "Try them today")
                .putExtra("bigPicture", catalog.base + "/img/app1.png");
        return Robolectric.buildActivity(PhotoMedia_Bedroom_NotificationActivity.class, push).setup().get();
    }

    /** Runs the main looper, on whose clock Volley and Picasso deliver, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This allows at most 200 rounds of 50 ms looper time plus 20 ms of real sleep, so
        // background fetch threads get about four real seconds to finish.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTitleBodyAndBigPicture() throws InterruptedException {
        View root = open(catalog).getWindow().getDecorView();
        assertEquals("New filters", text(root, R.id.title));
        assertEquals("Try them today", text(root, R.id.body));
        waitFor(() -> ((ImageView) root.findViewById(R.id.imageView)).getDrawable() != null);
    }

    @Test
    public void installOpensStorePageAndWebPageWithoutStoreApp() {
        View install = open(catalog).findViewById(R.id.installBtn);
        install.performClick();
        // Robolectric records the market intent even though nothing handles it, because activity
        // checking is off by default.
        assertEquals(MARKET, shadowOf(app).getNextStartedActivity().getDataString());
        // From here an unresolvable intent throws, so the market attempt fails and the test
        // expects the web page instead. Registering a handler for the web URL lets that start
        // succeed.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE)), new ResolveInfo());
        install.performClick();
        assertEquals(WEB_STORE, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void storePageOpensByItselfAfterTwoSeconds() {
        open(catalog);
        // Drawing the screen has taken a few ms of the looper's clock already.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        // Just under two seconds in, nothing has started; the next 100 ms crosses the mark.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MARKET, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void gridShowsCatalogAppsAndATapOpensTheirStorePage() throws InterruptedException {
        GridView grid = open(catalog).findViewById(R.id.grid_view);
        // Three children match the three apps the catalog lists. Waiting for the third cell's
        // image means the catalog reply and that image load have both been delivered.
        waitFor(() -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(2).findViewById(R.id.iv)).getDrawable() != null);
        assertEquals("Red Frames", text(grid.getChildAt(0), R.id.txt_title));
        assertEquals("Green & Stickers", text(grid.getChildAt(2), R.id.txt_title));
        grid.getChildAt(1).performClick();
        // A tap on the second cell must open the market page for that app's package.
        assertEquals("market://details?id=com.example.bluecollage", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void backOpensSplashAndCloses() {
        PhotoMedia_Bedroom_NotificationActivity screen = open(catalog);
        screen.onBackPressed();
        assertEquals(PhotoMedia_Bedroom_AutoSplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void secondOpeningListsEachAppOnce() throws InterruptedException {
        open(catalog);
        waitFor(() -> AppSettings.appItems.size() == 3);
        // This leaves two entries, so a second fetch that appended would give 5, while one that
        // replaces the list gives 3.
        AppSettings.appItems.remove(0);
        open(catalog);
        // Waiting for any size other than 2 catches the reload whatever its result.
        waitFor(() -> AppSettings.appItems.size() != 2);
        assertEquals(3, AppSettings.appItems.size());
    }
}
