/*
 * Builds a secret string from a key array. keys[0] seeds java.util.Random, and each later key is
 * XORed with the next random long and written as eight little-endian bytes. The bytes are decoded
 * as UTF-8 and cut at the first NUL character. The same seed gives the same random sequence, so
 * the same array always yields the same string.
 */
package com.lanrera.android.hybrid.support.browser.download;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class SignSecret {
  private static final String CHARSET_NAME = new String(new char[]{'U', 'T', 'F', '8'});

  private final String secret;

  public SignSecret(long[] keys) {
    final int length = keys.length;
    final byte[] bytes = new byte[(length - 1) * 8];
    final long seed = keys[0];
    final Random rand = new Random(seed);
    for (int i = 1; i < length; ++i) {
      writeLongLittleEndian(rand.nextLong() ^ keys[i], bytes, (i - 1) * 8);
    }
    String temp;
    try {
      temp = new String(bytes, CHARSET_NAME);
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
    int index = temp.indexOf(0);
    if (index != -1) {
      temp = temp.substring(0, index);
    }
    secret = temp;
  }

  /**
   * Writes the low byte first. For example, 0x0102 at pos 0 writes 0x02 and then 0x01.
   */
  private static final void writeLongLittleEndian(long v, byte[] bytes, int pos) {
    final int end = Math.min(bytes.length, pos + 8);
    for (int i = pos; i < end; ++i) {
      bytes[i] = (byte) v;
      v >>= 8;
    }
  }

  @Override
  public String toString() {
    return secret;
  }

}
