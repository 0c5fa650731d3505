/*
 * Lists every file in the creations folder, sorted by modification time with the newest first, and
 * shows each one as a centre-cropped tile in a grid. creationsFolder() is also MainActivity's save
 * target, so the grid reflects saves made before this screen opened. The list is read once in
 * onCreate and is not refreshed while the screen is open.
 */
package com.tordatra.objectremover.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tordatra.objectremover.R;
import com.tordatra.objectremover.Subfile.SharedState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows the saved images, newest first.
 */
public class MyCreation extends AppCompatActivity {

    /**
     * The folder MainActivity saves into: one named after the app under the public Pictures
     * directory.
     */
    public static File creationsFolder() {
        // The folder is built from SharedState.appName, so changing that name moves both where
        // saves go and what this screen reads.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                SharedState.appName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // listFiles returns null when the folder does not exist yet or cannot be read. That
        // becomes an empty list and an empty grid.
        File[] saved = creationsFolder().listFiles();
        final List<File> files = new ArrayList<>(saved == null ? Collections.<File>emptyList() : Arrays.asList(saved));
        // Comparing b to a puts larger timestamps first: files modified at 200 and 100 sort as
        // 200, then 100.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public File getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled tile when the grid offers one, and only creates and sizes a
                // new ImageView otherwise.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(MyCreation.this);
                    // Every tile spans the full column width and is 300 pixels tall.
                    image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Decodes the whole file at full size on the UI thread each time a tile is bound.
                // A file that does not decode gives null, and the tile shows nothing.
                image.setImageBitmap(BitmapFactory.decodeFile(files.get(position).getPath()));
                return image;
            }
        });
    }
}
