/*
 * Drives AdjustActivity under Robolectric with a 2x2 bitmap seeded into SharedState.currentBitmap
 * before launch. Tool buttons must toggle panels and highlight colours, and each slider must move
 * preview pixels by the expected amount. The temperature slider must tint with a view colour
 * filter, compare must show the original while pressed, and Next must leave a capture of the whole
 * layout in SharedState. Pixels are read from the preview's bitmap, or by drawing the view and
 * mapping a pixel centre through its image matrix, with a tolerance of ±3.
 */
package com.tordatra.objectremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordatra.objectremover.Activity.AdjustActivity;
import com.tordatra.objectremover.Subfile.SharedState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Adjust screen on a 2x2 bitmap of known colours, with native graphics. */
@RunWith(RobolectricTestRunner.class)
public class AdjustActivityTest {
    private AdjustActivity activity;

    @Before
    public void open() {
        // The four pixels, in reading order, are pure red, grey 100, brown 100/50/20 and grey 60.
        // slide() returns them as indices 0 to 3.
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        image.setPixel(0, 0, Color.RED);
        image.setPixel(1, 0, Color.rgb(100, 100, 100));
        image.setPixel(0, 1, Color.rgb(100, 50, 20));
        image.setPixel(1, 1, Color.rgb(60, 60, 60));
        SharedState.currentBitmap = image;
        // The bitmap is seeded before the activity is built, so the screen starts on these four
        // pixels.
        activity = Robolectric.buildActivity(AdjustActivity.class).setup().get();
        // Runs queued main-thread work so the preview is laid out and drawn before the tests read
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    /** Sets a slider and returns the preview's pixels as {r, g, b} each. */
    private int[][] slide(int id, int progress) {
        // setProgress calls the slider's listener synchronously, so the preview is already updated
        // when it is read back below.
        bar(id).setProgress(progress);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.adjust_iv_Original_Image)).getDrawable()).getBitmap();
        int[][] rgb = new int[4][];
        for (int i = 0; i < 4; i++) {
            // i % 2 is the column and i / 2 the row, so i = 2 reads (0, 1), the brown pixel.
            int c = shown.getPixel(i % 2, i / 2);
            rgb[i] = new int[]{Color.red(c), Color.green(c), Color.blue(c)};
        }
        return rgb;
    }

    /** The preview at every slider's neutral value, which the pipeline leaves slightly changed. */
    private int[][] neutral() {
        // Setting a progress equal to the current one fires no listener. Moving brightness to 64
        // and back to 65 forces a render at all defaults, which gives the baseline the other
        // checks compare against.
        slide(R.id.brightbar, 64);
        return slide(R.id.brightbar, 65);
    }

    /** The colour the view shows at the centre of the image's top-left pixel. */
    private static int topLeft(ImageView preview, Bitmap drawn) {
        float[] point = {0.5f, 0.5f};
        // mapPoints turns bitmap coordinates into view coordinates under the ImageView's scaling,
        // so (0.5, 0.5) lands inside the top-left pixel however large it is drawn.
        preview.getImageMatrix().mapPoints(point);
        return drawn.getPixel((int) point[0], (int) point[1]);
    }

    private static void near(double expected, int actual) {
        // Allows ±3 per channel for rounding in the colour pipeline.
        assertEquals(expected, actual, 3.0);
    }

    private static Bitmap draw(View view) {
        // Renders the view at its laid-out size. A view with zero width or height would make
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    @Test
    public void eachToolShowsOnlyItsPanelAndHighlightsOnlyItself() {
        int[] buttons = {R.id.lll_Hue, R.id.lll_Sat, R.id.lll_Br, R.id.lll_Cont, R.id.lll_Temp, R.id.lll_Glow,
                R.id.lll_Lightness, R.id.lll_Vibrance, R.id.lll_RGB};
        int[] icons = {R.id.ll_Hue, R.id.ll_Sat, R.id.ll_Br, R.id.ll_Cont, R.id.ll_Temp, R.id.ll_Glow,
                R.id.ll_Lightness, R.id.ll_Vibrance, R.id.ll_RGB};
        int[] labels = {R.id.tv_Hue, R.id.tv_Sat, R.id.tv_Br, R.id.tv_Cont, R.id.tv_Temp, R.id.tv_Glow,
                R.id.tv_Lightness, R.id.tv_Vibrance, R.id.tv_RGB};
        int[] panels = {R.id.ll_Hue_Panel, R.id.ll_Saturation_Panel, R.id.ll_Bright_Panel, R.id.ll_Contrast_Panel,
                R.id.ll_Temp_Panel, R.id.ll_Glow_Panel, R.id.ll_Lightness_Panel, R.id.ll_Vibrance_Panel, R.id.ll_RGB_Panel};
        int main = activity.getResources().getColor(R.color.custom_main);
        int white = activity.getResources().getColor(R.color.white);
        // Each tap must leave exactly one panel visible, with only its own icon and label in the
        // main colour and all the others white.
        for (int tapped = 0; tapped < buttons.length; tapped++) {
            activity.findViewById(buttons[tapped]).performClick();
            for (int i = 0; i < buttons.length; i++) {
                int expected = i == tapped ? main : white;
                assertEquals(i == tapped ? View.VISIBLE : View.GONE, activity.findViewById(panels[i]).getVisibility());
                View icon = activity.findViewById(icons[i]);
                // The icon is drawn and sampled at its centre, so the check holds whether the
                // colour comes from a tint or a background.
                assertEquals(expected, draw(icon).getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
                assertEquals(expected, ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void slidersChangeThePreviewAsTheirCommentsSay() {
        int[][] base = neutral();
        // Hue 180 turns red towards cyan.
        int[][] p = slide(R.id.huebar, 225 + 180);
        // Pure red (255, 0, 0) must come out with red under 10 and both green and blue over 80,
        // because the hue bar's centre is 225 and 405 is +180.
        assertTrue(p[0][0] < 10 && p[0][1] > 80 && p[0][2] > 80);
        slide(R.id.huebar, 225);
        // Saturation 0 greys.
        p = slide(R.id.satbar, 0);
        assertTrue(Math.abs(p[0][0] - p[0][1]) < 25 && p[0][1] == p[0][2]);
        // 237 puts the saturation bar back at its default.
        slide(R.id.satbar, 237);
        // Brightness adds up to 65 before glow's 250/255.
        p = slide(R.id.brightbar, 130);
        // For grey 100 the expected red is the baseline plus 65 × 250/255, about 63.7.
        near(base[1][0] + 65 * 250 / 255.0, p[1][0]);
        slide(R.id.brightbar, 65);
        // Contrast scales by up to 2.
        p = slide(R.id.contbar, 100);
        // The grey-60 pixel's red should roughly double, to about 120.
        near(base[3][0] * 2, p[3][0]);
        slide(R.id.contbar, 0);
        // Glow scales by 300/255 instead of 250/255.
        p = slide(R.id.glowbar, 50);
        // The grey-100 red should rise by 300/250 = 1.2 over its baseline.
        near(base[1][0] * 300 / 250.0, p[1][0]);
        slide(R.id.glowbar, 0);
        // Lightness offsets every channel, up and down.
        near(base[1][0] + 100, slide(R.id.lightbar, 300)[1][0]);
        near(base[1][0] - 100, slide(R.id.lightbar, 100)[1][2]);
        slide(R.id.lightbar, 200);
        // Vibrance 2 doubles each channel less the luminance; 0 greys to the luminance.
        double luma = 0.2999 * base[2][0] + 0.587 * base[2][1] + 0.114 * base[2][2];
        p = slide(R.id.Vibrancebar, 2);
        near(2 * base[2][0] - luma, p[2][0]);
        near(2 * base[2][1] - luma, p[2][1]);
        for (int channel : slide(R.id.Vibrancebar, 0)[2]) {
            near(luma, channel);
        }
        slide(R.id.Vibrancebar, 1);
        // Each RGB bar scales only its own channel, below and above the midpoint.
        p = slide(R.id.greenbar, 510);
        near(base[2][1] * 2, p[2][1]);
        // Red and blue must match the baseline exactly, not merely come close.
        assertEquals(base[2][0], p[2][0]);
        assertEquals(base[2][2], p[2][2]);
        slide(R.id.greenbar, 255);
        // Red at 0 zeroes red on the grey-100 pixel while green and blue stay exact.
        p = slide(R.id.redbar, 0);
        assertEquals(0, p[1][0]);
        assertEquals(base[1][1], p[1][1]);
        assertEquals(base[1][2], p[1][2]);
    }

    @Test
    public void temperatureTintsThePreviewAndLeavesItsBitmap() {
        ImageView preview = activity.findViewById(R.id.adjust_iv_Original_Image);
        Object before = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // Progress 0 selects the bluest preset.
        bar(R.id.tempbar).setProgress(0);
        // The tint is applied as a filter on the view, while the drawable keeps the very same
        // bitmap object.
        assertNotNull(preview.getColorFilter());
        assertSame(before, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // The bluest preset, 161/183/255, cuts red the most.
        near(161, Color.red(topLeft(preview, draw(preview))));
    }

    @Test
    public void compareShowsTheOriginalWhileHeld() {
        View compare = activity.findViewById(R.id.adjust_iv_Compare);
        View original = activity.findViewById(R.id.adjust_iv_CompareImage);
        // Touches at (5, 5) inside the button. The original must be visible only between DOWN and
        // UP.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, original.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, original.getVisibility());
    }

    @Test
    public void nextCapturesTheAdjustedLayout() {
        View main = activity.findViewById(R.id.adjust_fl_Main);
        ImageView preview = activity.findViewById(R.id.adjust_iv_Original_Image);
        // Brightness 0 pulls the red pixel below 200, so the tint's effect on red can be measured.
        int adjustedRed = slide(R.id.brightbar, 0)[0][0];
        // Adds the bluest tint, which exists only as a view filter, so it reaches the capture only
        // if the rendered view is what gets captured.
        bar(R.id.tempbar).setProgress(0);
        activity.findViewById(R.id.adjust_Next).performClick();
        assertTrue(activity.isFinishing());
        Bitmap captured = SharedState.currentBitmap;
        // The capture matches the layout container's size rather than the 2x2 source, so Next
        // stores the drawn layout.
        assertEquals(main.getWidth(), captured.getWidth());
        assertEquals(main.getHeight(), captured.getHeight());
        // The red pixel as adjusted, under the bluest temperature tint (red times 161/255).
        assertTrue(adjustedRed < 200);
        // The capture is sampled where the preview shows its top-left pixel. For example, an
        // adjusted red of 180 should read about 180 × 161/255 ≈ 114.
        near(adjustedRed * 161 / 255.0, Color.red(topLeft(preview, captured)));
    }
}
