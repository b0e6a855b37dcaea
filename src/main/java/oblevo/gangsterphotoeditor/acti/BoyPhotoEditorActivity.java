/*
 * Runs the editing screen. onCreate shows the bitmap left in ImageHolder.selectedBitmap inside the
 * photo frame and routes both buttons to onClick. The sticker button opens StickerSheetFragment,
 * and a chosen sticker arrives through addSticker as a draggable ImageView child of the frame. The
 * save button renders the frame and all its children into one bitmap, keeps it in editedBitmap,
 * writes it as a PNG into creationsDir and starts ShareActivity with the file's shareable Uri.
 */
package oblevo.gangsterphotoeditor.acti;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import oblevo.gangsterphotoeditor.R;
import oblevo.gangsterphotoeditor.data.ImageHolder;
import oblevo.gangsterphotoeditor.parser.AppUtils;
import oblevo.gangsterphotoeditor.sheet.StickerSheetFragment;

/**
 * The editor: shows the picked photo, puts stickers from StickerSheetFragment on it, and saves the
 * photo with its stickers to the creations folder before ShareActivity opens.
 */
public class BoyPhotoEditorActivity extends AppCompatActivity implements View.OnClickListener {
    /** The last saved edit, which ShareActivity shows. */
    public static Bitmap editedBitmap;
    /**
     * Holds the photo and every sticker. Its size sets the saved bitmap's size, and stickers draw
     * above the photo because they are added as later children.
     */
    private FrameLayout photoFrame;

    /**
     * The app's own pictures folder, used both for saving and by MyCreationActivity's listing, so
     * both read the same place.
     */
    static File creationsDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** Puts the sticker over the middle of the photo; dragging it moves it. */
    public void addSticker(int imageResId) {
        ImageView sticker = new ImageView(this);
        sticker.setImageResource(imageResId);
        sticker.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of this sticker's previous touch event; each sticker's
            // listener keeps its own pair.
            float lastX;
            float lastY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only a move shifts the view, by the raw distance since the last event: down at
                // (10,10) then a move to (30,50) shifts it by (+20,+40). Raw coordinates are used
                // because they do not change as the view itself moves.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    view.setX(view.getX() + event.getRawX() - lastX);
                    view.setY(view.getY() + event.getRawY() - lastY);
                }
                // Every event, the down included, resets the reference point, so a new drag starts
                // from the finger rather than from the end of the previous drag.
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Returning true claims the gesture, so the following move events keep coming to
                // this view.
                return true;
            }
        });
        photoFrame.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void saveEdit() {
        // The frame must already be laid out: Bitmap.createBitmap rejects a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(photoFrame.getWidth(), photoFrame.getHeight(), Bitmap.Config.ARGB_8888);
        photoFrame.draw(new Canvas(bitmap));
        // Set before ShareActivity starts, because ShareActivity shows this object rather than
        // reading the file back.
        editedBitmap = bitmap;
        // Named by the current milliseconds; MyCreationActivity orders by modification time, not
        // by name.
        File file = new File(creationsDir(this), System.currentTimeMillis() + ".png");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The stream is closed and the file fully written before its Uri is handed on.
        startActivity(new Intent(this, ShareActivity.class).setData(AppUtils.shareableUri(this, file)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_stickers:
                new StickerSheetFragment().show(getSupportFragmentManager(), "stickers");
                break;
            case R.id.btn_save:
                saveEdit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boy_photo_editor);
        photoFrame = findViewById(R.id.photo_frame);
        ((ImageView) findViewById(R.id.photo)).setImageBitmap(ImageHolder.selectedBitmap);
        findViewById(R.id.btn_stickers).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }
}
