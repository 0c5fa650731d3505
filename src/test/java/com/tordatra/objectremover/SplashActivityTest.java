/*
 * Robolectric tests of Splash_Activity, the launcher screen: its Start and My Creation buttons,
 * the navigation drawer with its rate, share and more entries, back-button handling and the
 * storage permission request. Before each test ApiClient.baseUrl is pointed at a local port that
 * has nothing listening, so the activity's promo requests cannot reach any server. launch builds
 * the activity, runs due looper work and clears the intents started during creation. tapMenu
 * triggers a drawer menu entry, and frames drives the drawer animation.
 */
package com.tordatra.objectremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordatra.objectremover.Activity.MainActivity;
import com.tordatra.objectremover.Activity.MyCreation;
import com.tordatra.objectremover.Activity.Splash_Activity;
import com.tordatra.objectremover.Subfile.SharedState;
import com.tordatra.objectremover.util.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noPromoServer() throws Exception {
        // Port 0 asks for any free port; the socket closes when the try block ends, which leaves
        // nothing listening on that port.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiClient.baseUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
    }

    private Splash_Activity launch() {
        Splash_Activity activity = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        idle();
        // Drops any intent started during creation, so a later getNextStartedActivity returns only
        // what a test's tap started.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Runs a second of the main looper, drawing a frame every 50 ms as the display would. */
    private static void frames(Activity activity) {
        // Twenty steps of 50 ms make one second; drawing the decor view after each step gives the
        // drawer's slide its frames.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(screen));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapMenu(Activity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction with flags 0 runs the item's selection handler, as a tap would,
        // and idle() then runs the work that handler posted.
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void launcherShowsHomeScreen() throws Exception {
        // The class comes from the manifest's launcher intent, so the test proves that
        // Splash_Activity is the launch screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();

        assertTrue(activity instanceof Splash_Activity);
        ImageView start = activity.findViewById(R.id.start);
        ImageView myCreation = activity.findViewById(R.id.mycreation);
        // isShown is true only if the view and all its ancestors are visible.
        assertTrue(start.isShown() && start.hasOnClickListeners());
        assertTrue(myCreation.isShown() && myCreation.hasOnClickListeners());
    }

    @Test
    public void startAndMyCreationOpenTheirScreens() {
        Splash_Activity activity = launch();
        activity.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.mycreation).performClick();
        assertEquals(MyCreation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void navIconTogglesTheDrawer() {
        Splash_Activity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ImageView nav = activity.findViewById(R.id.nav);

        nav.performClick();
        frames(activity);
        // isDrawerOpen is true only once the drawer has settled fully open, which is why frames
        // runs first.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        nav.performClick();
        frames(activity);
        // isDrawerVisible is false only when no part of the drawer shows, a stricter check than
        // not open.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void rateOpensStorePageOrToasts() {
        Splash_Activity activity = launch();
        tapMenu(activity, R.id.rate);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.tordatra.objectremover"), store.getData());

        // With checkActivities(true), no activity handles the market link, so the rate entry falls
        // back to a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        tapMenu(activity, R.id.rate);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithPermissionSharesBannerElseRequestsIt() {
        Splash_Activity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        tapMenu(activity, R.id.share);
        assertNull(shadow.getNextStartedActivity());
        // Without the permission nothing is started; the entry asks for it with request code 3
        // instead.
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);

        // Granting READ_EXTERNAL_STORAGE alone is enough for the share entry to go ahead.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapMenu(activity, R.id.share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // This text has no space after the colon, unlike the ShareActivity share text.
        assertEquals(SharedState.appName + " Created By :" + SharedState.appLink, share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The shared image is a content Uri under the media provider, not a file Uri.
        assertTrue(image.toString().startsWith("content://media/"));
    }

    @Test
    public void moreOpensMoreAppsLinkOnlineElseToasts() {
        Splash_Activity activity = launch();
        tapMenu(activity, R.id.more);
        // Robolectric starts with an active network, so the first tap opens the link.
        assertEquals(Uri.parse(SharedState.moreAppsLink), shadowOf(activity).getNextStartedActivity().getData());

        goOffline();
        tapMenu(activity, R.id.more);
        // Offline, the more entry starts nothing and only shows a toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesDrawerThenNeedsTwoPressesWithinTwoSeconds() {
        Splash_Activity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        frames(activity);
        // With the drawer open, back only closes the drawer and leaves the activity running.
        activity.onBackPressed();
        frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // The first back press with the drawer closed only shows the snackbar.
        activity.onBackPressed();
        idle();
        assertEquals("click BACK again to exit", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(activity.isFinishing());

        // 2100 ms is past the two-second window, so the next press counts as a first press again;
        // the press right after it falls inside the new window and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onCreateAsksForBothStoragePermissionsWhenOneIsMissing() {
        ShadowActivity.PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        // With no storage permission granted at launch, one request with code 10 names two
        // permissions.
        assertEquals(10, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions already granted, launching asks for nothing.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }
}
