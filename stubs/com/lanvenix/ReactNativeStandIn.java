/*
 * Stand-in for React Native's JNI bridge and JavaScript runtime, which can't run on a JVM. It plays
 * their part around the project's code: starts MainActivity, takes the packages from
 * MainApplication's ReactNativeHost, creates modules and views through them, sets props as React
 * Native does, and records (and can print) the events that JavaScript would get.
 */
package com.lanvenix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

public final class ReactNativeStandIn
{
  /** The events JavaScript would get, in order: the name, then the payload if there is one. */
  public static final List<String> events = new ArrayList<>();
  public static boolean print;

  public final MainActivity activity;
  private final ReactApplicationContext context;
  private final ReactInstanceManager instanceManager;
  private int nextTag = 1;

  /** Launches MainActivity as Android does and gives React Native's context the activity. */
  public ReactNativeStandIn()
  {
    events.clear();
    // The native libraries can't load here; their Java side still runs.
    SoLoader.setInTestMode();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    instanceManager = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    context = new ReactApplicationContext(activity);
    context.initializeWithInstance((CatalystInstance) bridge(CatalystInstance.class));
    context.onHostResume(activity);
  }

  /** The native module that JavaScript gets under this name. */
  public NativeModule module(String name)
  {
    NativeModuleRegistryBuilder modules = new NativeModuleRegistryBuilder(context, instanceManager);
    for (ReactPackage reactPackage : instanceManager.getPackages())
    {
      modules.processPackage(reactPackage);
    }
    return modules.build().getModule(name);
  }

  /** The view manager that JavaScript's component of this name uses. */
  public ViewManager viewManager(String name)
  {
    for (ViewManager viewManager : instanceManager.getOrCreateViewManagers(context))
    {
      if (viewManager.getName().equals(name))
      {
        return viewManager;
      }
    }
    return null;
  }

  /** Creates the component with its props and puts it in the activity's ReactRootView. */
  @SuppressWarnings("unchecked")
  public <T extends View> T createView(String name, ReadableMap props)
  {
    ThemedReactContext themedContext = new ThemedReactContext(context, activity);
    T view = (T) viewManager(name).createView(nextTag++, themedContext, new ReactStylesDiffMap(props), null, null);
    ViewGroup content = activity.findViewById(android.R.id.content);
    ((ViewGroup) content.getChildAt(0)).addView(view);
    return view;
  }

  /** Sets new props on a view, as React Native does when JavaScript renders again. */
  @SuppressWarnings("unchecked")
  public void updateProps(String name, View view, ReadableMap props)
  {
    viewManager(name).updateProperties(view, new ReactStylesDiffMap(props));
  }

  /** Removes the view and drops it, as React Native does when JavaScript unmounts it. */
  @SuppressWarnings("unchecked")
  public void dropView(String name, View view)
  {
    ((ViewGroup) view.getParent()).removeView(view);
    viewManager(name).onDropViewInstance(view);
  }

  /** Calls a native module's method as JavaScript does: on React Native's native-modules thread. */
  public static void callFromJs(Runnable method) throws InterruptedException
  {
    Thread thread = new Thread(method, "mqt_native_modules");
    thread.start();
    thread.join();
  }

  /**
   * Lets the clock run for this long, in 10 ms steps, on the main and the player's looper. Each step
   * also waits 2 ms of real time for the player's loading and decoding threads.
   */
  public static void run(long millis, Looper playbackLooper) throws InterruptedException
  {
    for (long i = 0; i < millis; i += 10)
    {
      ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
      shadowOf(playbackLooper).idle();
      Thread.sleep(2);
    }
  }

  private static void emit(String name, Object payload)
  {
    String event = payload == null ? name : name + " " + Shadow.<ShadowWritableNativeMap>extract(payload).values;
    events.add(event);
    if (print)
    {
      System.out.println(event);
    }
  }

  /** The bridge's interfaces: "emit" on a JS module records the event; the rest answer nothing. */
  private static Object bridge(Class<?> type)
  {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
    {
      if (method.getName().equals("emit"))
      {
        emit((String) args[0], args[1]);
        return null;
      }
      Class<?> returned = method.getName().equals("getJSModule") ? (Class<?>) args[0] : method.getReturnType();
      return returned.isInterface() ? bridge(returned) : null;
    });
  }
}
