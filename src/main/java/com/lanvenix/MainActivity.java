/*
 * Names the React Native root component that ReactActivity loads here.
 */
package com.lanvenix;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "LanveNix";
    }
}
