/*
 * Background service that submits queued Google order records, reads server values, and offers
 * small helpers. onStartCommand starts threads that fill the static orderId, version and
 * randomString fields and sets currentLanguage. startGoogleData must run first for the polling
 * path, because it sets the mPreferences that PollingThread reads. The thread sends the first
 * record of the "google" JSON queue written by ServiceUtil.putGoogleData, drops it once the server
 * accepts it, and repeats. It retries every RETRY_DELAY milliseconds until the queue is empty,
 * then stops the service.
 */
package com.dorvafen.backend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingService extends Service
{
  /**
   * Holds the latest response from the order endpoint, shared between the POST and the callback.
   */
  String ret = "";
  public static final String SHARED_MAIN_XML = "backend_data.xml";
  /**
   * Joined with the package name and "shared_prefs" to find the backing file, which is deleted
   * once the queue is empty.
   */
  public static final String DATA_URL = "/data/data/";
  SharedPreferences mPreferences = null;

  static Context ct = null;
  public static String orderId;

  public static String randomString;

  public static boolean threadIsRun = false;

  public static String currentLanguage = "";

  public static String version = "";

  static final long RETRY_DELAY = 3000;

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    Log.d("服务启动", "服务启动");

    // The three lookups run concurrently, so orderId, version and randomString may still hold old
    // or null values while they are in flight.
    Thread thread = new Thread(new webSetOrderId());
    thread.start();
    Thread thread1 = new Thread(new webSetVersion());
    thread1.start();
    Thread thread2 = new Thread(new randomThread());
    thread2.start();

    currentLanguage();

    return super.onStartCommand(intent, flags, startId);
  }

  public void onDestroy()
  {
    Log.e("服务死掉", "服务死掉");
    super.onDestroy();
  }

  public void onCreate()
  {
    Log.e("服务创建", "服务创建");
    super.onCreate();
  }

  public void startGoogleData(Context context)
  {
    // Uses the same "backend_data" preferences that ServiceUtil.putGoogleData writes the queue
    // into.
    this.mPreferences = context.getSharedPreferences("backend_data", Context.MODE_PRIVATE);
    ct = context;

    Log.d("mPreferences1", this.mPreferences + ",");
    PollingThread mThread = new PollingThread();
    mThread.start();
    Log.d("google data post start", "google data post start");
  }

  class PollingThread extends Thread
  {
    PollingThread()
    {
    }

    public void run()
    {
      // 提交失败时隔一段时间重试，直到订单提交完成
      while (checkGoogleOrder() == -1)
      {
        try
        {
          Thread.sleep(RETRY_DELAY);
        }
        catch (InterruptedException e)
        {
          break;
        }
      }
      stopSelf();
      Log.e("服务停止", "服务停止");
    }

    /**
     * Returns -2 when there is nothing to send, 0 when the queue was fully submitted, and -1 for
     * any rejected code or exception.
     */
    public int checkGoogleOrder()
    {
      try
      {
        Log.e("mPreferences", PollingService.this.mPreferences + ",");

        String str_json = PollingService.this.mPreferences.getString("google", "");

        Log.e("str_json+++++++", str_json + ",");

        if (str_json.equals(""))
        {
          return -2;
        }

        JSONObject obj = new JSONObject(str_json);

        JSONArray arr = obj.getJSONArray("dataArray");

        if (arr.length() <= 0)
        {
          return -2;
        }

        // Only the oldest record is sent per call; each of its keys becomes one form field of the
        // POST.
        JSONObject temp_obj = arr.getJSONObject(0);

        Iterator<?> it = temp_obj.keys();

        List<NameValuePair> params = new ArrayList<>();
        while (it.hasNext())
        {
          String key = it.next().toString();

          String value = temp_obj.getString(key);

          params.add(new BasicNameValuePair(key, value));
        }

        Log.d("params", params + ",");

        PollingService.this.ret = NetUtils.httpPost(Config.GOOGLE_BACKEND_URL, params);

        Log.e("FUCK", "server------" + PollingService.this.ret);

        JSONObject retJson = new JSONObject(PollingService.this.ret);
        // Codes 0 and -9 both count as accepted; any other code falls through to return -1 and the
        // record is retried.
        if ((retJson.getInt("code") == 0) || (retJson.getInt("code") == -9))
        {
          Log.d("code:", retJson.getInt("code") + ",");
          DorvaFen.iPay.onDorvafenPay(PollingService.this.ret);

          Log.d("Notification return", PollingService.this.ret + ",");
          // 只删掉已提交的这一条（其间可能又存了新的），其余的接着提交
          JSONArray stored = new JSONObject(PollingService.this.mPreferences.getString("google", str_json)).getJSONArray("dataArray");
          JSONArray rest = new JSONArray();
          for (int i = 0; i < stored.length(); i++)
          {
            if (!stored.getJSONObject(i).toString().equals(temp_obj.toString()))
            {
              rest.put(stored.get(i));
            }
          }
          if (rest.length() > 0)
          {
            PollingService.this.mPreferences.edit().putString("google", obj.put("dataArray", rest).toString()).commit();
            return checkGoogleOrder();
          }
          // Clears every key in backend_data, not just "google", and then removes the file.
          PollingService.this.mPreferences.edit().clear().commit();

          File file = new File(DATA_URL + DorvaFen.context.getPackageName() + "/shared_prefs", SHARED_MAIN_XML);
          if (file.exists())
          {
            file.delete();
            Log.d("文件删除成功", "文件删除成功");
          }
          return 0;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        Log.e("提交订单-1", "提交订单-1");
      }return -1;
    }
  }

  class paySuccessCall extends Thread
  {
    paySuccessCall()
    {
    }

    public void run()
    {
      try
      {
        String reUid = MF_App_Info.getInstance().getCallUid();
        String reToken = MF_App_Info.getInstance().getCallToken();
        String reAppid = MF_App_Info.getInstance().getCallAppid();

        Log.e("reUid", reUid + ",");
        Log.e("reAppid", reAppid + ",");

        // Query values are appended as they are, and the response must carry data.mocoin, which
        // becomes the stored balance.
        String link = Config.paySuccessCall + "appId=" + reAppid + "&accessToken=" + reToken + "&userId=" + reUid;

        String rspValue = NetUtils.httpGet(link);

        JSONObject rspObj = new JSONObject(rspValue);
        JSONObject mfData = rspObj.getJSONObject("data");

        String mCoin = mfData.getString("mocoin");

        MF_App_Info.getInstance().setMfBalance(mCoin);

        Log.d("mCoin", mCoin + ",");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }

  public String currentLanguage()
  {
    // Takes the language code of the current resource locale, such as "en", and also stores it in
    // the static field.
    Locale locale = getResources().getConfiguration().locale;

    currentLanguage = locale.getLanguage();

    Log.d("language", currentLanguage);

    return currentLanguage;
  }

  public static class webSetOrderId extends Thread
  {
    public void run()
    {
      String ret1 = NetUtils.httpGet(Config.ORDERID);

      Log.e("ret1", ret1 + ",");
      try
      {
        JSONObject retId = new JSONObject(ret1);
        PollingService.orderId = retId.getString("orderId");
      }
      catch (Exception e)
      {
        // On any failure, network or parse, the SDK handler gets a CHECKNET message and orderId
        // keeps its earlier value.
        Message msg = new Message();
        msg.what = DorvaFen.CHECKNET;
        DorvaFen.mHandler.sendMessage(msg);
        e.printStackTrace();
      }
    }
  }

  public static class webSetVersion extends Thread
  {
    public void run()
    {
      String ret1 = NetUtils.httpGet(Config.Version);

      Log.e("version ret1", ret1 + ",");
      try
      {
        JSONObject retVersion = new JSONObject(ret1);

        PollingService.version = retVersion.getString("version");
      }
      catch (Exception e)
      {
        // Same failure handling as webSetOrderId, leaving version unchanged.
        Message msg = new Message();
        msg.what = DorvaFen.CHECKNET;
        DorvaFen.mHandler.sendMessage(msg);
        e.printStackTrace();
      }
    }
  }

  //随机数：生成8位随机字符串
  public static class randomThread implements Runnable {
    @Override
    public void run() {
      PollingService.randomNumber(8);
    }
  }

  /**
   * Picks num characters uniformly from the 36 lowercase letters and digits, for example 3 picks
   * such as "k4z", and stores the result in randomString too; num of 0 yields "".
   */
  public static String randomNumber(int num)
  {
    String str = "abcdefghijklmnopqrstuvwxyz0123456789";
    Random random = new Random();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < num; i++)
    {
      int number = random.nextInt(str.length());
      sb.append(str.charAt(number));
    }
    randomString = sb.toString();
    return randomString;
  }

  public static String readPublicKey(Context context, String filename)
  {
    try
    {
      Log.e("readPublicKey context", context + ",");
      Log.e("readPublicKey fileName", filename + ",");

      // Reads a file from the app's assets and joins its lines with the line breaks removed; an
      // IOException gives "".
      InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(filename));

      Log.e("inputReader", inputReader + ",");

      BufferedReader bufReader = new BufferedReader(inputReader);

      String result = "";
      String line = "";
      do
      {
        if ((line = bufReader.readLine()) == null)
        {
          bufReader.close();
          return result;
        }

        result = result + line;
      }
      while (true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return "";
    }
  }

  public static boolean isNetworkAvailable(Context context)
  {
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (cm != null)
    {
      NetworkInfo ni = cm.getActiveNetworkInfo();
      // True only when an active network exists and is both reported connected and in the
      // CONNECTED state.
      if ((ni != null) && (ni.isConnected()) && (ni.getState() == NetworkInfo.State.CONNECTED))
      {
        Log.e("当前网络可用", "当前网络可用");

        return true;
      }
    }

    return false;
  }
}
