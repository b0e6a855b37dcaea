/*
 * Checks the first-launch report. Before each test, LaunchCountServer starts,
 * AppConstants.serverUrl is pointed at it, and AsyncTask work is made to run inline. launch()
 * builds SecondActivity, idles the looper and returns the "gm" preference, which the assertions
 * expect to be "1" after an online launch and "0" after an offline one. The server's count for the
 * app name shows how many reports arrived.
 */
package oblevo.gangsterphotoeditor.acti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import oblevo.gangsterphotoeditor.data.AppConstants;
import server.LaunchCountServer;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTaskTest {
    /**
     * The app name the server is expected to receive.
     */
    private static final String APP = "Gangster Photo Editor";
    private final Context context = RuntimeEnvironment.getApplication();
    private LaunchCountServer server;

    @Before
    public void startServer() throws Exception {
        // Passes 0 and then reads the port back with getPort, so the URL below uses whatever port
        // the server is actually on.
        server = new LaunchCountServer(0);
        server.start();
        // The URL is a static field, so it is reset in every test before SecondActivity starts the
        // task.
        AppConstants.serverUrl = "http://localhost:" + server.getPort() + "/launch";
        // The task's background work runs at once, so its request is done when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Stopped after each test so that the next test can start its own server.
        server.stop();
    }

    private String launch() {
        Robolectric.buildActivity(SecondActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return context.getSharedPreferences(context.getPackageName(), 0).getString("gm", "");
    }

    @Test
    public void onlyTheFirstLaunchWithANetworkTellsTheServer() {
        // A second launch still reads "1" and sends no second request, so the report goes out only
        // once.
        assertEquals("1", launch());
        assertEquals(1, server.count(APP));
        assertEquals("1", launch());
        assertEquals(1, server.count(APP));
    }

    @Test
    public void anOfflineLaunchSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the launch must record "0" and send nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("0", launch());
        assertEquals(0, server.count(APP));
    }
}
