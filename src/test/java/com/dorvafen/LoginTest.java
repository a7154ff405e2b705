/*
 * Tests login through the page's JavaScript result, auto login with a saved account, and logout.
 * Each checks what reaches the callback, the "info" preferences and the welcome toast.
 */
package com.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.caldaza.pkmen.UnityPlayerActivity;
import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.ILogin;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.LoginActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {
    /**
     * Copy-on-write, because results may be added off the main thread while waitFor polls.
     */
    private final List<String> logins = new CopyOnWriteArrayList<String>();
    private final ILogin iLogin = logins::add;

    private SharedPreferences info() {
        return game.getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    private static String welcome() {
        // The welcome toast uses its own TextView, so its text is read from the view.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void firstLoginSavesPageResultAndWelcomes() throws Exception {
        startGame("2.0");
        DorvaFen.startLogin(game, iLogin);
        LoginActivity login = next(game, LoginActivity.class);
        // No account is saved yet, so the page URL carries an empty account.
        assertTrue(loadedUrl(login).startsWith(Config.loginUrl + "?appid=appid&account=&"));

        js(login, "onLoginSuccess", "{\"code\":\"0\",\"errorMsg\":\"\",\"data\":{\"uid\":\"777\",\"token\":\"tk\","
                + "\"account\":\"bob\",\"password\":\"pw\"}}");
        waitFor(() -> !logins.isEmpty());
        JSONObject result = new JSONObject(logins.get(0));
        assertEquals("0", result.getString("code"));
        assertEquals("777", result.getString("uid"));
        assertEquals("tk", result.getString("token"));
        assertEquals("bob", info().getString("account", ""));
        assertEquals("pw", info().getString("password", ""));
        assertEquals("Welcome 777", welcome());
        // A successful result closes the page.
        assertTrue(login.isFinishing());
        Intent broadcast = shadowOf(game.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> MsgReceiver.MSG_ACTION.equals(intent.getAction())).findFirst().get();
        // The login broadcast is limited to the game's own package.
        assertEquals(game.getPackageName(), broadcast.getPackage());
    }

    /** startLogin with a saved account: autoLogin asks the backend stand-in (alice/secret). */
    private void autoLogin(String password) throws Exception {
        startGame("2.0");
        info().edit().putString("account", "alice").putString("password", password).commit();
        DorvaFen.startLogin(game, iLogin);
        // No page opens here; the callback gets the backend's answer for the saved account.
        waitFor(() -> !logins.isEmpty());
    }

    @Test
    public void autoLoginWithSavedAccount() throws Exception {
        autoLogin("secret");
        // The backend answers the matching password with uid 10001, which is saved together with a
        // token.
        assertEquals("10001", new JSONObject(logins.get(0)).getString("uid"));
        assertEquals("10001", info().getString("uid", ""));
        assertFalse(info().getString("token", "").isEmpty());
        assertEquals("Welcome 10001", welcome());
    }

    @Test
    public void autoLoginWithWrongPasswordSavesNothing() throws Exception {
        autoLogin("wrong");
        // A wrong password gives code "-1", with no toast and no uid or token saved.
        assertEquals("-1", new JSONObject(logins.get(0)).getString("code"));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", info().getString("uid", ""));
        assertFalse(info().contains("token"));
    }

    @Test
    public void logoutClearsAccount() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        info().edit().putString("account", "alice").putString("password", "secret").putString("uid", "1").commit();
        boolean[] loggedOut = {false};
        // The callback runs before Logout returns.
        DorvaFen.Logout(game, () -> loggedOut[0] = true);
        assertTrue(loggedOut[0]);
        // The default "x" is not returned, so the values are set to "" rather than removed.
        assertEquals("", info().getString("account", "x"));
        assertEquals("", info().getString("password", "x"));
        assertEquals("", info().getString("uid", "x"));
    }
}
