/*
 * Lists the event kinds sent to listeners as int codes, numbered in declaration order by a shared
 * counter, and maps a native code back to a constant.
 */
package com.cybera.audio360;

/**
 * The type of event delivered to an EventListener
 */
@SuppressWarnings("javadoc")
public enum Event {
  ERROR_BUFFER_UNDERRUN,
  ERROR_QUEUE_STARVATION,
  DECODER_INIT,
  END_OF_STREAM,
  LOOPED,
  PLAY_STATE_CHANGED,
  ERROR_DECODER_FAIL,
  INVALID;
  
  /**
   * method used to return value
   * @return int
   */
  public final int swigValue() {
    return swigValue;
  }
  /**
   * method swigToEnum
   * @param swigValue 	value for input
   * @return Event
   */
  public static Event swigToEnum(int swigValue) {
    Event[] swigValues = Event.class.getEnumConstants();
    // Codes 0 to 7 match their positions, so 3 returns END_OF_STREAM at once and the scan below is
    // only a fallback.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Event swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Any code outside 0 to 7 throws rather than mapping to INVALID, which is code 7.
    throw new IllegalArgumentException("No enum " + Event.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Event() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private Event(int value) {
    this.swigValue = value;
    SwigNext.next = value+1;
  }

  @SuppressWarnings("unused")
  private Event(Event swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
