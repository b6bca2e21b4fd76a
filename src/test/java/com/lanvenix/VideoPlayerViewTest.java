/*
 * Tests VideoPlayerView end to end through its view manager: videoObject keys are set on create or
 * update, silent MP3s and small playlist or subtitle files are written to temp files, and virtual
 * time advances on both loopers. Assertions read the ExoPlayer behind the controls view, label
 * texts, the finished overlay's visibility and the events recorded by ReactNativeStandIn.
 */
package com.lanvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest
{
  private final ReactNativeStandIn reactNative = new ReactNativeStandIn();
  private VideoPlayerView view;
  private SimpleExoPlayer player;

  /**
   * Arguments alternate key and value, as JavaOnlyMap.of takes them.
   */
  private void create(Object... videoObject)
  {
    view = reactNative.createView("VideoPlayerView", JavaOnlyMap.of("videoObject", JavaOnlyMap.of(videoObject)));
    player = ((VideoControlsView) view.findViewById(R.id.video_controls_view)).getExoPlayer();
  }

  private void update(Object... videoObject)
  {
    reactNative.updateProps("VideoPlayerView", view, JavaOnlyMap.of("videoObject", JavaOnlyMap.of(videoObject)));
  }

  private void run(long millis) throws InterruptedException
  {
    ReactNativeStandIn.run(millis, player.getPlaybackLooper());
  }

  private String text(View parent, int id)
  {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  private View finishedView()
  {
    return (View) view.findViewById(R.id.watch_again_button).getParent();
  }

  @Test
  public void viewFromTheManagerPlaysVideoURLAndShowsTitle() throws Exception
  {
    String url = Media.mp3(80);
    create("videoURL", url, "title", "Pilot");
    run(300);
    assertTrue(player.isPlaying());
    assertEquals(Uri.parse(url), player.getCurrentMediaItem().playbackProperties.uri);
    assertEquals("Pilot", text(view, R.id.video_title_text));
  }

  @Test
  public void startFromSeeksInSecondsAndStartFullscreenEntersFullscreen() throws Exception
  {
    create("videoURL", Media.mp3(200), "startFrom", 3, "startFullscreen", true);
    run(100);
    // startFrom is given in seconds: 3 puts the position at 3000 ms or more after 100 ms of clock.
    assertTrue(player.getCurrentPosition() >= 3000);
    PlayerView fullscreenPlayerView = reactNative.activity.findViewById(R.id.ep_fullscreen_player_view);
    assertSame(player, fullscreenPlayerView.getPlayer());
  }

  @Test
  public void m3u8PlaysAsHlsAndOtherURLsProgressively() throws Exception
  {
    create("videoURL", Media.mp3(80));
    run(300);
    assertNull(player.getCurrentManifest());
    // A one-segment HLS playlist with a 4 s target and a 4 s segment over a 160-frame MP3; the
    // .m3u8 suffix must bring an HlsManifest and a 00:04 duration, while the plain MP3 had no
    // manifest.
    String playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\n" + Media.mp3(160) + "\n#EXT-X-ENDLIST\n";
    update("videoURL", Media.write(".m3u8", 1, playlist.getBytes()));
    run(300);
    assertTrue(player.getCurrentManifest() instanceof HlsManifest);
    assertEquals("00:04", text(view, R.id.controls_duration));
  }

  @Test
  public void videoObjectWithoutTitleKeepsTitleAndNullVideoURLOnlyHidesFinishedView() throws Exception
  {
    create("videoURL", Media.mp3(20), "title", "Pilot");
    // 20 frames last about half a second, so 2 s of clock ends playback and shows the overlay.
    run(2000);
    assertEquals(View.VISIBLE, finishedView().getVisibility());
    // An update with a null videoURL only hides the overlay, its new title included; later updates
    // without a title keep Pilot.
    update("videoURL", null, "title", "Other");
    assertEquals(View.INVISIBLE, finishedView().getVisibility());
    assertEquals("Pilot", text(view, R.id.video_title_text));
    ReactNativeStandIn.events.clear();
    update("videoURL", Media.mp3(20));
    run(700);
    assertTrue(ReactNativeStandIn.events.contains("onPlaybackFinished"));
    update("videoURL", Media.mp3(80));
    run(1000);
    assertTrue(player.isPlaying());
    assertEquals(View.INVISIBLE, finishedView().getVisibility());
    assertEquals("Pilot", text(view, R.id.video_title_text));
  }

  @Test
  public void finishedPlaybackTellsJsThenShowsOverlayWhoseButtonsReplayFromStartAndAskForNext() throws Exception
  {
    create("videoURL", Media.mp3(80), "startFrom", 1);
    // Starting 1 s into an 80-frame clip of about 2.1 s finishes within 1.2 s; onPlaybackFinished
    // is sent by then, while the overlay appears only after more clock.
    run(1200);
    assertTrue(ReactNativeStandIn.events.contains("onPlaybackFinished"));
    assertEquals(View.INVISIBLE, finishedView().getVisibility());
    run(1000);
    assertEquals(View.VISIBLE, finishedView().getVisibility());
    // Watch again hides the overlay and replays from the start, not from startFrom, since the
    // position is under 1000 ms.
    view.findViewById(R.id.watch_again_button).performClick();
    run(300);
    assertEquals(View.INVISIBLE, finishedView().getVisibility());
    assertTrue(player.isPlaying());
    assertTrue(player.getCurrentPosition() < 1000);
    view.findViewById(R.id.next_episode_button).performClick();
    assertTrue(ReactNativeStandIn.events.contains("onNextTapped"));
  }

  @Test
  public void jsGetsWholeSecondsOnceASecondWhilePlaying() throws Exception
  {
    create("videoURL", Media.mp3(400));
    // 3050 ms of playing yields ticks at 0, 1 and 2 s, each as whole seconds; pausing stops them,
    // so 2 more seconds add none.
    run(3050);
    player.setPlayWhenReady(false);
    run(2000);
    assertEquals(Arrays.asList("onTimeUpdate {seconds=0.0}", "onTimeUpdate {seconds=1.0}", "onTimeUpdate {seconds=2.0}"),
        ReactNativeStandIn.events);
  }

  @Test
  public void droppedViewStopsTimeUpdatesReleasesThePlayerAndRemovesTheOverlay() throws Exception
  {
    create("videoURL", Media.mp3(400));
    run(1050);
    // Dropping must stop the ticks after the single one at 0 s, leave the player idle and remove
    // the fullscreen overlay from the activity.
    reactNative.dropView("VideoPlayerView", view);
    // The released player's looper has quit.
    ReactNativeStandIn.run(2000, Looper.getMainLooper());
    assertEquals(Arrays.asList("onTimeUpdate {seconds=0.0}"), ReactNativeStandIn.events);
    assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    assertNull(reactNative.activity.findViewById(R.id.ep_fullscreen_player_view));
  }

  @Test
  public void subtitlesStartOffAndTheButtonSwitchesThemOnAcrossPausesAndOff() throws Exception
  {
    String vtt = "WEBVTT\n\n00:00.000 --> 00:10.000\nHello\n";
    create("videoURL", Media.mp3(400), "subtitlesURL", Media.write(".vtt", 1, vtt.getBytes()));
    View subtitlesButton = view.findViewById(R.id.video_controls_view).findViewById(R.id.exo_subtitles_button);
    // Before the tracks are mapped the button does nothing.
    subtitlesButton.performClick();
    run(300);
    assertTrue(player.getCurrentCues().isEmpty());
    // Once tracks are mapped, a click turns subtitles on; pausing and resuming must not turn them
    // off, so the cue spanning 0 to 10 s shows Hello.
    subtitlesButton.performClick();
    run(300);
    player.setPlayWhenReady(false);
    player.setPlayWhenReady(true);
    run(300);
    assertEquals("Hello", player.getCurrentCues().get(0).text.toString());
    // A third click switches them off again.
    subtitlesButton.performClick();
    run(300);
    assertTrue(player.getCurrentCues().isEmpty());
  }
}
