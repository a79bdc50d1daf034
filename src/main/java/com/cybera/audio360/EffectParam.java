/*
 * Codes the generic effect parameters as ints for native calls. The constructors number them from
 * a shared counter, and swigToEnum reverses the mapping by trying the array index first and
 * scanning second.
 */
package com.cybera.audio360;

/**
 * Generic effect settings
 */
@SuppressWarnings("all")
public enum EffectParam {
  FILTER_CENTER_FRQUENCY,
  FILTER_Q,
  FILTER_GAIN;
  
  /**
   * method used to return value
   * @return int
   */
  public final int swigValue() {
    return swigValue;
  }
  /**
   * swigToEnum
   * @param swigValue	value for input
   * @return EffectParam
   */
  public static EffectParam swigToEnum(int swigValue) {
    EffectParam[] swigValues = EffectParam.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EffectParam swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // This is reached for any code other than 0, 1 or 2, such as -1 or 3.
    throw new IllegalArgumentException("No enum " + EffectParam.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EffectParam() {
    // The counter starts at 0, so FILTER_CENTER_FRQUENCY, FILTER_Q and FILTER_GAIN get 0, 1 and 2,
    // and each code equals its position in getEnumConstants.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EffectParam(int value) {
    this.swigValue = value;
    SwigNext.next = value+1;
  }

  @SuppressWarnings("unused")
  private EffectParam(EffectParam swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
