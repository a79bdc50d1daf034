/*
 * Codes the effect types as ints for native calls, numbering each constant from a shared counter
 * as the enum loads and mapping codes back through swigToEnum.
 */
package com.cybera.audio360;

/**
 * Different effect types available
 */
@SuppressWarnings("javadoc")
public enum EffectType {
  FILTER_LOW_PASS,
  FILTER_HIGH_PASS,
  FILTER_BAND_PASS,
  INVALID;
  
/**
 * method which returns swigvalue
 * 
 * @return int
 */
  public final int swigValue() {
    return swigValue;
  }
  /**
   * method which convert input to returned EffectType
   * @param swigValue value
   * @return EffectType
   */
  public static EffectType swigToEnum(int swigValue) {
    EffectType[] swigValues = EffectType.class.getEnumConstants();
    // Code equals position here, so 2 is found directly as FILTER_BAND_PASS. The check that the
    // stored code matches guards the index shortcut, since the shortcut only holds while codes
    // equal positions.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EffectType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Codes outside 0 to 3 throw; INVALID, at 3, is itself a valid code.
    throw new IllegalArgumentException("No enum " + EffectType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EffectType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EffectType(int value) {
    this.swigValue = value;
    SwigNext.next = value+1;
  }

  @SuppressWarnings("unused")
  private EffectType(EffectType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
