/*
 * Tests Init and the backend polling service, the network toast shown when no backend listens, the
 * ad statistic callback, and the network and service helpers.
 */
package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.caldaza.pkmen.UnityPlayerActivity;
import com.dorvafen.backend.PollingService;
import com.dorvafen.backend.ServiceUtil;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InitTest extends SdkTestBase {
    @Test
    public void initSavesSettingsAndServiceFetchesFromBackend() throws Exception {
        startGame("2.0");
        SharedPreferences info = game.getSharedPreferences("info", Context.MODE_PRIVATE);
        // Init saves the app id and the backend URLs in the "info" preferences.
        assertEquals("appid", info.getString("appid", ""));
        assertEquals(Config.payUrl, info.getString("payUrl", ""));
        assertEquals(Config.autoLoginUrl, info.getString("autoLoginUrl", ""));
        // The service fetches a numeric order id and the pay version from the backend before
        // startGame returns.
        assertTrue(PollingService.orderId.matches("\\d+"));
        assertEquals("2.0", PollingService.version);
        // randomString is filled in later than orderId, so the test waits for it to reach 8
        // characters.
        waitFor(() -> PollingService.randomString != null && PollingService.randomString.length() == 8);
        assertEquals("en", PollingService.currentLanguage);
    }

    @Test
    public void backendDownShowsNetworkToast() throws Exception {
        // startGame is not called, so no backend listens and the service's requests fail.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        DorvaFen.Init(game, "appid");
        // Starts the service from the intent that Init queued, as startGame does.
        Robolectric.buildService(PollingService.class, shadowOf(game.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // The failed request shows the network-unavailable toast.
        waitFor(() -> "网络不可用，请重连...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void adStatisticHandsIdsToCallback() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        List<String> params = new ArrayList<String>();
        // The callback is called before parameterAdStatistic returns, with the Facebook id and the
        // key joined by "|".
        DorvaFen.parameterAdStatistic(game, "fb123", "flyerKey", params::add);
        assertEquals(List.of("fb123|flyerKey"), params);
    }

    @Test
    public void helpers() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertTrue(PollingService.isNetworkAvailable(game));
        // With no active network, isNetworkAvailable is false.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(PollingService.isNetworkAvailable(game));

        String name = PollingService.class.getName();
        // isServiceRunning looks for a running service with the same class name, so it is false
        // until one is listed and false for other names.
        assertFalse(ServiceUtil.isServiceRunning(game, name));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(game, name);
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        assertTrue(ServiceUtil.isServiceRunning(game, name));
        assertFalse(ServiceUtil.isServiceRunning(game, "other.Service"));
    }
}
