/*
 * Checks that the launcher intent starts UnityPlayerActivity and that a shown UnityPlayer fills
 * its content.
 */
package com.caldaza.pkmen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsThePlayerView() {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so this also checks which activity it
        // names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(launch.getComponent().getClassName().endsWith(".UnityPlayerActivity"));
        // The player is the first child of android.R.id.content, the container that setContentView
        // fills.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(0).isShown());
    }
}
