/*
 * Walks the whole editor through the real activities under Robolectric. An 8x8 red PNG is written
 * to the cache and its URI is returned as the picker's result. Adjust is opened twice to check
 * that Back keeps the bitmap and Next replaces it, then two saves are checked in ShareActivity and
 * the My Creation grid. Each next activity is built from the intent MainActivity started, and the
 * static SharedState carries the image between them, so it is cleared before every test.
 */
package com.tordatra.objectremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordatra.objectremover.Activity.AdjustActivity;
import com.tordatra.objectremover.Activity.MainActivity;
import com.tordatra.objectremover.Activity.MyCreation;
import com.tordatra.objectremover.Activity.ShareActivity;
import com.tordatra.objectremover.Subfile.SharedState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Pick, adjust, save and see it in My Creation, through the real activities. */
@RunWith(RobolectricTestRunner.class)
public class EditorFlowTest {

    @Before
    public void noImage() {
        // SharedState is static and outlives each test, so an image from one test would otherwise
        // carry over into the next.
        SharedState.currentBitmap = null;
    }

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private static <T extends Activity> T open(Intent started, Class<T> type) {
        // Fails unless MainActivity really started the expected class.
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pickAdjustSaveAndSeeItInMyCreation() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        main.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Delivers the picked file's URI as if the picker had returned it, which runs
        // MainActivity.onActivityResult.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Checks the centre pixel of the decoded 8x8 image.
        assertEquals(Color.RED, SharedState.currentBitmap.getPixel(4, 4));
        assertSame(SharedState.currentBitmap, shown(main));

        // Adjust, then Back: the bitmap is unchanged.
        Bitmap before = SharedState.currentBitmap;
        main.findViewById(R.id.adjust).performClick();
        AdjustActivity adjust = open(shadowOf(main).getNextStartedActivity(), AdjustActivity.class);
        adjust.findViewById(R.id.adjust_Back).performClick();
        assertTrue(adjust.isFinishing());
        assertSame(before, SharedState.currentBitmap);

        // Adjust, then Next: the editor shows the adjusted bitmap.
        main.findViewById(R.id.adjust).performClick();
        // Pausing the editor lets the later resume run onResume, which repaints from SharedState.
        controller.pause();
        adjust = open(shadowOf(main).getNextStartedActivity(), AdjustActivity.class);
        ((SeekBar) adjust.findViewById(R.id.brightbar)).setProgress(0);
        adjust.findViewById(R.id.adjust_Next).performClick();
        assertTrue(adjust.isFinishing());
        controller.resume();
        assertNotSame(before, SharedState.currentBitmap);
        assertSame(SharedState.currentBitmap, shown(main));

        main.findViewById(R.id.save).performClick();
        ShareActivity share = open(shadowOf(main).getNextStartedActivity(), ShareActivity.class);
        File first = new File(SharedState.savedImagePath);
        assertTrue(first.isFile());
        // The saved file lands directly in the creations folder.
        assertEquals(MyCreation.creationsFolder(), first.getParentFile());
        assertSame(SharedState.currentBitmap, SharedState.savedBitmap);
        assertEquals(first.getPath(), ((TextView) share.findViewById(R.id.ic_path)).getText().toString());

        // Saves are named by millisecond time, so the pause gives the second save a distinct name
        // and lets it sort first.
        Thread.sleep(5);
        main.findViewById(R.id.save).performClick();
        File second = new File(SharedState.savedImagePath);
        // MyCreation reads the folder in onCreate, so it is built only after both saves.
        GridView grid = Robolectric.buildActivity(MyCreation.class).setup().get().findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(second, grid.getAdapter().getItem(0));
        assertEquals(first, grid.getAdapter().getItem(1));
    }

    @Test
    public void adjustOrSaveBeforeAPickToastsAndOpensNothing() {
        // currentBitmap is null from the setup method, so both buttons must be refused.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.adjust).performClick();
        assertEquals("Pick an image first", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main.findViewById(R.id.save).performClick();
        assertEquals("Pick an image first", ShadowToast.getTextOfLatestToast());
        // Neither click may have started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
