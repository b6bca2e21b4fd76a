/*
 * Exercises the player's on-screen controls through a VideoPlayerView made by the view manager for
 * a 1000-frame silent MP3. Tests click widgets or send key events by resource id, then advance
 * virtual time on both the main and the playback looper so the resulting messages are handled
 * before visibility, player state or label text is asserted.
 */
package com.lanvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest
{
  private final ReactNativeStandIn reactNative = new ReactNativeStandIn();
  private VideoPlayerView view;
  private View controls;
  private SimpleExoPlayer player;

  @Before
  public void playAVideo() throws Exception
  {
    // 1000 frames at about 26 ms make roughly 26 s, hence the 00:26 duration label.
    view = reactNative.createView("VideoPlayerView", JavaOnlyMap.of("videoObject", JavaOnlyMap.of("videoURL", Media.mp3(1000))));
    controls = view.findViewById(R.id.video_controls_view);
    player = ((VideoControlsView) controls).getExoPlayer();
    // 300 ms of clock lets the player prepare and start playing before each test.
    run(300);
  }

  private void run(long millis) throws InterruptedException
  {
    ReactNativeStandIn.run(millis, player.getPlaybackLooper());
  }

  private void click(View parent, int id)
  {
    parent.findViewById(id).performClick();
  }

  private String text(int id)
  {
    return ((TextView) controls.findViewById(id)).getText().toString();
  }

  @Test
  public void tapsShowAndHideTheControlsWhichHideAfterThreeSecondsOnlyWhilePlaying() throws Exception
  {
    // Controls hide after 3 s of play; a surface tap shows them, still up at 2.9 s and gone by 3.1
    // s; while paused they stay past 4 s; a tap on the controls hides them at once.
    View videoSurface = ((PlayerView) view.findViewById(R.id.ep_player_view)).getVideoSurfaceView();
    run(3000);
    assertEquals(View.INVISIBLE, controls.getVisibility());
    videoSurface.performClick();
    run(2900);
    assertEquals(View.VISIBLE, controls.getVisibility());
    run(200);
    assertEquals(View.INVISIBLE, controls.getVisibility());
    click(controls, R.id.pause_button);
    videoSurface.performClick();
    run(4000);
    assertEquals(View.VISIBLE, controls.getVisibility());
    controls.performClick();
    assertEquals(View.INVISIBLE, controls.getVisibility());
  }

  @Test
  public void playPauseRewindAndFastForwardDriveThePlayer() throws Exception
  {
    assertEquals(View.VISIBLE, controls.findViewById(R.id.pause_button).getVisibility());
    click(controls, R.id.pause_button);
    run(10);
    assertFalse(player.isPlaying());
    assertEquals(View.VISIBLE, controls.findViewById(R.id.play_button).getVisibility());
    assertEquals(View.INVISIBLE, controls.findViewById(R.id.pause_button).getVisibility());
    // From 5000 ms, fast-forward reaches 15000 and rewind 5000 again: steps of 10 s, visible
    // without running the clock.
    player.seekTo(5000);
    click(controls, R.id.exo_ffwd);
    assertEquals(15000, player.getCurrentPosition());
    click(controls, R.id.exo_rew);
    assertEquals(5000, player.getCurrentPosition());
    click(controls, R.id.play_button);
    run(300);
    assertTrue(player.isPlaying());
    assertEquals(View.INVISIBLE, controls.findViewById(R.id.play_button).getVisibility());
  }

  @Test
  public void labelsFollowThePlayerAndAScrubSeeksUnlessCanceled() throws Exception
  {
    click(controls, R.id.pause_button);
    player.seekTo(5000);
    run(1000);
    assertEquals("00:05", text(R.id.exo_position));
    assertEquals("00:26", text(R.id.controls_duration));
    View timeBar = controls.findViewById(R.id.exo_progress);
    // Two D-pad steps scrub ahead; comparing mm:ss strings works because that format sorts in time
    // order.
    KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
    timeBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
    timeBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
    String scrubbed = text(R.id.exo_position);
    assertTrue(scrubbed.compareTo("00:05") > 0);
    // Enter ends the scrub with a seek, so the label keeps the scrubbed time after a second of
    // clock.
    timeBar.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    run(1000);
    assertEquals(scrubbed, text(R.id.exo_position));
    long position = player.getCurrentPosition();
    // Disabling the time bar mid-scrub cancels it, so the player's position must not change.
    timeBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
    timeBar.setEnabled(false);
    assertEquals(position, player.getCurrentPosition());
  }

  @Test
  public void detachedControlsStopTickingUntilAttachedAgain() throws Exception
  {
    ViewGroup root = (ViewGroup) view.getParent();
    click(controls, R.id.pause_button);
    player.seekTo(5000);
    // Detached, the label stays at 00:00 for 2 s though the player sits at 5 s; reattaching and 1
    // s of clock show 00:05.
    root.removeView(view);
    run(2000);
    assertEquals("00:00", text(R.id.exo_position));
    root.addView(view);
    run(1000);
    assertEquals("00:05", text(R.id.exo_position));
  }

  @Test
  public void fullscreenButtonsMoveThePlayerToTheOverlayInLandscapeAndBack() throws Exception
  {
    PlayerView smallPlayerView = view.findViewById(R.id.ep_player_view);
    PlayerView fullscreenPlayerView = reactNative.activity.findViewById(R.id.ep_fullscreen_player_view);
    View fullscreenView = (View) fullscreenPlayerView.getParent();
    // Fullscreen moves the same player into the activity's overlay, hides the small view and asks
    // for landscape; the overlay's fullscreen button reverses all three and returns to portrait.
    click(view, R.id.exo_fullscreen_button);
    assertEquals(View.VISIBLE, fullscreenView.getVisibility());
    assertSame(player, fullscreenPlayerView.getPlayer());
    assertEquals(View.INVISIBLE, smallPlayerView.getVisibility());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reactNative.activity.getRequestedOrientation());
    click(fullscreenView, R.id.pause_button);
    run(10);
    assertFalse(player.isPlaying());
    // Play pressed in fullscreen is checked only after leaving it, so the play request must
    // survive the move back.
    click(fullscreenView, R.id.play_button);
    click(fullscreenView, R.id.exo_fullscreen_button);
    assertEquals(View.INVISIBLE, fullscreenView.getVisibility());
    assertSame(player, smallPlayerView.getPlayer());
    assertEquals(View.VISIBLE, smallPlayerView.getVisibility());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reactNative.activity.getRequestedOrientation());
    run(100);
    assertTrue(player.isPlaying());
  }
}
