/*
 * Maps the engine's int result codes (negative for errors, 0 for OK and 1 for PENDING) to
 * constants, with swigToEnum turning a native return value back into one.
 */
package com.cybera.audio360;

/**
 * The return types used by the engine
 */
@SuppressWarnings("javadoc")
public enum EngineError {
  CANNOT_CREATE_VOICE(-29),
  VOICE_LIMIT_REACHED(-28),
  VOICE_NOT_FOUND(-27),
  DECODER_FAIL(-26),
  INVALID_CHANNEL_MAP(-25),
  NOT_INITIALISED(-24),
  INVALID_PARAM(-23),
  INVALID_QUALITY(-22),
  QUEUE_FULL(-21),
  BAD_THREAD(-20),
  NOT_SUPPORTED(-19),
  NO_AUDIO_DEVICE(-18),
  COULD_NOT_CONNECT(-17),
  MEMORY_MAP_FAIL(-16),
  INVALID_URL_FORMAT(-15),
  ERROR_OPENING_TEMP_FILE(-14),
  INVALID_HEADER(-13),
  CURL_FAIL(-12),
  INVALID_CHANNEL_COUNT(-11),
  CANNOT_INIT_DECODER(-10),
  ERROR_OPENING_FILE(-9),
  NO_ASSET(-8),
  CANNOT_ALLOCATE_MEMORY(-7),
  CANNOT_CREATE_AUDIO_DEVICE(-6),
  CANNOT_INITIALISE_CORE(-5),
  INVALID_BUFFER_SIZE(-4),
  INVALID_SAMPLE_RATE(-3),
  NO_OBJECTS_IN_POOL(-2),
  FAIL(-1),
  OK(0),
  PENDING(1);
  
/**
 * Return value
 * @return value
 */
  public final int swigValue() {
    return swigValue;
  }
  /**
   * Convert input to EngineError
   * @param swigValue	value to check
   * @return EngineError
   */
  public static EngineError swigToEnum(int swigValue) {
    EngineError[] swigValues = EngineError.class.getEnumConstants();
    // This index shortcut never succeeds here. Negative codes fail the range test, and for 0 and 1
    // the constants at those positions hold -29 and -28. Every valid code is therefore found by
    // the scan below; for example, -21 reaches QUEUE_FULL on the ninth comparison.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EngineError swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Codes with no constant, such as 2 or -30, throw.
    throw new IllegalArgumentException("No enum " + EngineError.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EngineError() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EngineError(int value) {
    // Each explicit value also moves the counter to that value plus one, so after PENDING the
    // counter stands at 2.
    this.swigValue = value;
    SwigNext.next = value+1;
  }

  @SuppressWarnings("unused")
  private EngineError(EngineError swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
