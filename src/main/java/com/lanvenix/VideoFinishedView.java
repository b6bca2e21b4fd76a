/*
 * Black end-of-video overlay that VideoPlayerView shows after playback ends. "Watch again" calls
 * playNow(true), which replays the current videoObject without its startFrom seek. "Next episode"
 * emits the onNextTapped event to JavaScript with no payload.
 */
package com.lanvenix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

@SuppressWarnings("FieldCanBeLocal")
public class VideoFinishedView extends LinearLayout
{
  private VideoPlayerView videoPlayerView;
  private Activity activity;

  public VideoFinishedView(Context context, AttributeSet attrs, Activity activity, VideoPlayerView videoPlayerView)
  {
    super(context, attrs);
    this.activity = activity;
    LayoutInflater.from(context).inflate(R.layout.video_finished_view, this, true);
    // The listeners read videoPlayerView only when clicked, so assigning it afterwards in this
    // constructor still works.
    setupListeners();
    setBackgroundColor(Color.BLACK);
    this.videoPlayerView = videoPlayerView;
  }

  private void setupListeners()
  {
    findViewById(R.id.watch_again_button).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        videoPlayerView.playNow(true);
      }
    });

    findViewById(R.id.next_episode_button).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The cast needs a ReactContext; VideoPlayerView passes its own context, which the view
        // manager creates from a ThemedReactContext.
        ReactContext context = (ReactContext) getContext();
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit("onNextTapped", null);
      }
    });
  }
}
