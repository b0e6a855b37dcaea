/*
 * A static field that carries one picked bitmap between activities; each new pick replaces it.
 */
package oblevo.gangsterphotoeditor.data;

import android.graphics.Bitmap;

/**
 * Hands the picked photo from SecondActivity to BoyPhotoEditorActivity.
 */
public class ImageHolder {
    public static Bitmap selectedBitmap;
}
