package com.cybera.audio360;

/**
 * Voice manager settings used to initialise the engine
 */
public class VoiceManagerSettings {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VoiceManagerSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VoiceManagerSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
