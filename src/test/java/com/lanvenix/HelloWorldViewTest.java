/*
 * Builds a HelloWorldView straight from the Robolectric application with null attributes and
 * checks that setText puts the string into the view's hello_world_title TextView.
 */
package com.lanvenix;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelloWorldViewTest
{
  @Test
  public void setTextShowsTheTextInTheTitle()
  {
    HelloWorldView view = new HelloWorldView(RuntimeEnvironment.getApplication(), null);
    view.setText("Hello");
    assertEquals("Hello", ((TextView) view.findViewById(R.id.hello_world_title)).getText().toString());
  }
}
