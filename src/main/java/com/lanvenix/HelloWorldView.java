/*
 * Inflates hello_world_view into this LinearLayout and lets callers set the text of its
 * hello_world_title view, which setText looks up again on each call.
 */
package com.lanvenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelloWorldView extends LinearLayout {

    public HelloWorldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.hello_world_view, this, true);
    }

    public void setText(String value) {
        TextView helloWorldTitle = findViewById(R.id.hello_world_title);
        helloWorldTitle.setText(value);
    }
}
