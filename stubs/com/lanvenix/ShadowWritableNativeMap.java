/*
 * Stand-in for the JNI side of React Native's WritableNativeMap (what Arguments.createMap gives):
 * keeps the values put into it, so the recorded events show their payloads.
 */
package com.lanvenix;

import com.facebook.react.bridge.WritableNativeMap;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap
{
  public final Map<String, Object> values = new LinkedHashMap<>();

  @Implementation
  protected void putDouble(String key, double value)
  {
    values.put(key, value);
  }
}
