/*
 * React Native video view. The constructor builds a SimpleExoPlayer with its own track selector
 * and wires it to the small PlayerView and the custom controls. It adds a fullscreen layer to the
 * activity and a finished overlay over itself. playNow reads the videoObject map and prepares an
 * HLS or progressive source, merged with WebVTT subtitles when given, then starts playback. The
 * player listener emits onPlaybackFinished and shows the overlay a second later, while a separate
 * one-second ticker emits onTimeUpdate during playback. release stops the ticker, frees the player
 * and removes the fullscreen layer.
 */
package com.lanvenix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

@SuppressWarnings("FieldCanBeLocal")
public class VideoPlayerView extends RelativeLayout
{
  private SimpleExoPlayer exoPlayer;
  private PlayerView playerView;
  private FullscreenView fullscreenView;
  private VideoFinishedView videoFinishedView;
  private ReadableMap videoObject;
  private DefaultTrackSelector trackSelector;
  /**
   * Runs only the onTimeUpdate ticker, which release clears.
   */
  private Handler handler = new Handler();
  /**
   * Holds only the delayed showing of the finished overlay, which playNow clears.
   */
  private Handler videoFinishedHandler = new Handler();
  private VideoControlsView controls;
  private Activity activity;

  /**
   * initPlayer must come first because the listeners and both overlays use exoPlayer, playerView
   * and trackSelector; the finished overlay, added last, draws above the inflated content.
   */
  public VideoPlayerView(Context context, AttributeSet attrs, Activity activity)
  {
    super(context, attrs);
    this.activity = activity;
    LayoutInflater.from(context).inflate(R.layout.video_player_view, this, true);
    initPlayer();
    setupListeners();
    timeUpdateHandler();
    addFullscreenView();
    addVideoFinishedView();
    setupChromecast();
  }

