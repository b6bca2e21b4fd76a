/*
 * Gives React Native the host it builds its instance from, with developer support turned off and
 * two packages: React Native's main package and VideoPlayerPackage, which exposes the project's
 * video module and view.
 */
package com.lanvenix;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * One host per application object, so every caller of getReactNativeHost shares the same host
     * and its instance manager.
     */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // React Native's own views and modules, then the project's.
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new VideoPlayerPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
