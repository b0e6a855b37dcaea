/*
 * Robolectric tests of the home screen, SecondActivity, which is started from the package's
 * launcher intent before each test. They cover the photo pick and its result, and the popup menu
 * and layout buttons that open store links, the share chooser and the privacy page. They also
 * cover the read permission that gates sharing, the offline toast and the exit prompt. EditorTest
 * reuses the static helpers chosen, assertReadableByOtherApps and forgetFileProviderRoots. next()
 * takes the next recorded activity start, so each assertion sees only the intent its own action
 * produced.
 */
package oblevo.gangsterphotoeditor.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import oblevo.gangsterphotoeditor.R;
import oblevo.gangsterphotoeditor.data.ImageHolder;
import oblevo.gangsterphotoeditor.parser.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
    /**
     * This permission decides whether Share App shares at once or asks for it first.
     */
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String MARKET = "market://details?id=oblevo.gangsterphotoeditor";

    private SecondActivity activity;

    @Before
    public void launch() throws Exception {
        forgetFileProviderRoots();
        Context context = RuntimeEnvironment.getApplication();
        // Building from the launcher intent also checks that the manifest's launcher entry points
        // to SecondActivity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(SecondActivity.class, launcher).setup().get();
    }

    /** FileProvider keeps its roots in a static cache, but Robolectric gives each test new folders. */
    static void forgetFileProviderRoots() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the private field is absent, which fails
        // the setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Intent chosen(Intent chooser) {
        // Sharing and picking both go through a chooser, which carries the real intent in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertShared() throws Exception {
        Intent send = chosen(next());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=oblevo.gangsterphotoeditor",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertReadableByOtherApps(send, activity);
    }

    /** The intent's stream is a content Uri that it grants the reader, and it holds the saved picture. */
    static void assertReadableByOtherApps(Intent send, Context context) throws Exception {
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file Uri would fail this check; the stream must come from the FileProvider.
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The query goes through the app's own resolver and reads the provider's size column,
        // which is above 0 only if the picture was written.
        try (Cursor picture = context.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(picture.moveToFirst());
            assertTrue(picture.getLong(picture.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    /** Clicks the item of the open popup menu that has this title. */
    private void clickMenuItem(String title) {
        // The popup menu sits in a window of its own, so the views of every window are searched
        // for a ListView.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = findList(root);
            if (list == null) {
                continue;
            }
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (title.equals(String.valueOf(((MenuItem) adapter.getItem(i)).getTitle()))) {
                    // The item click needs only the position and id; the view may be null.
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Searches depth-first and returns the first ListView it finds, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private void popup(String title) {
        // Opens a new popup on every call, because choosing an item closes it; idling lets the
        // popup window appear.
        activity.findViewById(R.id.menu).performClick();
        ShadowLooper.idleMainLooper();
        clickMenuItem(title);
    }

    @Test
    public void launcherOpensFullScreenHomeWithNativeAd() {
        assertEquals(SecondActivity.class.getName(), activity.getComponentName().getClassName());
        assertNotNull(activity.findViewById(R.id.btn_start));
        // The window must carry the fullscreen flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup container = activity.findViewById(R.id.native_ad_container);
        assertEquals(1, container.getChildCount());
        // Exactly one native ad view is placed in its container, and it shows the title "Sample
        // ad".
        assertEquals("Sample ad", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
    }

    @Test
    public void pickedPhotoIsScaledToTheDisplayAndOpensTheEditor() {
        activity.findViewById(R.id.btn_start).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 marks the result as the pick.
        assertEquals(1, pick.requestCode);
        assertEquals("image/*", chosen(pick.intent).getType());
        shadowOf(activity).clearNextStartedActivities();

        // Robolectric's MediaStore hands back a 100x100 bitmap for any Uri: square, so it fills the width.
        Uri photo = Uri.parse("content://media/external/images/1");
        // Cleared so the next check proves that an empty result stores nothing.
        ImageHolder.selectedBitmap = null;
        // A result without a data Uri leaves the holder empty and opens no editor.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertNull(ImageHolder.selectedBitmap);
        assertNull(next());

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(displayWidth, ImageHolder.selectedBitmap.getWidth());
        assertEquals(displayWidth, ImageHolder.selectedBitmap.getHeight());
        assertEquals(BoyPhotoEditorActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void myCreationButtonOpensMyCreation() {
        activity.findViewById(R.id.ll_mycreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void popupMenuItemsOpenTheirTargets() throws Exception {
        popup("More Apps");
        assertEquals(AppUtils.moreAppsUrl, next().getDataString());
        popup("Share App");
        // Without READ_EXTERNAL_STORAGE, Share App asks for it with request code 1 instead of
        // sharing.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(READ);
        // Once the permission is granted, the same item shares straight away.
        popup("Share App");
        assertShared();
        popup("Rate Us");
        assertEquals(MARKET, next().getDataString());
        popup("Privacy Policy");
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Built from the intent that was started, to check which page it loads.
        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The WebView is the only child of the content frame, placed there by setContentView.
        View webView = ((ViewGroup) webActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppUtils.privacyPolicyUrl, shadowOf((android.webkit.WebView) webView).getLastLoadedUrl());
    }

    @Test
    public void popupMenuOfflineShowsNoConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes AppUtils.isNetworkAvailable report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        popup("More Apps");
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        popup("Privacy Policy");
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        // Neither offline menu item starts an activity.
        assertNull(next());
    }

    @Test
    public void layoutButtonsOpenStoreMarketAndShare() throws Exception {
        // Granted up front so that the share button shares instead of asking.
        shadowOf(activity.getApplication()).grantPermissions(READ);
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals(AppUtils.moreAppsUrl, next().getDataString());
        activity.findViewById(R.id.btn_rateus).performClick();
        assertEquals(MARKET, next().getDataString());
        activity.findViewById(R.id.btn_share).performClick();
        assertShared();
    }

    @Test
    public void backOpensExitWhoseYesFinishesAndNoGoesHome() {
        activity.onBackPressed();
        Intent exit = next();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        int newClearedTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The exit prompt itself starts in a new, cleared task, with exactly these two flags.
        assertEquals(newClearedTask, exit.getFlags());

        // Two separate instances are built from the same intent, one for each answer.
        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        yes.findViewById(R.id.btn_yes).performClick();
        assertTrue(yes.isFinishing());
        // Yes only finishes and starts nothing.
        assertNull(shadowOf(yes).getNextStartedActivity());

        ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        no.findViewById(R.id.btn_no).performClick();
        Intent home = shadowOf(no).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(newClearedTask, home.getFlags());
    }

    @Test
    public void permissionResultSharesOnlyWhenGranted() throws Exception {
        // -1 is PERMISSION_DENIED: it triggers no new request and, as the next check shows, no
        // share.
        activity.onRequestPermissionsResult(1, new String[]{READ}, new int[]{-1});
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted request
        assertNull(next());
        // 0 is PERMISSION_GRANTED, which leads straight to the share.
        activity.onRequestPermissionsResult(1, new String[]{READ}, new int[]{0});
        assertShared();
    }
}