  private void initPlayer()
  {
    trackSelector = new DefaultTrackSelector(getContext());
    exoPlayer = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).build();
    playerView = findViewById(R.id.ep_player_view);
    playerView.setPlayer(exoPlayer);
    playerView.setUseController(false);
    controls = findViewById(R.id.video_controls_view);
    // Controls start hidden and appear when the video surface is tapped.
    controls.setVisibility(INVISIBLE);
    // The same player and selector also go to the fullscreen controls, so both control sets steer
    // one playback.
    controls.setPlayer(exoPlayer, trackSelector);
    exoPlayer.addListener(new PlayerEventListener());
  }

  private void addVideoFinishedView()
  {
    videoFinishedView = new VideoFinishedView(getContext(), null, activity, this);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.MATCH_PARENT,
      RelativeLayout.LayoutParams.MATCH_PARENT
    );
    // Together with MATCH_PARENT, the overlay fills this view from its top-left corner.
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    addView(videoFinishedView, layoutParams);
    videoFinishedView.setVisibility(INVISIBLE);
  }

  private void addFullscreenView()
  {
    fullscreenView = new FullscreenView(getContext(), null, activity, playerView, exoPlayer, trackSelector);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    );
    // addContentView puts the layer in the activity window, outside this view, so it can cover the
    // screen; release removes it again.
    activity.addContentView(fullscreenView, layoutParams);
    fullscreenView.setVisibility(INVISIBLE);
  }

  public void setVideoObject(ReadableMap value)
  {
    videoObject = value;
  }

  public void playNow()
  {
    playNow(false);
  }

  public void playNow(boolean forceFromStart)
  {
    videoFinishedView.setVisibility(INVISIBLE);
    // A finished overlay still pending from the last media would cover this one.
    videoFinishedHandler.removeCallbacksAndMessages(null);
    // Without a video URL, nothing is prepared and the current player state stays as it is.
    if (videoObject.isNull("videoURL"))
    {
      return;
    }

    Uri videoURL = Uri.parse(videoObject.getString("videoURL"));
    // A non-null subtitlesURL selects the merged video and subtitle source.
    if (videoObject.hasKey("subtitlesURL") && videoObject.getString("subtitlesURL") != null)
    {
      Uri subtitlesURL = Uri.parse(videoObject.getString("subtitlesURL"));
      exoPlayer.prepare(mediaSource(videoURL, subtitlesURL));
    }
    else
    {
      exoPlayer.prepare(mediaSource(videoURL));
    }
    exoPlayer.setPlayWhenReady(true);

    // startFrom is in seconds; for example, 90 seeks to 90000 ms. Watch again skips this, so the
    // freshly prepared source plays from its start.
    if(!forceFromStart && videoObject.hasKey("startFrom"))
    {
      exoPlayer.seekTo(videoObject.getInt("startFrom") * 1000);
    }

    // Only an explicit true opens fullscreen; a missing key or false stays in the small view.
    if(videoObject.hasKey("startFullscreen") && videoObject.getBoolean("startFullscreen"))
    {
      enableFullscreen();
    }

    if (videoObject.hasKey("title") && videoObject.getString("title") != null)
    {
      TextView title = findViewById(R.id.video_title_text);
      title.setText(videoObject.getString("title"));
    }
  }

  private MediaSource mediaSource(Uri videoURL, Uri subtitlesURL)
  {
    MediaSource mediaSource = mediaSource(videoURL);
    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "LanveNix"));
    // Subtitles load as one WebVTT sample tagged "en", with an unset duration.
    MediaSource subtitles = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(subtitlesURL, Format.createTextSampleFormat(null, MimeTypes.TEXT_VTT, Format.NO_VALUE, "en"),  C.TIME_UNSET);
    // Merging adds the subtitle track to the video, so the controls can find a text renderer to
    // switch.
    return new MergingMediaSource(mediaSource, subtitles);
  }

  private MediaSource mediaSource(Uri videoURL)
  {
    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "LanveNix"));
    // Only the last path segment is checked, so the query string is ignored; for example, a path
    // ending in /a/index.m3u8 uses HLS and one ending in movie.mp4 is progressive.
    if (videoURL.getLastPathSegment().endsWith("m3u8"))
    {
      return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoURL);
    }
    else
    {
      return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoURL);
    }
  }

  private void enableFullscreen()
  {
    fullscreenView.setVisibility(VISIBLE);
    fullscreenView.getFullscreenPlayerView().getVideoSurfaceView().setVisibility(VISIBLE);
    // This is the PlayerView inside fullscreenView, found through the activity because that layer
    // lives in the activity's content.
    PlayerView fullscreenPlayerView = activity.findViewById(R.id.ep_fullscreen_player_view);
    // Moves the video output to the fullscreen view; FullscreenView's exit button moves it back.
    PlayerView.switchTargetView(exoPlayer, playerView, fullscreenPlayerView);
    playerView.setVisibility(INVISIBLE);
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    // Lets content draw under the status bar, which is made transparent below from API 21.
    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
  }

  class PlayerEventListener implements Player.EventListener
  {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
      Log.i("onPlayerStateChanged", "state changed");
      // The event is emitted at once, but the overlay waits 1000 ms and is dropped if playNow runs
      // first.
      if(playbackState == Player.STATE_ENDED)
      {
        Log.i("onPlayerStateChanged", "playback finished");
        ReactContext context = (ReactContext) getContext();
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit("onPlaybackFinished", null);
        videoFinishedHandler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            Log.d("onPlayerStateChanged", "adding VideoFinishedView");
            videoFinishedView.setVisibility(VISIBLE);
          }
        }, 1000);
      }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason)
    {
      Log.i("onTimelineChanged", "timeline changed");
    }
  }

  private void setupListeners()
  {
    findViewById(R.id.exo_fullscreen_button).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        enableFullscreen();
      }
    });

    View videoSurfaceView = playerView.getVideoSurfaceView();
    // A PlayerView can have no surface view, and then taps on the video never show the controls.
    if (videoSurfaceView != null)
    {
      videoSurfaceView.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          controls.show();
        }
      });
    }

    controls.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        controls.hide();
      }
    });
  }

  private void timeUpdateHandler()
  {
    final Runnable updateSec = new Runnable()
    {
      public void run()
      {
        if (exoPlayer.isPlaying())
        {
          // Integer division happens before rounding, so 2750 ms is reported as 2.0 seconds.
          double seconds = Math.round(exoPlayer.getCurrentPosition() / 1000);

          ReactContext context = (ReactContext) getContext();
          WritableMap payload = Arguments.createMap();
          payload.putDouble("seconds", seconds);
          context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("onTimeUpdate", payload);
        }
        // Reschedules until release, but emits only while playing.
        handler.postDelayed(this, 1000);
      }
    };
    // The first check runs one second after construction.
    handler.postDelayed(updateSec, 1000);
  }

  /**
   * Called when React Native drops the view: stops the time updates, releases the player and
   * removes the fullscreen overlay from the activity.
   */
  public void release()
  {
    handler.removeCallbacksAndMessages(null);
    exoPlayer.release();
    ((ViewGroup) fullscreenView.getParent()).removeView(fullscreenView);
  }

  /**
   * Empty; the constructor still calls it last.
   */
  private void setupChromecast()
  {

  }
}
