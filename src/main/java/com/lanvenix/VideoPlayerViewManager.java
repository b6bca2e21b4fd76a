/*
 * React Native view manager registered as VideoPlayerView. It creates a VideoPlayerView for the
 * current activity, releases it when React drops the view, and starts playback whenever the
 * videoObject prop is set.
 */
package com.lanvenix;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class VideoPlayerViewManager extends SimpleViewManager<VideoPlayerView>
{
  @ReactProp(name = "videoObject")
  public void setVideoObject(VideoPlayerView videoPlayerView, ReadableMap map)
  {
    videoPlayerView.setVideoObject(map);
    // Every new videoObject value re-prepares the media and applies startFrom and startFullscreen
    // again.
    videoPlayerView.playNow();
  }

  @Override
  protected VideoPlayerView createViewInstance(ThemedReactContext reactContext)
  {
    // The current activity is needed for the fullscreen layer and for orientation changes.
    return new VideoPlayerView(reactContext, null, reactContext.getCurrentActivity());
  }

  @Override
  public void onDropViewInstance(VideoPlayerView videoPlayerView)
  {
    super.onDropViewInstance(videoPlayerView);
    videoPlayerView.release();
  }

  @Override
  public String getName()
  {
    return "VideoPlayerView";
  }
}
