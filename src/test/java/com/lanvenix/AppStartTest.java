/*
 * Checks app start-up under Robolectric: once MainActivity is set up, the first child of its
 * content view is a ReactRootView, and React Native's registries resolve the names VideoPlayerView
 * and VideoPlayerController to the project's view manager and module.
 */
package com.lanvenix;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
  @Test
  public void mainActivityShowsReactRootViewAndReactNativeFindsTheProjectsPackage()
  {
    ReactNativeStandIn reactNative = new ReactNativeStandIn();
    ViewGroup content = reactNative.activity.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof ReactRootView);
    assertTrue(reactNative.viewManager("VideoPlayerView") instanceof VideoPlayerViewManager);
    assertTrue(reactNative.module("VideoPlayerController") instanceof VideoPlayerController);
  }
}
