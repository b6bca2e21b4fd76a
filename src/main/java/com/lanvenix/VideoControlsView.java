/*
 * Custom controls over one SimpleExoPlayer. The play, pause, ten-second rewind and fast-forward
 * buttons call the player directly. A player listener swaps the play and pause buttons, starts the
 * auto-hide, and refreshes the duration when the timeline changes. A once-a-second ticker copies
 * the position and buffered position into a DefaultTimeBar that replaces a layout placeholder at
 * build time. Scrubbing only rewrites the position text until release, when it seeks. Subtitles
 * are switched through the track selector's per-renderer disabled flag.
 */
package com.lanvenix;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;

import java.util.Formatter;
import java.util.Locale;

/**
 * Custom play, pause, seek, subtitle and time-bar controls for one SimpleExoPlayer. setPlayer must
 * run before any button is used and before the first time-bar tick, one second after the view is
 * attached.
 */
@SuppressWarnings({"FieldCanBeLocal", "FieldMayBeFinal"})
public class VideoControlsView extends RelativeLayout
{
  // Null until setPlayer; show, updateDuration, the ticker and every button dereference it.
  private SimpleExoPlayer exoPlayer;
  private DefaultTrackSelector trackSelector;
  private ImageButton playButton;
  private ImageButton pauseButton;
  // Holds at most the one pending auto-hide; removeCallbacksAndMessages(null) drops it.
  private Handler hideControlsHandler = new Handler();
  private Handler timeBarHandler = new Handler();
  private Runnable timeBarTicker;
  // One builder and formatter are reused for every time string that Util.getStringForTime writes.
  private StringBuilder formatBuilder = new StringBuilder();
  private Formatter formatter;
  private TimeBar timeBar;
  private TextView positionView;
  private TextView durationView;
  // Shared by the small and the fullscreen controls, which drive the same player.
  private static boolean isSubtitlesEnabled = false;

