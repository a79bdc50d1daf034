/*
 * Maps the spatial channel formats to the int codes passed across the native boundary: each
 * constant takes the next value from SwigNext's counter as it is built, and swigToEnum turns a
 * code back into a constant.
 */
package com.cybera.audio360;

/**
 * Spatial stream channel formats
 */
@SuppressWarnings("javadoc")
public enum ChannelMap {
  TBE_8_2,
  TBE_8,
  TBE_6_2,
  TBE_6,
  TBE_4_2,
  TBE_4,
  TBE_8_PAIR0,
  TBE_8_PAIR1,
  TBE_8_PAIR2,
  TBE_8_PAIR3,
  TBE_CHANNEL0,
  TBE_CHANNEL1,
  TBE_CHANNEL2,
  TBE_CHANNEL3,
  TBE_CHANNEL4,
  TBE_CHANNEL5,
  TBE_CHANNEL6,
  TBE_CHANNEL7,
  HEADLOCKED_STEREO,
  HEADLOCKED_CHANNEL0,
  HEADLOCKED_CHANNEL1,
  AMBIX_4,
  AMBIX_4_2,
  AMBIX_9,
  AMBIX_9_2,
  AMBIX_16,
  AMBIX_16_2,
  MONO,
  STEREO,
  UNKNOWN,
  INVALID;
  
/**
 * return value
 * @return int
 */
  public final int swigValue() {
    return swigValue;
  }
  /**
   * swigToEnum
   * @param swigValue value
   * @return ChannelMap
   */
  public static ChannelMap swigToEnum(int swigValue) {
    // Every constant here is numbered 0 to 30 in declaration order, so a valid code always passes
    // the direct index check; for example, 27 gives MONO. Any code outside 0 to 30, such as 31,
    // fails that check, finds no match in the scan below and ends in the IllegalArgumentException.
    ChannelMap[] swigValues = ChannelMap.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ChannelMap swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ChannelMap.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ChannelMap() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ChannelMap(int value) {
    this.swigValue = value;
    SwigNext.next = value+1;
  }

  @SuppressWarnings("unused")
  private ChannelMap(ChannelMap swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
