/*
 * Robolectric tests of the editing path. Each test opens BoyPhotoEditorActivity on a new 200x200
 * bitmap. The tests then work the sticker sheet through its button, tabs and grid, drag a placed
 * sticker, save an edit and follow it into ShareActivity and MyCreationActivity. openSheet and
 * sheet find the sheet by the "stickers" tag that onClick uses. The main looper is idled after
 * each click so that fragment transactions have run before the assertions.
 */
package oblevo.gangsterphotoeditor.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import oblevo.gangsterphotoeditor.R;
import oblevo.gangsterphotoeditor.data.ImageHolder;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private BoyPhotoEditorActivity editor;

    @Before
    public void openEditor() throws Exception {
        // Needed before the save test asks for a Uri to a file in this test's folder.
        SecondActivityTest.forgetFileProviderRoots();
        // Set before the activity is built, because onCreate reads it straight away.
        ImageHolder.selectedBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        editor = Robolectric.buildActivity(BoyPhotoEditorActivity.class).setup().get();
    }

    private Dialog openSheet() {
        editor.findViewById(R.id.btn_stickers).performClick();
        // show() commits a fragment transaction that runs only when the looper is idled; before
        // that, getDialog is null.
        ShadowLooper.idleMainLooper();
        return sheet().getDialog();
    }

    private DialogFragment sheet() {
        return (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("stickers");
    }

    /** The grid of the page that the ViewPager shows. */
    private static RecyclerView shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager keeps neighbouring pages as children too. The page on screen is the one
            // whose left edge sits at the current scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                return (RecyclerView) page;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void stickerSheetHasFiveTabsOfThreeColumnGrids() {
        Dialog dialog = openSheet();
        TabLayout tabs = dialog.findViewById(R.id.bottom_sheet_tabs);
        ViewPager pager = dialog.findViewById(R.id.bottom_sheet_viewpager);
        // Expected sticker count for each tab, in tab order.
        int[] counts = {30, 40, 20, 18, 41};
        assertEquals(counts.length, tabs.getTabCount());
        for (int i = 0; i < counts.length; i++) {
            assertNotNull(((ImageView) tabs.getTabAt(i).getCustomView()).getDrawable());
            tabs.getTabAt(i).select();
            // One second of looper time lets the smooth scroll that select started run on.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            pager.computeScroll(); // what the next frame's draw would do: ends the smooth scroll
            assertEquals(i, pager.getCurrentItem());
            RecyclerView grid = shownPage(pager);
            assertEquals(counts[i], grid.getAdapter().getItemCount());
            assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        }
    }

    @Test
    public void tappedStickerStandsOnThePhotoAndMovesWhenDragged() {
        Dialog dialog = openSheet();
        RecyclerView caps = shownPage(dialog.findViewById(R.id.bottom_sheet_viewpager));
        // Taps the second item of the first tab, which the check below expects to be cap2.
        caps.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing a sticker also dismisses the sheet, so after idling its fragment is gone.
        assertNull(sheet());

        FrameLayout frame = editor.findViewById(R.id.photo_frame);
        // The photo is child 0 and the new sticker child 1.
        assertEquals(2, frame.getChildCount());
        ImageView sticker = (ImageView) frame.getChildAt(1);
        assertEquals(R.drawable.cap2, shadowOf(sticker.getDrawable()).getCreatedFromResId());

        float x = sticker.getX();
        float y = sticker.getY();
        long now = SystemClock.uptimeMillis();
        // The down at raw (10,10) sets the reference point, so the move to (30,50) must shift the
        // sticker by (20,40). Both events carry the same timestamp, which the listener does not
        // read.
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 50, 0));
        assertEquals(x + 20, sticker.getX(), 0.01);
        assertEquals(y + 40, sticker.getY(), 0.01);
    }

    @Test
    public void backKeyClosesTheSheet() {
        Dialog dialog = openSheet();
        // Back is sent to the dialog itself, which dismisses the sheet.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertNull(sheet());
    }

    @Test
    public void saveWritesTheEditAndOpensShareWhichSendsIt() throws Exception {
        editor.addSticker(R.drawable.money1);
        // The click runs saveEdit synchronously, so the file and editedBitmap exist straight after
        // it.
        editor.findViewById(R.id.btn_save).performClick();
        FrameLayout frame = editor.findViewById(R.id.photo_frame);
        // The saved bitmap takes the frame's size.
        assertEquals(frame.getWidth(), BoyPhotoEditorActivity.editedBitmap.getWidth());
        File[] saved = BoyPhotoEditorActivity.creationsDir(editor).listFiles();
        // The folder is new for each test, so one save leaves exactly one non-empty file.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // Builds ShareActivity from the intent the editor started, so it receives the file's Uri
        // as its data.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        ImageView shown = share.findViewById(R.id.main_share_image);
        // ShareActivity shows the very object held in editedBitmap, not a bitmap decoded from the
        // file.
        assertSame(BoyPhotoEditorActivity.editedBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        share.findViewById(R.id.ivWhatsapp).performClick();
        // Tapping ivWhatsapp must start an intent whose stream other apps can open.
        SecondActivityTest.assertReadableByOtherApps(shadowOf(share).getNextStartedActivity(), share);
    }

    @Test
    public void myCreationShowsSavedImagesNewestFirst() throws Exception {
        LinearLayout list = Robolectric.buildActivity(MyCreationActivity.class).setup().get().findViewById(R.id.creation_list);
        // Before any file is written, the list is empty.
        assertEquals(0, list.getChildCount());

        File dir = BoyPhotoEditorActivity.creationsDir(editor);
        for (int width = 10; width <= 20; width += 10) {
            File file = new File(dir, width + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // java.awt writes real PNGs on the test JVM; type 1 is BufferedImage.TYPE_INT_RGB.
                // The widths 10 and 20 tell the two files apart.
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, 10, 1), "png", out);
            }
            // 10.png gets 10000 ms and 20.png gets 20000 ms, so 20.png is newer and must come
            // first whatever order listFiles returns.
            file.setLastModified(width * 1000L);
        }
        // A new activity is built because the list is filled only in onCreate.
        list = Robolectric.buildActivity(MyCreationActivity.class).setup().get().findViewById(R.id.creation_list);
        assertEquals(2, list.getChildCount());
        assertEquals(20, ((BitmapDrawable) ((ImageView) list.getChildAt(0)).getDrawable()).getBitmap().getWidth());
    }
}
