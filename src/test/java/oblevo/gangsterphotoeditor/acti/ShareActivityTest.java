/*
 * Drives ShareActivity under Robolectric through its save progress, its share buttons, its home
 * and back navigation and its rate dialog. Each test starts activities with visit() and reads what
 * they started, toasted or showed through Robolectric shadows. The rate dialog tests rely on state
 * that outlives one activity: the static AppUtils.rateDialogEnabled flag and the isRated and
 * dialog_count preferences, which later visits in the same test read back.
 */
package oblevo.gangsterphotoeditor.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import oblevo.gangsterphotoeditor.R;
import oblevo.gangsterphotoeditor.data.AppConstants;
import oblevo.gangsterphotoeditor.parser.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void enableRateDialog() {
        // Switched back on before every test, since the remind-later test clears this static flag
        // and creating a new activity does not reset a static value.
        AppUtils.rateDialogEnabled = true;
    }

    private ShareActivity visit() {
        // setup() takes the activity through create, start and resume to visible, so its views can
        // be clicked straight away.
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    /** The rate dialog shown 3 s after the visit, or null. */
    private Dialog rateDialogAfterDelay() {
        // Forgets earlier dialogs so one left by a previous visit is not taken for this visit's
        // dialog.
        ShadowDialog.reset();
        // Moves the paused main looper's clock on by 3 s and runs the tasks that fall due; without
        // it the delayed dialog would not have appeared yet.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was created but dismissed, or never shown, counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void progressRunsToSavedAndBannerSitsInItsContainer() throws Exception {
        ShareActivity share = visit();
        // The banner must be the container's first child, not merely somewhere in the layout.
        assertTrue(((android.view.ViewGroup) share.findViewById(R.id.ll_Adview)).getChildAt(0) instanceof AdView);
        View home = share.findViewById(R.id.icHome);
        // Home is hidden while saving and must become visible once progress reaches 100.
        assertEquals(View.INVISIBLE, home.getVisibility());
        ProgressBar progressBar = share.findViewById(R.id.progressBar);
        // Polls at most 200 rounds of 50 ms, about 10 s of real time, and stops early at 100; each
        // round sleeps so work outside the main looper can move on, then runs what has been posted
        // to it.
        for (int i = 0; i < 200 && progressBar.getProgress() < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(100, progressBar.getProgress());
        assertEquals("Image Has Been Saved.", ((TextView) share.findViewById(R.id.txt_save)).getText().toString());
        assertEquals(View.VISIBLE, home.getVisibility());
    }

    @Test
    public void shareButtonsSendTheMessageToTheirApps() {
        ShareActivity share = visit();
        // The shared text is the app's message followed by the store link, and it is the same for
        // every button.
        String text = AppConstants.shareMessage + " Create By : https://play.google.com/store/apps/details?id=oblevo.gangsterphotoeditor";
        share.findViewById(R.id.ivMore).performClick();
        Intent more = SecondActivityTest.chosen(shadowOf(share).getNextStartedActivity());
        assertEquals(text, more.getStringExtra(Intent.EXTRA_TEXT));

        // Parallel arrays: index i pairs a button with the package its intent must target and the
        // name shown when that app is missing, e.g. index 0 pairs ivFacebook, com.facebook.katana
        // and Facebook.
        int[] buttons = {R.id.ivFacebook, R.id.ivTwitter, R.id.ivInsta, R.id.ivWhatsapp};
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.whatsapp"};
        String[] missing = {"Facebook", "Twitter", "Instagram", "WhatsApp"};
        // By default Robolectric does not check that an intent resolves, so every click here
        // records a started intent although none of these apps is installed.
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
        // From here startActivity throws ActivityNotFoundException for intents that no installed
        // activity resolves, so each click must end in the toast instead, e.g. "Facebook doesn't
        // installed".
        shadowOf(share.getApplication()).checkActivities(true);
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            assertEquals(missing[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void homeAndBackOpenHomeInANewClearedTask() {
        ShareActivity share = visit();
        share.findViewById(R.id.icHome).performClick();
        // Both starts are queued in order and getNextStartedActivity returns the oldest first, so
        // the loop checks the home click and then back.
        share.onBackPressed();
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(share).getNextStartedActivity();
            assertEquals(SecondActivity.class.getName(), home.getComponent().getClassName());
            // Compared exactly, so any extra flag on the intent fails the test.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        }
    }

    @Test
    public void rateDialogShowsOnFirstVisitThenEveryFifthOnceRated() {
        // An activity destroyed before its 3 s delay runs out must leave no dialog behind, as
        // after a rotation.
        Robolectric.buildActivity(ShareActivity.class).setup().pause().stop().destroy(); // as on rotation
        assertNull(rateDialogAfterDelay());
        ShareActivity share = visit();
        Dialog dialog = rateDialogAfterDelay();
        dialog.findViewById(R.id.rate).performClick();
        // Rating opens the store page through a market: URI, records isRated and leaves
        // dialog_count at 2.
        assertEquals("market://details?id=oblevo.gangsterphotoeditor", shadowOf(share).getNextStartedActivity().getDataString());
        assertTrue(AppUtils.getBooleanPref(context, "isRated"));
        assertEquals(2, AppUtils.getIntPref(context, "dialog_count"));
        // With isRated set, four visits in a row pass without a dialog and leave dialog_count at
        // 1; the fifth visit shows it again.
        for (int visit = 1; visit <= 4; visit++) {
            visit();
            assertNull(rateDialogAfterDelay());
        }
        assertEquals(1, AppUtils.getIntPref(context, "dialog_count"));
        visit();
        assertTrue(rateDialogAfterDelay() != null);
    }

    @Test
    public void noThanksAndRemindLaterStopTheDialog() {
        // Seeded to the state the previous test reaches before its fifth visit, so the next visit
        // shows the dialog.
        AppUtils.setBooleanPref(context, "isRated", true);
        AppUtils.setIntPref(context, "dialog_count", 1);
        visit();
        rateDialogAfterDelay().findViewById(R.id.nothanks).performClick();
        // No thanks clears isRated and zeroes dialog_count.
        assertFalse(AppUtils.getBooleanPref(context, "isRated"));
        assertEquals(0, AppUtils.getIntPref(context, "dialog_count"));

        // Re-seeded so the dialog shows again for the remind-later check.
        AppUtils.setIntPref(context, "dialog_count", 1);
        visit();
        rateDialogAfterDelay().findViewById(R.id.remindlater).performClick();
        // Remind later turns off the static flag and leaves dialog_count at 1, yet the next visit
        // shows nothing.
        assertFalse(AppUtils.rateDialogEnabled);
        assertEquals(1, AppUtils.getIntPref(context, "dialog_count"));
        visit();
        assertNull(rateDialogAfterDelay());
    }
}
