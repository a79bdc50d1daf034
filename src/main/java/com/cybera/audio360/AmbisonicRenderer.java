/*
 * Maps the engine's integer renderer codes to enum constants. Each constant takes its code from a
 * counter that rises in declaration order, so INVALID gets 0.
 */
package com.cybera.audio360;

/**
 * Renderers available for ambisonic content
 */
@SuppressWarnings("javadoc")
public enum AmbisonicRenderer {
  INVALID;

  public final int swigValue() {
    return swigValue;
  }

  public static AmbisonicRenderer swigToEnum(int swigValue) {
    AmbisonicRenderer[] swigValues = AmbisonicRenderer.class.getEnumConstants();
    // Fast path: when the code equals the constant's ordinal, it is read by index. Otherwise a
    // linear scan runs, and an unknown code throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (AmbisonicRenderer swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + AmbisonicRenderer.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private AmbisonicRenderer() {
    // The counter sits in a nested class because an enum constructor may not read the enum's own
    // non-constant static fields.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
