package com.lanvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest
{
  private final ReactNativeStandIn reactNative = new ReactNativeStandIn();

  private VideoPlayerView create(Object... videoObject)
  {
    return reactNative.createView("VideoPlayerView", JavaOnlyMap.of("videoObject", JavaOnlyMap.of(videoObject)));
  }

  private static SimpleExoPlayer player(VideoPlayerView view)
  {
    return ((VideoControlsView) view.findViewById(R.id.video_controls_view)).getExoPlayer();
  }

  @Test
  public void viewFromTheManagerPlaysVideoURLAndShowsTitle() throws Exception
  {
    String url = Media.mp3(80);
    VideoPlayerView view = create("videoURL", url, "title", "Pilot");
    SimpleExoPlayer player = player(view);
    ReactNativeStandIn.run(300, player.getPlaybackLooper());
    assertTrue(player.isPlaying());
    assertEquals(Uri.parse(url), player.getCurrentMediaItem().playbackProperties.uri);
    assertEquals("Pilot", ((TextView) view.findViewById(R.id.video_title_text)).getText().toString());
  }
}
