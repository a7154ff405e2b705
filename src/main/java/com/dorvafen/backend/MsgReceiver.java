/*
 * Receives the package-scoped "dorvafen" broadcasts sent by sendBroadcast and hands their "msg"
 * payload to the SDK's login or pay callback, chosen by the "tag" extra. A login message also
 * makes showWelcomeMsg display a toast naming the user id. The static resource and pkgName fields
 * are overwritten on every receive or toast call, so they hold the values from the latest context.
 */
package com.dorvafen.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgReceiver extends BroadcastReceiver
{
  public static String pkgName;

  public static Resources resource;

  /**
   * Tag values carry Config.PACKAGE_NAME as a prefix, so senders must build the same strings to be
   * routed here.
   */
  public final String LOGIN = Config.PACKAGE_NAME + "_LOGIN";

  public final String DORVAFEN_PAY = Config.PACKAGE_NAME + "_DORVAFEN_PAY";
  public static final String MSG_ACTION = "dorvafen";

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    resource = context.getResources();

    pkgName = context.getPackageName();

    if (action.equals(MSG_ACTION))
    {
      String tag = intent.getStringExtra("tag");

      // A tag matching neither LOGIN nor DORVAFEN_PAY is silently ignored.
      if (tag.equals(this.LOGIN))
      {
        String json_str = intent.getStringExtra("msg");

        // The raw string goes to the login callback before parsing, so the callback still runs
        // when the JSON lacks "uid" or is malformed; only the toast is skipped then.
        DorvaFen.iLogin.onLoginSuccess(json_str);
        try
        {
          JSONObject json = new JSONObject(json_str);

          String uid = json.getString("uid");

          showWelcomeMsg(context, uid);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
      else if (tag.equals(this.DORVAFEN_PAY))
      {
        Log.d("intent.getStringExtra", intent.getStringExtra("msg"));

        DorvaFen.iPay.onDorvafenPay(intent.getStringExtra("msg"));
      }
    }
  }

  public static void sendBroadcast(Context context, String tag, String msg)
  {
    Intent intent = new Intent();
    intent.setAction(MSG_ACTION);
    intent.putExtra("tag", tag);
    intent.putExtra("msg", msg);
    // Restricting the intent to the sender's own package keeps delivery inside this app; the
    // extras use the same "tag" and "msg" keys that onReceive reads.
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  public static void showWelcomeMsg(Context ctx, String uid)
  {
    resource = ctx.getResources();

    pkgName = ctx.getPackageName();

    LayoutInflater inflater = LayoutInflater.from(ctx);
    // Layout and view ids are found by name at runtime, so the host package must contain a layout
    // "mf_welcome_toast" with a TextView "tx_welcome_uid".
    View v = inflater.inflate(resource.getIdentifier("mf_welcome_toast", "layout", pkgName), null);

    TextView tx = v.findViewById(resource.getIdentifier("tx_welcome_uid", "id", pkgName));
    tx.setText("Welcome " + uid);
    Toast toast = new Toast(ctx);
    // Places the toast at the top of the screen, 10 pixels down.
    toast.setGravity(Gravity.TOP, 0, 10);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(v);
    toast.show();
  }
}
