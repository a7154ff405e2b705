package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view: the engine is not part of this project,
 * so the view only shows one solid colour where the game would be drawn.
 */
public class UnityPlayer extends FrameLayout
{
  public UnityPlayer(Context context)
  {
    super(context);
    setBackgroundColor(0xFF1E5AA8);
    setFocusable(true);
  }
}
