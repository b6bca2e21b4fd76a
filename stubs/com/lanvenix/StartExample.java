/*
 * The README's start example, not a test: React Native's part of starting the app, under
 * Robolectric. It launches MainActivity, creates the VideoPlayerController module and a
 * VideoPlayerView through the project's package, sets videoObject from -D options (videoURL,
 * subtitlesURL, title, startFrom, startFullscreen) and prints each event JavaScript gets until
 * playback finishes, or -Dseconds (600) of the clock have run.
 */
package com.lanvenix;

import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartExample
{
  @Test
  public void start() throws Exception
  {
    ReactNativeStandIn reactNative = new ReactNativeStandIn();
    ReactNativeStandIn.print = true;
    reactNative.module("VideoPlayerController");
    JavaOnlyMap videoObject = JavaOnlyMap.of("videoURL", System.getProperty("videoURL"),
        "subtitlesURL", System.getProperty("subtitlesURL"), "title", System.getProperty("title"),
        "startFullscreen", Boolean.getBoolean("startFullscreen"));
    if (Integer.getInteger("startFrom") != null)
    {
      videoObject.putInt("startFrom", Integer.getInteger("startFrom"));
    }
    VideoPlayerView view = reactNative.createView("VideoPlayerView", JavaOnlyMap.of("videoObject", videoObject));
    Looper playbackLooper = ((VideoControlsView) view.findViewById(R.id.video_controls_view)).getExoPlayer().getPlaybackLooper();
    for (int second = 0; second < Integer.getInteger("seconds", 600) && !ReactNativeStandIn.events.contains("onPlaybackFinished"); second++)
    {
      ReactNativeStandIn.run(1000, playbackLooper);
    }
  }
}
