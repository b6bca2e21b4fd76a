/*
 * React Native module registered as VideoPlayerController that exposes play and pause to
 * JavaScript. Each call hops to the UI thread, finds the controls view by id in the current
 * activity, and changes the play-when-ready flag of that view's player.
 */
package com.lanvenix;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class VideoPlayerController extends ReactContextBaseJavaModule
{
  private static ReactApplicationContext reactContext;

  public VideoPlayerController(ReactApplicationContext context)
  {
    super(context);
    reactContext = context;
  }

  @ReactMethod
  public void pause()
  {
    // React methods run off the UI thread, and view lookups and player calls happen on the UI
    // thread.
    getCurrentActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        VideoControlsView videoControlsView = getCurrentActivity().findViewById(R.id.video_controls_view);
        // With no video view on screen the call does nothing.
        if (videoControlsView != null)
        {
          videoControlsView.getExoPlayer().setPlayWhenReady(false);
        }
      }
    });
  }

  @ReactMethod
  public void play()
  {
    getCurrentActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        VideoControlsView videoControlsView = getCurrentActivity().findViewById(R.id.video_controls_view);
        if (videoControlsView != null)
        {
          videoControlsView.getExoPlayer().setPlayWhenReady(true);
        }
      }
    });
  }

  @Override
  public String getName()
  {
    return "VideoPlayerController";
  }
}
