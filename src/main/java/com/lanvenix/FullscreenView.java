/*
 * Full-screen video layer that VideoPlayerView adds to the activity's content view, holding a
 * second PlayerView that shares the small view's player and track selector.
 * VideoPlayerView.enableFullscreen moves the video output here and switches the screen to
 * landscape. The exit button does the reverse: it hides this layer, hands the player back to the
 * small PlayerView, and restores portrait orientation, normal system UI and a gray status bar.
 */
package com.lanvenix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

public class FullscreenView extends RelativeLayout
{
  private PlayerView smallPlayerView;
  private PlayerView fullscreenPlayerView;
  private SimpleExoPlayer exoPlayer;
  private VideoControlsView fullscreenControls;
  private DefaultTrackSelector trackSelector;
  private Activity activity;

  /**
   * exoPlayer and trackSelector must be assigned before findViews runs, because findViews passes
   * them to the fullscreen controls.
   */
  public FullscreenView(Context context, AttributeSet attrs, Activity activity, PlayerView smallPlayerView, SimpleExoPlayer exoPlayer, DefaultTrackSelector trackSelector)
  {
    super(context, attrs);
    this.activity = activity;
    this.smallPlayerView = smallPlayerView;
    this.exoPlayer = exoPlayer;
    this.trackSelector = trackSelector;
    // Attaching the inflated layout to this view lets findViews find its children right away.
    LayoutInflater.from(context).inflate(R.layout.fullscreen_view, this, true);
    findViews();
    setBackgroundColor(Color.BLACK);
    setupListeners();
  }

  public PlayerView getFullscreenPlayerView()
  {
    return fullscreenPlayerView;
  }

  private void findViews()
  {
    fullscreenPlayerView = findViewById(R.id.ep_fullscreen_player_view);
    // The built-in controller is turned off because the VideoControlsView below drives the same
    // player.
    fullscreenPlayerView.setUseController(false);
    fullscreenControls = findViewById(R.id.fullscreen_controls_view);
    fullscreenControls.setPlayer(exoPlayer, trackSelector);
  }

  private void setupListeners()
  {
    // Leaving fullscreen: hand the player back to the small view and restore portrait UI
    findViewById(R.id.exo_fullscreen_button).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The overlay and its surface are hidden before switchTargetView moves the video output to
        // the small view, so the landscape surface does not stay on top of the portrait layout.
        setVisibility(INVISIBLE);
        fullscreenPlayerView.getVideoSurfaceView().setVisibility(INVISIBLE);
        smallPlayerView.setVisibility(VISIBLE);
        PlayerView.switchTargetView(exoPlayer, fullscreenPlayerView, smallPlayerView);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Window.setStatusBarColor exists only from API 21, so older devices keep their status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
          activity.getWindow().setStatusBarColor(Color.GRAY);
        }
      }
    });
  }
}
