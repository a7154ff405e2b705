package com.dorvafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.caldaza.pkmen.UnityPlayerActivity;
import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.backend.PollingService;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.IDorvaFenPay;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.server.BackendServer;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The game's part: the backend stand-in, the launcher activity, DorvaFen.Init and its service. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The payover page URL the pay page is expected to load.
     */
    protected static final String PAYOVER = Config.threepart_payover_url + "?devicetype=0";
    protected BackendServer backend;
    protected Activity game;
    /**
     * Callbacks may arrive from other threads, hence the concurrent list.
     */
    protected final List<String> pays = new CopyOnWriteArrayList<String>();
    protected final IDorvaFenPay iPay = pays::add;

    /** Starts the backend (account alice/secret), the game, Init, and PollingService as Android would. */
    protected void startGame(String payVersion) throws Exception {
        // The port comes from Config.BACKEND so the SDK's URLs reach this server.
        backend = new BackendServer(URI.create(Config.BACKEND).getPort(), payVersion, Map.of("alice", "secret"));
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // orderId is static and outlives a test; resetting it keeps the wait below from passing on
        // an old value.
        PollingService.orderId = null;
        DorvaFen.Init(game, "appid");
        freshReceiver();
        // Robolectric only records the start, so the service is built and started here.
        Intent service = shadowOf(game.getApplication()).getNextStartedService();
        Robolectric.buildService(PollingService.class, service).create().startCommand(0, 1);
        // Matching the version confirms the answer came from this test's backend.
        waitFor(() -> PollingService.orderId != null && payVersion.equals(PollingService.version));
    }

    /** With the backend's pay version unlike the app's, startPay opens the pay page. */
    protected PayActivity startWebPay() throws Exception {
        startGame("2.0");
        DorvaFen.startPay(game, "coin100", "Coins", "0.99", "ext1", iPay);
        return next(game, PayActivity.class);
    }

    /**
     * Android makes the manifest's MsgReceiver anew for each broadcast, so it reads the package name
     * that Init set; Robolectric made it once, before Init: replace it as Android would.
     */
    protected void freshReceiver() {
        Application app = game.getApplication();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof MsgReceiver) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        app.registerReceiver(new MsgReceiver(), new IntentFilter(MsgReceiver.MSG_ACTION));
    }

    @After
    public void stopBackend() {
        // Some tests never start a backend.
        if (backend != null) {
            backend.stop();
        }
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Posted work such as broadcasts and callbacks only runs when the main looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives background threads time to make progress between checks.
            Thread.sleep(20);
        }
    }

    /** Builds the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the started-activity queue, so a second call returns the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(activity.getResources().getIdentifier("webview", "id", activity.getPackageName()));
    }

    public static String loadedUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** Does the page's part: calls its "Dorvafen" JavaScript object. */
    public static void js(Activity activity, String method, String arg) throws Exception {
        // Takes the object that the page would call as "Dorvafen".
        Object page = shadowOf(webView(activity)).getJavascriptInterface("Dorvafen");
        Method call = page.getClass().getMethod(method, String.class);
        // The interface class is private, so reflection from here needs access granted.
        call.setAccessible(true);
        call.invoke(page, arg);
    }
}
