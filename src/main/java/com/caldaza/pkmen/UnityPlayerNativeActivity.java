/*
 * Shows a UnityPlayer as the whole content of the activity and gives it input focus once it is
 * created.
 */
package com.caldaza.pkmen;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity
{
  protected UnityPlayer mUnityPlayer;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.mUnityPlayer = new UnityPlayer(this);
    setContentView(this.mUnityPlayer);
    // Focus is requested after setContentView, once the player is attached to the window.
    this.mUnityPlayer.requestFocus();
  }
}
