/*
 * Runs the SDK's login, pay and ad-statistic flows once under Robolectric and prints what reaches
 * each callback. It runs them in order: startGame sets up the activity, the local backend and the
 * order id, then the login page, the pay page and the ad parameters each use the game activity.
 * The page calls use `js` in place of the WebView's JavaScript.
 */
package com.caldaza.pkmen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvafen.SdkTestBase;
import com.dorvafen.backend.PollingService;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.view.LoginActivity;
import com.dorvafen.sdk.view.PayActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The program's start, not a test: does the game's part (its scripts are not here) under
 * Robolectric, with the backend stand-in, and prints what each callback receives.
 * Run: mvn -q test -Dtest=Example
 */
public class Example extends SdkTestBase {
    @Test
    public void run() throws Exception {
        // As in startWebPay, pay version 2.0 makes startPay open the web pay page, and the
        // PayActivity step below relies on that.
        startGame("2.0");
        System.out.println("game started: " + game.getClass().getSimpleName() + ", order id " + PollingService.orderId
                + ", pay version " + PollingService.version + ", app version " + DorvaFen.getVersionName());

        // The login callback may be added to off the main thread while waitFor polls, so a
        // copy-on-write list is used.
        List<String> logins = new CopyOnWriteArrayList<String>();
        DorvaFen.startLogin(game, logins::add);
        LoginActivity login = next(game, LoginActivity.class);
        System.out.println("login page: " + loadedUrl(login));
        js(login, "onLoginSuccess", "{\"code\":\"0\",\"errorMsg\":\"\",\"data\":{\"uid\":\"10001\",\"token\":\"t-1\","
                + "\"account\":\"alice\",\"password\":\"secret\"}}");
        // The login result reaches the callback through a broadcast, so the main looper has to run
        // first; waitFor fails after 10 s.
        waitFor(() -> !logins.isEmpty());
        System.out.println("ILogin.onLoginSuccess: " + logins.get(0));

        DorvaFen.startPay(game, "coin100", "100 coins", "0.99", "level-3", iPay);
        PayActivity pay = next(game, PayActivity.class);
        System.out.println("pay page: " + loadedUrl(pay));
        js(pay, "onDorvafenPay", "{\"code\":\"0\",\"errorMsg\":\"\",\"data\":{\"orderId\":\"" + PollingService.orderId + "\"}}");
        // Runs the main looper's work that is due within the next second, so the pay result
        // reaches the pay callback before it is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("IDorvaFenPay.onDorvafenPay: " + pays);

        DorvaFen.parameterAdStatistic(game, "fb-app-1", "flyer-key-1",
                param -> System.out.println("IAdSts.onAdSParam: " + param));
    }
}
