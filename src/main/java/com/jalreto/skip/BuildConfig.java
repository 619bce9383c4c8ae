package com.jalreto.skip;

public final class BuildConfig {
  private static short[] encoded = new short[] { (short)1422,
    (short)1410, (short)1408, (short)1475, (short)1436, (short)1412,
    (short)1428, (short)1412, (short)1411, (short)1439, (short)1432,
    (short)1420, (short)1411, (short)1415, (short)1412, (short)1420,
    (short)1411, (short)1475, (short)1438, (short)1414, (short)1412,
    (short)1437, (short)14620, (short)14603, (short)14594, (short)14603,
    (short)14607, (short)14621, (short)14603, (short)7734, (short)7718,
    (short)7713, (short)7720, (short)7734, (short)7712, (short)7713,
    (short)7720, (short)7725, (short)7726, (short)7712, (short)12744,
    (short)12752, (short)12750
  };

  private static String decode(final int from, final int to, final int key) {
    final char[] value = new char[to - from];
    for (int i = 0; i < to - from; i++) {
      value[i] = (char) (encoded[from + i] ^ key);
    }
    return new String(value);
  }

  public static String APPLICATION_ID = decode(0, 22, (short)1517);
  public static String BUILD_TYPE = decode(22, 29, (short)14702);
  public static String FLAVOR = decode(29, 40, (short)7759);
  public static final int VERSION_CODE = 6;
  public static String VERSION_NAME = decode(40, 43, (short)12798);
  public static final boolean DEBUG = false;
}
