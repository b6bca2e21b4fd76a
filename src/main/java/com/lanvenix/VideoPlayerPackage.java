/*
 * Hands React Native one VideoPlayerController native module and one VideoPlayerViewManager, each
 * in a single-element list built on every call; the module gets the application context, while the
 * manager is built with no arguments.
 */
package com.lanvenix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the project's native module and view manager with React Native.
 */
public class VideoPlayerPackage implements ReactPackage
{
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext)
  {
    return Collections.<NativeModule>singletonList(new VideoPlayerController(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext)
  {
    return Collections.<ViewManager>singletonList(new VideoPlayerViewManager());
  }
}
