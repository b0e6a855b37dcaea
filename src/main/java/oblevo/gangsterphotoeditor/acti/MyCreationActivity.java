/*
 * Builds the creations list once, in onCreate. It takes the .png files from
 * BoyPhotoEditorActivity.creationsDir, sorts them by last-modified time with the newest first, and
 * adds one ImageView per decoded file to the creation_list layout.
 */
package oblevo.gangsterphotoeditor.acti;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import oblevo.gangsterphotoeditor.R;

/**
 * Lists the saved edits of the creations folder, newest first.
 */
public class MyCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        LinearLayout creationList = findViewById(R.id.creation_list);
        File[] creations = BoyPhotoEditorActivity.creationsDir(this).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Only the suffix is checked, so every file whose name ends in .png is listed.
                return file.getName().endsWith(".png");
            }
        });
        // listFiles returns null when the folder is missing or cannot be read; the list then stays
        // empty.
        if (creations == null) {
            return;
        }
        Arrays.sort(creations, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // The arguments are swapped to give descending order: files modified at 20000 ms
                // and at 10000 ms come out with the 20000 ms file first.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        for (File creation : creations) {
            ImageView imageView = new ImageView(this);
            // Lets the view take the bitmap's aspect ratio once one side is sized.
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(BitmapFactory.decodeFile(creation.getPath()));
            creationList.addView(imageView);
        }
    }
}