  public VideoControlsView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.video_controls_view, this, true);
    findViews();
    initialLayout();
    setupOnClickListener();
    // The formatter is created after findViews, which is safe because the ticker built there first
    // runs one second after attach.
    formatter = new Formatter(formatBuilder, Locale.getDefault());
  }

  public void setPlayer(SimpleExoPlayer player, DefaultTrackSelector trackSelector)
  {
    this.exoPlayer = player;
    // Each call registers another listener, so calling it twice on the same player would handle
    // every event twice.
    this.exoPlayer.addListener(new PlayerEventListener());
    this.trackSelector = trackSelector;
  }

  public SimpleExoPlayer getExoPlayer()
  {
    return exoPlayer;
  }

  public void updateDuration()
  {
    long durationMs = exoPlayer.getContentDuration();
    timeBar.setDuration(durationMs);
    String durationText = Util.getStringForTime(formatBuilder, formatter, durationMs);
    durationView.setText(durationText);
  }

  public void show()
  {
    setVisibility(VISIBLE);
    // Cancels an earlier countdown so the 3000 ms restarts from this call; while paused, the
    // controls stay up until hide().
    hideControlsHandler.removeCallbacksAndMessages(null);
    if (exoPlayer.isPlaying())
    {
      hideControlsHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          setVisibility(INVISIBLE);
        }
      }, 3000);
    }
  }

  public void hide()
  {
    setVisibility(INVISIBLE);
  }

  private void findViews()
  {
    playButton = findViewById(R.id.play_button);
    pauseButton = findViewById(R.id.pause_button);
    durationView = findViewById(R.id.controls_duration);
    positionView = findViewById(R.id.exo_position);
    positionView.setText("00:00");
    setupTimeBar();
  }

  @SuppressWarnings("ConstantConditions")
  private void setupTimeBar()
  {
    // Swap the layout placeholder for a DefaultTimeBar at the same position
    View timeBarPlaceholder = findViewById(R.id.exo_progress_placeholder);
    // Null attributes give a DefaultTimeBar with its default styling.
    DefaultTimeBar defaultTimeBar = new DefaultTimeBar(getContext(), null, 0, null);
    defaultTimeBar.setId(R.id.exo_progress);
    // Reusing the placeholder's layout params keeps its RelativeLayout position rules.
    defaultTimeBar.setLayoutParams(timeBarPlaceholder.getLayoutParams());
    ViewGroup timeBarParent = (ViewGroup) timeBarPlaceholder.getParent();
    // The index keeps the new bar in the placeholder's place in the child and drawing order.
    int timeBarIndex = timeBarParent.indexOfChild(timeBarPlaceholder);
    timeBarParent.removeView(timeBarPlaceholder);
    timeBarParent.addView(defaultTimeBar, timeBarIndex);
    this.timeBar = defaultTimeBar;
    timeBar.addListener(new TimeBarListener());
    // Repeats every second while the view is attached and reads exoPlayer on every tick.
    timeBarTicker = new Runnable()
    {
      public void run()
      {
        long currentPosition = exoPlayer.getCurrentPosition();
        timeBar.setPosition(currentPosition);
        timeBar.setBufferedPosition(exoPlayer.getBufferedPosition());
        // Negative positions show as 00:00 instead of being formatted.
        if(currentPosition < 0)
        {
          positionView.setText("00:00");
        }
        else
        {
          String positionText = Util.getStringForTime(formatBuilder, formatter, currentPosition);
          positionView.setText(positionText);
        }
        // Reposting itself yields one tick per second until onDetachedFromWindow removes it.
        timeBarHandler.postDelayed(this, 1000);
      }
    };
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Starts the ticker, again after each onDetachedFromWindow.
    timeBarHandler.postDelayed(timeBarTicker, 1000);
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Removing the pending tick stops further reads of the player after detach.
    timeBarHandler.removeCallbacks(timeBarTicker);
  }

  private void initialLayout()
  {
    // Starts in the paused look, with only the play button shown.
    pauseButton.setVisibility(INVISIBLE);
  }

  // Switches only the first text renderer. With no text renderer it does nothing and
  // isSubtitlesEnabled is left unchanged, as it is before the tracks are mapped.
  private void setSubtitlesEnabled(boolean enabled)
  {
    // Null until the selector has mapped the current media's tracks.
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null)
    {
      return;
    }
    int rendererCount = mappedTrackInfo.getRendererCount();
    for (int i = 0; i < rendererCount; ++i)
    {
      // Renderer indexes of the player and of the mapped track info line up, so i names the same
      // renderer in both.
      if (exoPlayer.getRendererType(i) != C.TRACK_TYPE_TEXT)
      {
        continue;
      }

      // buildUponParameters starts from the current parameters, so other selector settings
      // survive; disabled set to true hides subtitles.
      trackSelector.setParameters(trackSelector.buildUponParameters()
          .setRendererDisabled(i, !enabled));
      isSubtitlesEnabled = enabled;
      break;
    }
  }

  private void setupOnClickListener()
  {
    findViewById(R.id.pause_button).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        exoPlayer.setPlayWhenReady(false);
      }
    });

    findViewById(R.id.play_button).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        exoPlayer.setPlayWhenReady(true);
      }
    });

    findViewById(R.id.exo_rew).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Steps back 10000 ms from the current position; for example, from 25000 ms it seeks to
        // 15000 ms.
        exoPlayer.seekTo(exoPlayer.getCurrentPosition() - 10000);
      }
    });

    findViewById(R.id.exo_ffwd).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        exoPlayer.seekTo(exoPlayer.getCurrentPosition() + 10000);
      }
    });

    findViewById(R.id.exo_subtitles_button).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Toggling reads the static flag, so it flips the state shared with the other controls
        // instance.
        setSubtitlesEnabled(!isSubtitlesEnabled);
      }
    });
  }

  class PlayerEventListener implements Player.EventListener
  {
    @Override
    public void onIsPlayingChanged(boolean isPlaying)
    {
      if (isPlaying)
      {
        playButton.setVisibility(INVISIBLE);
        pauseButton.setVisibility(VISIBLE);
        // Reapplies the shared subtitle choice each time playback starts, for example once a new
        // source's tracks are mapped.
        setSubtitlesEnabled(isSubtitlesEnabled);
        // The player already reports playing here, so show() schedules the 3 s auto-hide.
        show();
      }
      else
      {
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(INVISIBLE);
        // Cancels a pending auto-hide so paused controls stay visible.
        hideControlsHandler.removeCallbacksAndMessages(null);
      }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason)
    {
      updateDuration();
    }
  }

  class TimeBarListener implements TimeBar.OnScrubListener
  {
    @Override
    public void onScrubStart(TimeBar timeBar, long position)
    {
      String positionText = Util.getStringForTime(formatBuilder, formatter, position);
      positionView.setText(positionText);
    }

    @Override
    public void onScrubMove(TimeBar timeBar, long position)
    {
      String positionText = Util.getStringForTime(formatBuilder, formatter, position);
      positionView.setText(positionText);
    }

    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled)
    {
      // A canceled scrub leaves the player position unchanged; the ticker then rewrites the text
      // from the player.
      if (!canceled)
      {
        exoPlayer.seekTo(position);
      }
    }
  }
}
