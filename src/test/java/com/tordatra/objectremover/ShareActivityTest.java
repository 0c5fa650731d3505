/*
 * Robolectric tests of ShareActivity, the screen that shows a finished image and offers to share
 * it. The setup method writes a 6 by 4 blue PNG into the cache folder and puts that bitmap, its
 * path and an enabled rate dialog into SharedState statics, which the activity reads when it is
 * created. visit builds and resumes the activity and runs only the main-looper work that is due.
 * visitPrompts then moves the clock on three seconds, so the tests can tell whether the delayed
 * rate prompt appeared. The prompt logic is checked through the persisted "dialog_count" and
 * "isRated" values.
 */
package com.tordatra.objectremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordatra.objectremover.Activity.MyCreation;
import com.tordatra.objectremover.Activity.ShareActivity;
import com.tordatra.objectremover.Subfile.SharedState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private File saved;

    @Before
    public void savedImage() throws Exception {
        // Kept in the app's cache folder; the share test compares each intent's stream with
        // Uri.fromFile of this same file.
        saved = new File(app.getCacheDir(), "saved.png");
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The statics must be set before any visit, because the activity reads them when it is
        // created; assertSame later checks that this exact bitmap object is the one shown.
        SharedState.savedBitmap = bitmap;
        SharedState.savedImagePath = saved.getPath();
        SharedState.rateDialogEnabled = true;
    }

    /**
     * setup() runs the activity through create, start and resume. idle() runs only tasks that are
     * already due, so the three-second rate prompt never fires inside visit.
     */
    private ShareActivity visit() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A visit, three seconds on it, and whether the rate dialog then shows. */
    private boolean visitPrompts() {
        // Clears the dialogs left by earlier visits, so rateDialog sees only what this visit
        // shows.
        ShadowDialog.reset();
        visit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return rateDialog() != null;
    }

    /** The rate dialog, if it shows. */
    private static Dialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rate dialog is recognised by its remindlater view, so the full-screen image dialog
        // never counts as a prompt.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.remindlater) != null ? dialog : null;
    }

    private int count() {
        return SharedState.getInt(app, "dialog_count");
    }

    @Test
    public void showsTheImageAndPathAndTheBannerOnlyOffline() {
        ShareActivity activity = visit();
        assertSame(SharedState.savedBitmap,
                ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.finalimg)).getDrawable()).getBitmap());
        assertEquals(saved.getPath(), ((TextView) activity.findViewById(R.id.ic_path)).getText().toString());
        // Robolectric starts with an active network, so this first visit counts as online.
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());

        // With no active network the activity counts as offline; the banner is checked on a new
        // visit, which is created under that state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.VISIBLE, visit().findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void tappingTheImageOpensItFullScreen() {
        visit().findViewById(R.id.finalimg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Drawable shown = ((ImageView) dialog.findViewById(R.id.iv_image)).getDrawable();
        // The full-screen drawable has the same 6 by 4 pixels as the saved bitmap.
        assertEquals(6, shown.getIntrinsicWidth());
        assertEquals(4, shown.getIntrinsicHeight());
    }

    @Test
    public void shareTargetsSendTheImageOrToastWhenTheAppIsAbsent() {
        ShareActivity activity = visit();
        // The three arrays run in step: index i ties a button to the package its intent must
        // target and to the app name used in its toast.
        int[] buttons = {R.id.iv_facebook, R.id.iv_instagram, R.id.iv_Hike, R.id.iv_twitter, R.id.iv_whatsapp};
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.bsb.hike", "com.twitter.android", "com.whatsapp"};
        String[] names = {"Facebook", "Instagram", "Hike", "Twitter", "WhatsApp"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // intent from its own click.
            Intent send = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
            // This text has a space after the colon, unlike the share text checked in
            // SplashActivityTest.
            assertEquals(SharedState.appName + " Created By : " + SharedState.appLink, send.getStringExtra(Intent.EXTRA_TEXT));
        }
        activity.findViewById(R.id.iv_Share_More).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.fromFile(saved), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, which leads the activity to its toast path.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(names[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
        }
        // None of the failed clicks left a started intent behind.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void myCreationsOpensMyCreationAndBackFinishes() {
        ShareActivity activity = visit();
        activity.findViewById(R.id.cration).performClick();
        assertEquals(MyCreation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new visit is needed because the first one is already finishing.
        activity = visit();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptCycle() {
        // A fresh install reads 1 and prompts after three seconds, not before.
        // Starting the screen moves the clock on by itself, so time is counted from before it.
        long start = SystemClock.uptimeMillis();
        ShareActivity activity = visit();
        // The wait is measured from start. If setup took 150 ms, this idles 2750 ms and lands 2900
        // ms after start, 100 ms before the prompt is due; the next 200 ms reach 3100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 2900 - SystemClock.uptimeMillis()));
        assertNull(rateDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog dialog = rateDialog();

        // The Rate button opens the app link, closes the dialog and marks the app as rated.
        dialog.findViewById(R.id.rate).performClick();
        assertEquals(Uri.parse(SharedState.appLink), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
        assertTrue(SharedState.getBoolean(app, "isRated"));
        // The visit that showed the prompt read 1 and stored 2.
        assertEquals(2, count());

        // While rated, each visit moves the count on through 1..5; the one that reads 1 prompts.
        for (int expected : new int[]{3, 4, 5, 1}) {
            // Visits that read 2, 3, 4 and 5 store 3, 4, 5 and then 1, the wrap after 5, and none
            // of them prompts.
            assertFalse(visitPrompts());
            assertEquals(expected, count());
        }
        // This visit reads the 1 and prompts, storing 2 again.
        assertTrue(visitPrompts());
        assertEquals(2, count());
    }

    @Test
    public void rotationBeforeThePromptShowsItOnTheNewScreenOnly() {
        ShadowDialog.reset();
        // recreate() destroys the first screen before its three seconds are up and builds a new
        // one.
        Robolectric.buildActivity(ShareActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // getShownDialogs counts every dialog shown since the reset, so exactly one means the
        // destroyed screen never showed its own prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(rateDialog());
    }

    @Test
    public void noThanksAndRemindLaterResetTheCount() {
        for (int button : new int[]{R.id.nothanks, R.id.remindlater}) {
            // Count 1 and rated together make the next visit prompt, and each pass starts from
            // this state.
            SharedState.putInt(app, "dialog_count", 1);
            SharedState.putBoolean(app, "isRated", true);
            assertTrue(visitPrompts());
            assertEquals(2, count());
            Dialog dialog = rateDialog();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            // Both buttons reset the count to 1 and clear isRated.
            assertEquals(1, count());
            assertFalse(SharedState.getBoolean(app, "isRated"));
            // After No thanks the next visit prompts again; after Remind later none does in this process.
            assertEquals(button == R.id.nothanks, visitPrompts());
        }
    }
}
