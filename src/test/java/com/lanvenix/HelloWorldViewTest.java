package com.lanvenix;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelloWorldViewTest
{
  @Test
  public void setTextShowsTheTextInTheTitle()
  {
    HelloWorldView view = new HelloWorldView(Robolectric.setupActivity(android.app.Activity.class), null);
    view.setText("Hello");
    assertEquals("Hello", ((TextView) view.findViewById(R.id.hello_world_title)).getText().toString());
  }
}
