/*
 * Wraps a native pointer together with whether this object owns that memory.
 */
package com.cybera.audio360;

/**
 * Memory settings used to initialise the engine
 */
public class MemorySettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MemorySettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MemorySettings obj) {
    // A null object gives 0, so a null argument reaches native code as 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
