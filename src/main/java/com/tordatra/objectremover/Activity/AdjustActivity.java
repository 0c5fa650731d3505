/*
 * Lets the user tune the image from SharedState.currentBitmap with a set of seek bars, and hands
 * the result back through the same field. Each bar except temperature reruns one chain. Hue and
 * saturation go from originalBitmap into hueSatBitmap, then brightness and contrast into
 * brightnessBitmap, a uniform gain into glowBitmap, and RGB scaling plus a lightness offset into
 * adjustedBitmap, which the preview shows. The four stages must run in that order, because each
 * one reads the bitmap field the stage before it wrote. Temperature is kept apart as a colour
 * filter on the preview view itself, and Next draws the whole main layout into a new bitmap that
 * it stores in SharedState.
 */
package com.tordatra.objectremover.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordatra.objectremover.R;
import com.tordatra.objectremover.Subfile.SharedState;
import com.tordatra.objectremover.Subfile.TempPreset;

/**
 * Serves as the click listener for every tool button and for Back and Next, and onClick switches
 * on the view id.
 */
public class AdjustActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Latest output of the filter chain; it stays null until the first bar change runs
     * applyAllFilters.
     */
    private Bitmap adjustedBitmap;
    private SeekBar blueBar;
    private SeekBar brightBar;
    /**
     * Rebuilt on every run of their stage. hueSatMatrix gathers saturation, hue rotation and
     * vibrance in that order through postConcat.
     */
    private ColorMatrix brightContrastMatrix, hueSatMatrix;
    private ColorMatrix tempMatrix;
    private SeekBar contrastBar;
    private FrameLayout listPanel;
    /**
     * Input of the chain. It is never reassigned after onCreate, so each rerun starts from the
     * unadjusted pixels instead of stacking one adjustment on another.
     */
    private Bitmap originalBitmap;
    private SeekBar glowBar;
    private SeekBar greenBar;
    private Bitmap glowBitmap;
    private Bitmap hueSatBitmap;
    private SeekBar hueBar;
    private Bitmap brightnessBitmap;
    private SeekBar lightBar;
    /**
     * Raw progress of the three RGB bars, refreshed by applyRgbTint; a value of 255 leaves its
     * channel unchanged.
     */
    private int redValue, greenValue, blueValue;
    private LinearLayout brightPanel, contrastPanel, glowPanel, huePanel, lightnessPanel, rgbPanel, saturationPanel, tempPanel, vibrancePanel;
    private LinearLayout brightButton, contrastButton, glowButton, hueButton, lightnessButton, rgbButton, saturationButton, tempButton, vibranceButton;
    private SeekBar redBar, saturationBar;
    private TextView brightLabel, contrastLabel, tempLabel, glowLabel, lightnessLabel, vibranceLabel, hueLabel, rgbLabel, saturationLabel;
    private ImageView brightIcon, contrastIcon, hueIcon, glowIcon, nextButton, backButton, lightnessIcon, vibranceIcon, tempIcon, rgbIcon, saturationIcon;


    private FrameLayout mainLayout;
    private HorizontalScrollView footerScroll;
    /**
     * Row-major 4x5 colour matrix that starts as identity. Entries 4, 9 and 14 are the offsets
     * added to red, green and blue. applyRgbTint overwrites them with the lightness value, and
     * every other entry stays identity.
     */
    public float[] colorMatrixValues = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};
    private ImageView previewImage, compareImage, compareButton;
    /**
     * Shown by the preview until a bar moves; it is the same bitmap object as originalBitmap.
     */
    private Bitmap sourceBitmap;
    private SeekBar tempBar;
    /**
     * Index into SharedState.temperaturePresets, in 0..36, taken from the last temperature change.
     */
    private int tempIndex;
    private SeekBar vibranceBar;




    // Shows the comparison image while the button is held down
    class CompareTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN shows the comparison image, and ACTION_UP or ACTION_CANCEL hides it. Any
            // other action returns false and leaves the visibility unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    AdjustActivity.this.compareImage.setVisibility(View.VISIBLE);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    AdjustActivity.this.compareImage.setVisibility(View.GONE);
                    return true;
                default:
                    return false;
            }
        }

    }

    /**
     * Shared by every bar except temperature. Any change, from the user or from code, rebuilds all
     * four stages, so every bar's current value is reapplied together. Each run allocates eight
     * new bitmaps, two per stage.
     */
    private class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            applyAllFilters();
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }

    /**
     * Used only by the temperature bar. It changes the preview's view colour filter and leaves the
     * bitmap chain alone.
     */
    class TemperatureListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            applyTemperature();
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }

    /**
     * Second stage. It reads hueSatBitmap, so applyHueSaturation must already have run, and it
     * writes brightnessBitmap for applyGlow.
     */
    private void applyBrightnessContrast() {
        // The 0..130 bar, neutral at 65, gives an offset of -65..65 that is added to each of R, G
        // and B.
        float brightness = brightBar.getProgress() - 65;
        // The 0..100 bar gives a gain of 1.0..2.0, so contrast can only increase. Example:
        // brightness 100 and contrast 50 give offset 35 and gain 1.5, which turns a channel value
        // of 100 into 100 * 1.5 + 35 = 185.
        float contrast = contrastBar.getProgress() / 100.0f + 1.0f;
        // The raw progress values are also published to SharedState.
        SharedState.brightnessProgress = brightBar.getProgress();
        SharedState.contrastProgress = contrastBar.getProgress();
        // Each colour row applies the gain to its own channel and adds the brightness offset in
        // the fifth column; the alpha row passes alpha through.
        this.brightContrastMatrix = new ColorMatrix(new float[]{contrast, 0.0f, 0.0f, 0.0f, brightness, 0.0f, contrast, 0.0f, 0.0f, brightness, 0.0f, 0.0f, contrast, 0.0f, brightness, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        Bitmap dstBitmap = Bitmap.createBitmap(this.hueSatBitmap.getWidth(), this.hueSatBitmap.getHeight(), this.hueSatBitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(this.brightContrastMatrix));
        canvas.drawBitmap(this.hueSatBitmap, 0.0f, 0.0f, paint);
        // The filtered result is drawn through an identity matrix into a second new bitmap, and
        // that bitmap becomes brightnessBitmap.
        this.brightnessBitmap = Bitmap.createBitmap(this.hueSatBitmap.getWidth(), this.hueSatBitmap.getHeight(), this.hueSatBitmap.getConfig());
        canvas = new Canvas(this.brightnessBitmap);
        ColorMatrix identityMatrix = new ColorMatrix();
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(identityMatrix));
        canvas.drawBitmap(dstBitmap, 0.0f, 0.0f, paint);
    }

    /**
     * First stage. It builds hueSatMatrix from three bars and draws originalBitmap through it into
     * hueSatBitmap.
     */
    private void applyHueSaturation() {
        // The 0..450 hue bar, neutral at 225, gives -225..225 degrees, and applyHueRotation clamps
        // that to ±180.
        int hueValue = this.hueBar.getProgress() - 225;
        int vibranceValue = this.vibranceBar.getProgress();
        this.hueSatMatrix = new ColorMatrix();
        // The 0..475 saturation bar maps to (progress + 18) / 256, about 0.07 to 1.93. The default
        // 237 gives 255 / 256, just under 1.
        this.hueSatMatrix.setSaturation((this.saturationBar.getProgress() + 18) / 256.0f);
        // Each postConcat applies its new matrix after what the matrix already holds, so
        // saturation acts first, then hue rotation, then the vibrance mix. The 0..10 vibrance bar
        // (default 1) is passed straight in as the mix factor: 1 is neutral and 0 turns the image
        // grey.
        applyHueRotation(this.hueSatMatrix, hueValue);
        applySaturationMix(this.hueSatMatrix, vibranceValue);
        Bitmap dstBitmap = Bitmap.createBitmap(this.originalBitmap.getWidth(), this.originalBitmap.getHeight(), this.originalBitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(this.hueSatMatrix));
        canvas.drawBitmap(this.originalBitmap, 0.0f, 0.0f, paint);
        // Copies the filtered pixels unchanged into hueSatBitmap through an identity filter.
        this.hueSatBitmap = Bitmap.createBitmap(this.originalBitmap.getWidth(), this.originalBitmap.getHeight(), this.originalBitmap.getConfig());
        canvas = new Canvas(this.hueSatBitmap);
        ColorMatrix identityMatrix = new ColorMatrix();
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(identityMatrix));
        canvas.drawBitmap(dstBitmap, 0.0f, 0.0f, paint);
    }

    /**
     * Limits c to the range [-max, max]; for example clamp(225, 180) is 180 and clamp(-200, 180)
     * is -180.
     */
    private static float clamp(float c, float max) {
        return Math.min(max, Math.max(-max, c));
    }

    /**
     * Renders the view and its children, as currently drawn and at the view's laid-out size, into
     * a new ARGB_8888 bitmap. A view not yet laid out has width or height zero, and createBitmap
     * rejects that.
     */
    private Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }


    /**
     * Looks up every view, wires the buttons and the compare touch, then builds each tool panel.
     * The compare image keeps the bitmap this screen received, so holding compare shows the image
     * as it was on entry.
     */
    private void initViews() {
        this.backButton = findViewById(R.id.adjust_Back);
        this.backButton.setOnClickListener(this);
        this.nextButton = findViewById(R.id.adjust_Next);
        this.nextButton.setOnClickListener(this);
        this.mainLayout = findViewById(R.id.adjust_fl_Main);
        this.previewImage = findViewById(R.id.adjust_iv_Original_Image);
        this.previewImage.setImageBitmap(this.sourceBitmap);
        this.compareImage = findViewById(R.id.adjust_iv_CompareImage);
        this.compareImage.setImageBitmap(SharedState.currentBitmap);
        this.compareButton = findViewById(R.id.adjust_iv_Compare);
        this.compareButton.setOnTouchListener(new CompareTouchListener());

        this.listPanel = findViewById(R.id.fl_ListPanel);
        this.footerScroll = findViewById(R.id.adjust_ll_Footer);
        this.hueButton = findViewById(R.id.lll_Hue);
        this.hueButton.setOnClickListener(this);
        this.saturationButton = findViewById(R.id.lll_Sat);
        this.saturationButton.setOnClickListener(this);
        this.brightButton = findViewById(R.id.lll_Br);
        this.brightButton.setOnClickListener(this);
        this.contrastButton = findViewById(R.id.lll_Cont);
        this.contrastButton.setOnClickListener(this);
        this.tempButton = findViewById(R.id.lll_Temp);
        this.tempButton.setOnClickListener(this);
        this.glowButton = findViewById(R.id.lll_Glow);
        this.glowButton.setOnClickListener(this);
        this.lightnessButton = findViewById(R.id.lll_Lightness);
        this.lightnessButton.setOnClickListener(this);
        this.vibranceButton = findViewById(R.id.lll_Vibrance);
        this.vibranceButton.setOnClickListener(this);
        this.rgbButton = findViewById(R.id.lll_RGB);
        this.rgbButton.setOnClickListener(this);
        this.hueIcon = findViewById(R.id.ll_Hue);
        this.saturationIcon = findViewById(R.id.ll_Sat);
        this.brightIcon = findViewById(R.id.ll_Br);
        this.contrastIcon = findViewById(R.id.ll_Cont);
        this.tempIcon = findViewById(R.id.ll_Temp);
        this.glowIcon = findViewById(R.id.ll_Glow);
        this.lightnessIcon = findViewById(R.id.ll_Lightness);
        this.vibranceIcon = findViewById(R.id.ll_Vibrance);
        this.rgbIcon = findViewById(R.id.ll_RGB);
        this.rgbLabel = findViewById(R.id.tv_RGB);
        this.hueLabel = findViewById(R.id.tv_Hue);
        this.saturationLabel = findViewById(R.id.tv_Sat);
        this.brightLabel = findViewById(R.id.tv_Br);
        this.contrastLabel = findViewById(R.id.tv_Cont);
        this.tempLabel = findViewById(R.id.tv_Temp);
        this.glowLabel = findViewById(R.id.tv_Glow);
        this.lightnessLabel = findViewById(R.id.tv_Lightness);
        this.vibranceLabel = findViewById(R.id.tv_Vibrance);
        // Each panel init sets its bar's range and default before attaching the listener, so those
        // setProgress calls do not start a filter run. Until a bar moves, the chain's bitmap
        // fields stay null.
        initHuePanel();
        initSaturationPanel();
        initBrightPanel();
        initContrastPanel();
        initTempPanel();
        initGlowPanel();
        initLightnessPanel();
        initVibrancePanel();
        initRgbPanel();
    }

    private void initRgbPanel() {
        this.rgbPanel = findViewById(R.id.ll_RGB_Panel);
        this.redBar = findViewById(R.id.redbar);
        this.blueBar = findViewById(R.id.bluebar);
        this.greenBar = findViewById(R.id.greenbar);
        // The bars run 0..512 with 255 as the neutral midpoint. applyRgbTint scales each channel by
        // its own bar's value / 255.
        this.redBar.setMax(512);
        this.redBar.setProgress(255);
        this.redBar.setOnSeekBarChangeListener(new ProgressListener());
        this.blueBar.setMax(512);
        this.blueBar.setProgress(255);
        this.blueBar.setOnSeekBarChangeListener(new ProgressListener());
        this.greenBar.setMax(512);
        this.greenBar.setProgress(255);
        this.greenBar.setOnSeekBarChangeListener(new ProgressListener());
    }

    private void initVibrancePanel() {
        this.vibrancePanel = findViewById(R.id.ll_Vibrance_Panel);
        this.vibranceBar = findViewById(R.id.Vibrancebar);
        // The vibrance bar runs 0..10 and starts at 1, the value at which applySaturationMix is
        // the identity.
        this.vibranceBar.setMax(10);
        this.vibranceBar.setProgress(1);
        this.vibranceBar.setOnSeekBarChangeListener(new ProgressListener());
    }

    private void initLightnessPanel() {
        this.lightnessPanel = findViewById(R.id.ll_Lightness_Panel);
        this.lightBar = findViewById(R.id.lightbar);
        // The lightness bar runs 0..400 and starts at the neutral 200; applyRgbTint turns it into
        // an offset of -200..200.
        this.lightBar.setMax(400);
        this.lightBar.setProgress(200);
        this.lightBar.setOnSeekBarChangeListener(new ProgressListener());
    }

    private void initGlowPanel() {
        this.glowPanel = findViewById(R.id.ll_Glow_Panel);
        this.glowBar = findViewById(R.id.glowbar);
        // The glow bar runs 0..50 from 0, and applyGlow turns it into a gain of 250/255 up to
        // 300/255.
        this.glowBar.setMax(50);
        this.glowBar.setProgress(0);
        this.glowBar.setOnSeekBarChangeListener(new ProgressListener());
    }

    private void initTempPanel() {
        // The preset list must be filled before the listener is attached, because applyTemperature
        // indexes it on the first change.
        fillTemperaturePresets();
        this.tempPanel = findViewById(R.id.ll_Temp_Panel);
        this.tempBar = findViewById(R.id.tempbar);
        this.tempBar.setMax(100);
        // The default 50 selects preset 18, the neutral white entry.
        this.tempBar.setProgress(50);
        this.tempBar.setOnSeekBarChangeListener(new TemperatureListener());
    }

    private void applyTemperature() {
        // Maps the 0..100 bar onto the preset table
        this.tempIndex = (int) Math.round(this.tempBar.getProgress() / 2.78d);
        // Examples: progress 0 gives index 0, 50 gives round(17.99) = 18, and 100 gives
        // round(35.97) = 36, the last preset. The whole bar therefore stays inside the 37 entries.
        int red = SharedState.temperaturePresets.get(this.tempIndex).getRed();
        int green = SharedState.temperaturePresets.get(this.tempIndex).getGreen();
        int blue = SharedState.temperaturePresets.get(this.tempIndex).getBlue();
        this.tempMatrix = new ColorMatrix();
        this.tempMatrix.set(new float[]{red / 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, green / 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, blue / 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        // The gain is set as the ImageView's colour filter rather than drawn into a bitmap, so it
        // stays apart from applyAllFilters. Each channel is scaled by its preset value / 255;
        // index 0, for example, multiplies red by 161 / 255, about 0.63, and leaves blue
        // unchanged.
        this.previewImage.setColorFilter(new ColorMatrixColorFilter(this.tempMatrix));
    }

    /**
     * Fills the shared static list afresh with 37 presets, ordered from the bluest to the most
     * orange, for indices 0..36 from applyTemperature.
     */
    private void fillTemperaturePresets() {
        // The list is static and shared, so it is cleared first; otherwise each new instance of
        // this screen would append another 37 entries.
        SharedState.temperaturePresets.clear();
        SharedState.temperaturePresets.add(new TempPreset(161, 183, 255));
        SharedState.temperaturePresets.add(new TempPreset(166, 187, 255));
        SharedState.temperaturePresets.add(new TempPreset(171, 191, 255));
        SharedState.temperaturePresets.add(new TempPreset(176, 195, 255));
        SharedState.temperaturePresets.add(new TempPreset(181, 199, 255));
        SharedState.temperaturePresets.add(new TempPreset(186, 203, 255));
        SharedState.temperaturePresets.add(new TempPreset(191, 207, 255));
        SharedState.temperaturePresets.add(new TempPreset(196, 210, 255));
        SharedState.temperaturePresets.add(new TempPreset(201, 214, 255));
        SharedState.temperaturePresets.add(new TempPreset(206, 217, 255));
        SharedState.temperaturePresets.add(new TempPreset(211, 221, 255));
        SharedState.temperaturePresets.add(new TempPreset(216, 224, 255));
        SharedState.temperaturePresets.add(new TempPreset(221, 228, 255));
        SharedState.temperaturePresets.add(new TempPreset(227, 232, 255));
        SharedState.temperaturePresets.add(new TempPreset(236, 238, 255));
        SharedState.temperaturePresets.add(new TempPreset(241, 241, 255));
        SharedState.temperaturePresets.add(new TempPreset(247, 245, 255));
        SharedState.temperaturePresets.add(new TempPreset(254, 250, 255));
        // Index 18 is neutral, so at the bar's default the temperature matrix is the identity.
        SharedState.temperaturePresets.add(new TempPreset(255, 255, 255));
        SharedState.temperaturePresets.add(new TempPreset(255, 248, 248));
        SharedState.temperaturePresets.add(new TempPreset(255, 244, 242));
        SharedState.temperaturePresets.add(new TempPreset(255, 243, 234));
        SharedState.temperaturePresets.add(new TempPreset(255, 240, 228));
        SharedState.temperaturePresets.add(new TempPreset(255, 235, 220));
        SharedState.temperaturePresets.add(new TempPreset(255, 232, 213));
        SharedState.temperaturePresets.add(new TempPreset(255, 231, 204));
        SharedState.temperaturePresets.add(new TempPreset(255, 223, 194));
        SharedState.temperaturePresets.add(new TempPreset(255, 219, 186));
        SharedState.temperaturePresets.add(new TempPreset(255, 215, 177));
        SharedState.temperaturePresets.add(new TempPreset(255, 209, 163));
        SharedState.temperaturePresets.add(new TempPreset(255, 204, 153));
        SharedState.temperaturePresets.add(new TempPreset(255, 199, 143));
        SharedState.temperaturePresets.add(new TempPreset(255, 193, 132));
        SharedState.temperaturePresets.add(new TempPreset(255, 187, 120));
        SharedState.temperaturePresets.add(new TempPreset(255, 177, 101));
        SharedState.temperaturePresets.add(new TempPreset(255, 169, 87));
        SharedState.temperaturePresets.add(new TempPreset(255, 161, 72));
    }

    private void initContrastPanel() {
        this.contrastPanel = findViewById(R.id.ll_Contrast_Panel);
        this.contrastBar = findViewById(R.id.contbar);
        // The contrast bar runs 0..100 and starts at 0, which is gain 1.
        this.contrastBar.setMax(100);
        this.contrastBar.setProgress(0);
        this.contrastBar.setOnSeekBarChangeListener(new ProgressListener());
    }

    private void initBrightPanel() {
        this.brightPanel = findViewById(R.id.ll_Bright_Panel);
        this.brightBar = findViewById(R.id.brightbar);
        // The brightness bar runs 0..130 and starts at the neutral 65, which is offset 0.
        this.brightBar.setMax(130);
        this.brightBar.setProgress(65);
        this.brightBar.setOnSeekBarChangeListener(new ProgressListener());
    }

    private void initSaturationPanel() {
        this.saturationPanel = findViewById(R.id.ll_Saturation_Panel);
        this.saturationBar = findViewById(R.id.satbar);
        this.saturationBar.setMax(475);
        this.saturationBar.setProgress(237);
        this.saturationBar.setOnSeekBarChangeListener(new ProgressListener());
    }

    private void initHuePanel() {
        this.huePanel = findViewById(R.id.ll_Hue_Panel);
        this.hueBar = findViewById(R.id.huebar);
        // The hue bar runs 0..450 and starts at 225, which is 0 degrees.
        this.hueBar.setMax(450);
        this.hueBar.setProgress(225);
        this.hueBar.setOnSeekBarChangeListener(new ProgressListener());
    }

    /**
     * Hides all nine tool panels; onClick calls it before making one panel visible.
     */
    private void hidePanels() {
        this.huePanel.setVisibility(View.GONE);
        this.saturationPanel.setVisibility(View.GONE);
        this.brightPanel.setVisibility(View.GONE);
        this.contrastPanel.setVisibility(View.GONE);
        this.tempPanel.setVisibility(View.GONE);
        this.glowPanel.setVisibility(View.GONE);
        this.lightnessPanel.setVisibility(View.GONE);
        this.vibrancePanel.setVisibility(View.GONE);
        this.rgbPanel.setVisibility(View.GONE);
    }

    /**
     * Sets every tool icon and label back to white. onClick then tints the chosen one with
     * custom_main, and onCreate calls this once for the starting state.
     */
    private void resetIconColors() {
        this.rgbIcon.setColorFilter(getResources().getColor(R.color.white));
        this.hueIcon.setColorFilter(getResources().getColor(R.color.white));
        this.saturationIcon.setColorFilter(getResources().getColor(R.color.white));
        this.brightIcon.setColorFilter(getResources().getColor(R.color.white));
        this.contrastIcon.setColorFilter(getResources().getColor(R.color.white));
        this.tempIcon.setColorFilter(getResources().getColor(R.color.white));
        this.glowIcon.setColorFilter(getResources().getColor(R.color.white));
        this.vibranceIcon.setColorFilter(getResources().getColor(R.color.white));
        this.lightnessIcon.setColorFilter(getResources().getColor(R.color.white));
        this.hueLabel.setTextColor(getResources().getColor(R.color.white));
        this.rgbLabel.setTextColor(getResources().getColor(R.color.white));
        this.saturationLabel.setTextColor(getResources().getColor(R.color.white));
        this.brightLabel.setTextColor(getResources().getColor(R.color.white));
        this.contrastLabel.setTextColor(getResources().getColor(R.color.white));
        this.tempLabel.setTextColor(getResources().getColor(R.color.white));
        this.glowLabel.setTextColor(getResources().getColor(R.color.white));
        this.lightnessLabel.setTextColor(getResources().getColor(R.color.white));
        this.vibranceLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The stages run in this order because each reads the bitmap field the previous stage wrote.
     * Calling a later stage first would dereference a null bitmap on the first run.
     */
    private void applyAllFilters() {
        applyHueSaturation();
        applyBrightnessContrast();
        applyGlow();
        applyRgbTint();
    }

    private void applyRgbTint() {
        // (progress + 100) - 300 equals progress - 200, so the 0..400 bar gives -200..200 and the
        // default 200 gives 0. Example: progress 250 adds 50 to each of R, G and B.
        float lightnessOffset = (this.lightBar.getProgress() + 100) - 300;
        this.colorMatrixValues[4] = lightnessOffset;
        this.colorMatrixValues[9] = lightnessOffset;
        this.colorMatrixValues[14] = lightnessOffset;
        // The 0..512 RGB bars give a per-channel gain from 0 up to 512/255, about 2.01; red at
        // 383, for example, gives a gain of about 1.5.
        this.redValue = this.redBar.getProgress();
        this.greenValue = this.greenBar.getProgress();
        this.blueValue = this.blueBar.getProgress();
        // Scales each channel by its bar value / 255, so 255 leaves it unchanged
        ColorFilter colorFilter = new ColorMatrixColorFilter(new float[]{this.redValue / 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, this.greenValue / 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, this.blueValue / 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        // Last stage; it reads glowBitmap from applyGlow. The tint is drawn first and the
        // lightness offset second, so the offset is added after the scaling and is not scaled with
        // it.
        Bitmap dstBitmap = Bitmap.createBitmap(this.glowBitmap.getWidth(), this.glowBitmap.getHeight(), this.glowBitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(this.glowBitmap, 0.0f, 0.0f, paint);
        this.adjustedBitmap = Bitmap.createBitmap(this.glowBitmap.getWidth(), this.glowBitmap.getHeight(), this.glowBitmap.getConfig());
        canvas = new Canvas(this.adjustedBitmap);
        // The second draw adds the lightness offsets written above.
        ColorMatrix lightnessMatrix = new ColorMatrix(this.colorMatrixValues);
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(lightnessMatrix));
        canvas.drawBitmap(dstBitmap, 0.0f, 0.0f, paint);
        // Replaces the preview's bitmap. The temperature colour filter is a separate property of
        // the same view, and this step does not change it.
        this.previewImage.setImageBitmap(this.adjustedBitmap);
    }

    private void applyGlow() {
        int alpha = 255;
        // The gain is (progress + 250) / 255: about 0.98 at the default 0 and about 1.18 at 50.
        // Progress 5 gives 255/255 = 1, which leaves colours unchanged.
        int glowValue = this.glowBar.getProgress() + 250;
        ColorMatrix cm = new ColorMatrix();
        // Third stage. It scales R, G and B equally and keeps alpha at 1. It reads
        // brightnessBitmap and writes glowBitmap with the same draw-then-identity-copy pattern as
        // the other stages.
        cm.set(new float[]{glowValue / 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, glowValue / 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, glowValue / 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, alpha / 255.0f, 0.0f});
        Bitmap dstBitmap = Bitmap.createBitmap(this.brightnessBitmap.getWidth(), this.brightnessBitmap.getHeight(), this.brightnessBitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(this.brightnessBitmap, 0.0f, 0.0f, paint);
        this.glowBitmap = Bitmap.createBitmap(this.brightnessBitmap.getWidth(), this.brightnessBitmap.getHeight(), this.brightnessBitmap.getConfig());
        canvas = new Canvas(this.glowBitmap);
        ColorMatrix identityMatrix = new ColorMatrix();
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(identityMatrix));
        canvas.drawBitmap(dstBitmap, 0.0f, 0.0f, paint);
    }

    /**
     * Builds a saturation matrix for the given factor and appends it to matrix with postConcat, so
     * it acts after whatever matrix already holds.
     */
    public void applySaturationMix(ColorMatrix matrix, float saturation) {
        // Luminance weights; each row mixes R, G and B by them.
        float rWeight = 0.2999f;
        float gWeight = 0.587f;
        float bWeight = 0.114f;
        // With saturation 1, every (1 - saturation) term is zero and the diagonal is 1, so the
        // matrix is the identity. With saturation 0 every row is the luminance, so the image is grey.
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{((1.0f - saturation) * rWeight) + saturation, (1.0f - saturation) * gWeight, bWeight * (1.0f - saturation), 0.0f, 0.0f, (1.0f - saturation) * rWeight, ((1.0f - saturation) * gWeight) + saturation, bWeight * (1.0f - saturation), 0.0f, 0.0f, (1.0f - saturation) * rWeight, (1.0f - saturation) * gWeight, (bWeight * (1.0f - saturation)) + saturation, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        // Example with saturation 2: the red row becomes 1.7001, -0.587, -0.114. The row still
        // sums to about 1, and each channel is pushed away from the grey value, so factors above 1
        // strengthen colour.
        matrix.postConcat(colorMatrix);
    }

    /**
     * Appends a hue rotation of hueDegrees, clamped to ±180, to matrix with postConcat. It uses
     * the luminance weights 0.213, 0.715 and 0.072.
     */
    public void applyHueRotation(ColorMatrix matrix, float hueDegrees) {
        // The value is reassigned in radians: it is clamped to ±180 and then scaled by π/180.
        // Example: hue bar 315 gives 90 degrees, which becomes π/2, so cos is 0 and sin is 1.
        hueDegrees = (clamp(hueDegrees, 180.0f) / 180.0f) * (float) Math.PI;
        // At angle 0 the matrix would be the identity: cos 1 and sin 0 make each diagonal term
        // 0.787 + 0.213 = 1, and the off-diagonal terms cancel. The default hue therefore skips
        // it.
        if (hueDegrees != 0.0f) {
            float cosVal = (float) Math.cos(hueDegrees);
            float sinVal = (float) Math.sin(hueDegrees);
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            ColorMatrix colorMatrix = new ColorMatrix(new float[]{(0.787f * cosVal) + lumR + (-0.213f * sinVal), (-0.715f * cosVal) + lumG + (-0.715f * sinVal), (-0.072f * cosVal) + lumB + (0.928f * sinVal), 0.0f, 0.0f, (-0.213f * cosVal) + lumR + (0.143f * sinVal), (0.28500003f * cosVal) + lumG + (0.14f * sinVal), (-0.072f * cosVal) + lumB + (-0.283f * sinVal), 0.0f, 0.0f, (-0.213f * cosVal) + lumR + (-0.787f * sinVal), (-0.715f * cosVal) + lumG + (sinVal * 0.715f), (sinVal * 0.072f) + ((cosVal * 0.928f) + lumB), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
            matrix.postConcat(colorMatrix);
        }
    }

    @Override
    public void onClick(View v) {
        // Slides the panel area from 200 pixels below its place up to its place over 500 ms, and
        // fillAfter keeps it at the end position.
        Animation animation = new TranslateAnimation(0.0f, 0.0f, 200.0f, 0.0f);
        // Each tool case follows the same order: reset all highlights, highlight the chosen icon
        // and label, hide all panels, show the chosen one, then set the translucent background and
        // start the animation.
        switch (v.getId()) {
            case R.id.lll_Br:
                resetIconColors();
                this.brightIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                this.brightLabel.setTextColor(getResources().getColor(R.color.custom_main));
                hidePanels();
                // hidePanels runs first, so only this panel is shown.
                this.brightPanel.setVisibility(View.VISIBLE);
                animation.setDuration(500);
                animation.setFillAfter(true);
                this.listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                this.listPanel.startAnimation(animation);
                return;
            case R.id.lll_Cont:
                resetIconColors();
                this.contrastIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                this.contrastLabel.setTextColor(getResources().getColor(R.color.custom_main));
                hidePanels();
                this.contrastPanel.setVisibility(View.VISIBLE);
                animation.setDuration(500);
                animation.setFillAfter(true);
                this.listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                this.listPanel.startAnimation(animation);
                return;
            case R.id.lll_Glow:
                resetIconColors();
                this.glowIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                this.glowLabel.setTextColor(getResources().getColor(R.color.custom_main));
                hidePanels();
                this.glowPanel.setVisibility(View.VISIBLE);
                animation.setDuration(500);
                animation.setFillAfter(true);
                this.listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                this.listPanel.startAnimation(animation);
                return;
            case R.id.lll_Hue:
                resetIconColors();
                this.hueIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                this.hueLabel.setTextColor(getResources().getColor(R.color.custom_main));
                hidePanels();
                this.huePanel.setVisibility(View.VISIBLE);
                animation.setDuration(500);
                animation.setFillAfter(true);
                this.listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                this.listPanel.startAnimation(animation);
                return;
            case R.id.lll_Lightness:
                resetIconColors();
                this.lightnessIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                this.lightnessLabel.setTextColor(getResources().getColor(R.color.custom_main));
                hidePanels();
                this.lightnessPanel.setVisibility(View.VISIBLE);
                animation.setDuration(500);
                animation.setFillAfter(true);
                this.listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                this.listPanel.startAnimation(animation);
                return;
            case R.id.lll_RGB:
                resetIconColors();
                this.rgbIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                this.rgbLabel.setTextColor(getResources().getColor(R.color.custom_main));
                hidePanels();
                this.rgbPanel.setVisibility(View.VISIBLE);
                animation.setDuration(500);
                animation.setFillAfter(true);
                this.listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                this.listPanel.startAnimation(animation);
                return;
            case R.id.lll_Sat:
                resetIconColors();
                this.saturationIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                this.saturationLabel.setTextColor(getResources().getColor(R.color.custom_main));
                hidePanels();
                this.saturationPanel.setVisibility(View.VISIBLE);
                animation.setDuration(500);
                animation.setFillAfter(true);
                this.listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                this.listPanel.startAnimation(animation);
                return;
            case R.id.lll_Temp:
                resetIconColors();
                this.tempIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                this.tempLabel.setTextColor(getResources().getColor(R.color.custom_main));
                hidePanels();
                this.tempPanel.setVisibility(View.VISIBLE);
                animation.setDuration(500);
                animation.setFillAfter(true);
                this.listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                this.listPanel.startAnimation(animation);
                return;
            case R.id.lll_Vibrance:
                resetIconColors();
                this.vibranceIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                this.vibranceLabel.setTextColor(getResources().getColor(R.color.custom_main));
                hidePanels();
                this.vibrancePanel.setVisibility(View.VISIBLE);
                animation.setDuration(500);
                animation.setFillAfter(true);
                this.listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                this.listPanel.startAnimation(animation);
                return;
            // Back leaves without writing anything, so SharedState.currentBitmap still holds the
            // incoming bitmap.
            case R.id.adjust_Back:
                finish();
                return;
            case R.id.adjust_Next:
                // Captures the main layout as drawn, so the result includes the temperature tint,
                // which exists only as the preview's view colour filter. This also works before
                // any bar has moved, since the preview then shows sourceBitmap.
                SharedState.currentBitmap = captureView(this.mainLayout);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        // The incoming bitmap must already be in SharedState before this screen starts; both
        // fields point to it.
        sourceBitmap = SharedState.currentBitmap;
        originalBitmap = sourceBitmap;
        initViews();
        resetIconColors();
    }

    @Override
    protected void onDestroy() {
        // Requests a garbage collection before the activity is torn down; the runtime treats the
        // request only as a hint.
        System.gc();
        super.onDestroy();
    }
}
