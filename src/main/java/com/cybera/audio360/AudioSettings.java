/*
 * Wraps a native pointer together with whether this object owns that memory.
 */
package com.cybera.audio360;

/**
 * Audio settings used to initialise the engine
 */
public class AudioSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AudioSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioSettings obj) {
    // A null object gives 0, so a null argument reaches native code as 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
