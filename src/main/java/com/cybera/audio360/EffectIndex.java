/*
 * Numbers the effect slots for native calls: each constant draws its code from a shared counter,
 * and swigToEnum maps a code back to a constant.
 */
package com.cybera.audio360;

/**
 * Effect slot indexes
 */
@SuppressWarnings("javadoc")
public enum EffectIndex {
  EFFECT_1,
  EFFECT_2,
  EFFECT_3,
  EFFECT_4,
  EFFECT_5,
  NUM_EFFECTS;
  
/**
 * method used to return value
 * @return int
 */
  public final int swigValue() {
    return swigValue;
  }

  public static EffectIndex swigToEnum(int swigValue) {
    EffectIndex[] swigValues = EffectIndex.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EffectIndex swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Codes outside 0 to 5 fail both the index check and the scan, and land here.
    throw new IllegalArgumentException("No enum " + EffectIndex.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EffectIndex() {
    // Constants are built in declaration order and get 0 to 5, so EFFECT_1 is 0 and NUM_EFFECTS is
    // 5, which equals the count of the five slots before it.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EffectIndex(int value) {
    this.swigValue = value;
    SwigNext.next = value+1;
  }

  @SuppressWarnings("unused")
  private EffectIndex(EffectIndex swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
