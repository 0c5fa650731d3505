/*
 * Runs the editing hub. The gallery button asks any image picker for content, and the result is
 * decoded into SharedState.currentBitmap and shown. Adjust opens AdjustActivity on that shared
 * bitmap, and Save writes it as a PNG into MyCreation.creationsFolder() before opening
 * ShareActivity. State passes between screens only through SharedState's static fields, so Adjust
 * and Save are refused until a pick has set currentBitmap, and onResume repaints whatever another
 * screen left there.
 */
package com.tordatra.objectremover.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordatra.objectremover.R;
import com.tordatra.objectremover.Subfile.SharedState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The editor: picks an image into SharedState.currentBitmap, hands it to AdjustActivity, and saves
 * it into the creations folder before opening ShareActivity.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to tell the picker's answer from any other
     * result.
     */
    static final int PICK_IMAGE = 1;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageView = findViewById(R.id.image);
        findViewById(R.id.gallery).setOnClickListener(this);
        findViewById(R.id.adjust).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows what AdjustActivity's Next left in SharedState.currentBitmap.
        imageView.setImageBitmap(SharedState.currentBitmap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gallery:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
                break;
            case R.id.adjust:
                // Adjust and Save both need a bitmap. Before the first successful pick
                // currentBitmap is null, so only a toast is shown and no activity is started.
                if (SharedState.currentBitmap == null) {
                    Toast.makeText(this, "Pick an image first", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, AdjustActivity.class));
                }
                break;
            case R.id.save:
                if (SharedState.currentBitmap == null) {
                    Toast.makeText(this, "Pick an image first", Toast.LENGTH_SHORT).show();
                } else {
                    saveImage();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and an answer without a URI all return quietly
        // and never reach the failure toast.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // try-with-resources closes the stream on every path, including the early return after a
        // successful decode.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            // decodeStream gives null for data it cannot decode. That case, like an IOException,
            // falls through to the toast and leaves the previous currentBitmap in place.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                SharedState.currentBitmap = bitmap;
                imageView.setImageBitmap(bitmap);
                return;
            }
        } catch (IOException ignored) {
        }
        Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
    }

    private void saveImage() {
        File folder = MyCreation.creationsFolder();
        // The name is the current time in milliseconds, as IMG_<millis>.png, so two saves within
        // the same millisecond produce the same name.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".png");
        // mkdirs creates the folder on the first save and does nothing when it already exists. Its
        // result is not checked, so a folder that cannot be made surfaces as the IOException from
        // opening the stream below.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            SharedState.currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
            return;
        }
        // These are recorded only after a successful write, so ShareActivity receives the bitmap
        // and the absolute path of the file just created.
        SharedState.savedBitmap = SharedState.currentBitmap;
        SharedState.savedImagePath = file.getAbsolutePath();
        startActivity(new Intent(this, ShareActivity.class));
    }
}
