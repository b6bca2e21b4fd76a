/*
 * Checks that VideoPlayerController, fetched from the module registry by name, pauses and resumes
 * the player of the VideoPlayerView on screen when called on the native-modules thread as
 * JavaScript would, and that with no such view both calls pass without an exception.
 */
package com.lanvenix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerControllerTest
{
  private final ReactNativeStandIn reactNative = new ReactNativeStandIn();
  private final VideoPlayerController controller = (VideoPlayerController) reactNative.module("VideoPlayerController");

  @Test
  public void jsPausesAndResumesThePlayerOnScreen() throws Exception
  {
    VideoPlayerView view = reactNative.createView("VideoPlayerView", JavaOnlyMap.of("videoObject", JavaOnlyMap.of("videoURL", Media.mp3(400))));
    SimpleExoPlayer player = ((VideoControlsView) view.findViewById(R.id.video_controls_view)).getExoPlayer();
    ReactNativeStandIn.run(300, player.getPlaybackLooper());
    // callFromJs joins its thread, so the method has returned before the clock runs; the 100 ms
    // run then lets its work reach the player.
    ReactNativeStandIn.callFromJs(controller::pause);
    ReactNativeStandIn.run(100, player.getPlaybackLooper());
    assertFalse(player.isPlaying());
    ReactNativeStandIn.callFromJs(controller::play);
    ReactNativeStandIn.run(100, player.getPlaybackLooper());
    assertTrue(player.isPlaying());
  }

  @Test
  public void withNoPlayerViewOnScreenNothingHappens() throws Exception
  {
    ReactNativeStandIn.callFromJs(controller::pause);
    ReactNativeStandIn.callFromJs(controller::play);
    // The calls run on the main looper here; a lookup without its null check would throw.
    ReactNativeStandIn.run(100, Looper.getMainLooper());
  }
}
