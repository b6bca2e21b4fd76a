package com.lanvenix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Media written by the tests. */
final class Media
{
  /** An MP3 of silent frames (128 kbit/s, 44.1 kHz, 417 bytes each), about 26 ms a frame. */
  static String mp3(int frames) throws IOException
  {
    byte[] frame = new byte[417];
    frame[0] = (byte) 0xFF;
    frame[1] = (byte) 0xFB;
    frame[2] = (byte) 0x90;
    return write(".mp3", frames, frame);
  }

  static String write(String suffix, int times, byte[] bytes) throws IOException
  {
    File file = File.createTempFile("media", suffix);
    file.deleteOnExit();
    try (FileOutputStream out = new FileOutputStream(file))
    {
      for (int i = 0; i < times; i++)
      {
        out.write(bytes);
      }
    }
    return file.toURI().toString();
  }
}
