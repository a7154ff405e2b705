/*
 * Appends one order record to the "google" queue in the "backend_data" preferences and starts the
 * submission that PollingService.PollingThread performs. It also checks whether a service with a
 * given class name is running.
 */
package com.dorvafen.backend;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorvafen.sdk.util.Config;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUtil
{
  public static void putGoogleData(Context context, Map<String, String> param)
  {
    try
    {
      SharedPreferences mPreferences = context.getSharedPreferences("backend_data", Context.MODE_PRIVATE);

      // Creates the queue container with the backend URL and an empty dataArray the first time, so
      // the following read always finds a parseable object.
      if (!mPreferences.contains("google"))
      {
        JSONObject obj = new JSONObject();
        Log.d("putGoogleData", "putGoogleData");
        obj.put("url", Config.GOOGLE_BACKEND_URL);

        JSONArray dataArray = new JSONArray();
        obj.put("dataArray", dataArray);

        mPreferences.edit().putString("google", obj.toString()).commit();
      }

      String str_json = mPreferences.getString("google", "");
      Log.d("str_json", str_json + ",");

      JSONObject obj = new JSONObject(str_json);

      JSONArray dataArray = obj.getJSONArray("dataArray");

      JSONObject temp = new JSONObject();

      // Each map entry becomes one field of the record; the record is later posted field by field
      // as form data.
      for (Map.Entry<String, String> entry : param.entrySet())
      {
        temp.put(entry.getKey(), entry.getValue());
      }

      Log.d("temp", temp + ",,");

      dataArray.put(temp);

      obj.put("dataArray", dataArray);

      // The record is committed before polling starts, so the polling thread reads it on its first
      // check.
      mPreferences.edit().putString("google", obj.toString()).commit();

      Log.d("temp obj", obj + ",,");

      Intent service = new Intent(context, PollingService.class);

      context.startService(service);

      // Calls startGoogleData on this instance directly, since it sets the preferences and
      // launches the polling thread; startService alone only runs onStartCommand.
      PollingService pollingService = new PollingService();

      pollingService.startGoogleData(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean isServiceRunning(Context mContext, String className)
  {
    boolean isRunning = false;

    ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);

    // Checks at most 30 running services and needs an exact match on the fully qualified class
    // name.
    List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);

    if (!(serviceList.size() > 0)) {
      return false;
    }
    for (int i = 0; i < serviceList.size(); i++) {
      if (!serviceList.get(i).service.getClassName().equals(className)) {
        continue;
      }
      isRunning = true;

      break;
    }

    return isRunning;
  }
}
