/*
 * Holds a pointer to a native engine settings block and exposes each settings group through get
 * and set calls on it. The public constructor allocates the block and owns it. delete, called
 * directly or from finalize, frees the block once when it is owned and then zeroes the pointer.
 * Getters wrap the pointer the native side returns in a non-owning object, so deleting that object
 * frees nothing natively.
 */
package com.cybera.audio360;

/**
 * Settings used to initialise the engine
 */
public class EngineInitSettings {
  /**
   * Address of the native block; it is 0 once deleted or when the object was built from a zero
   * pointer.
   */
  private transient long swigCPtr;
  /**
   * True only when this object must free the native block in delete.
   */
  protected transient boolean swigCMemOwn;
  
/**
 * constructor used to initialise 
 * @param cPtr		value
 * @param cMemoryOwn	value
 */
  protected EngineInitSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
/**
 * method used to return values
 * @param obj		    value
 * @return long
 */
  protected static long getCPtr(EngineInitSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * delete method
   */
  public synchronized void delete() {
    // Repeat calls do nothing: the first call clears ownership and zeroes the pointer, so finalize
    // after an explicit delete does not free the block twice.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Audio360JNI.delete_EngineInitSettings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setAudioSettings(AudioSettings value) {
    // The Java object is passed along with its pointer, and a null value sends a pointer of 0.
    Audio360JNI.EngineInitSettings_audioSettings_set(swigCPtr, this, AudioSettings.getCPtr(value), value);
  }

  public AudioSettings getAudioSettings() {
    long cPtr = Audio360JNI.EngineInitSettings_audioSettings_get(swigCPtr, this);
    // A zero result yields null. Otherwise the wrapper is built with ownership false, so its
    // delete leaves the native memory alone.
    return (cPtr == 0) ? null : new AudioSettings(cPtr, false);
  }

  public void setMemorySettings(MemorySettings value) {
    Audio360JNI.EngineInitSettings_memorySettings_set(swigCPtr, this, MemorySettings.getCPtr(value), value);
  }

  public MemorySettings getMemorySettings() {
    long cPtr = Audio360JNI.EngineInitSettings_memorySettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new MemorySettings(cPtr, false);
  }

  public void setPlatformSettings(PlatformSettings value) {
    Audio360JNI.EngineInitSettings_platformSettings_set(swigCPtr, this, PlatformSettings.getCPtr(value), value);
  }

  public PlatformSettings getPlatformSettings() {
    long cPtr = Audio360JNI.EngineInitSettings_platformSettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new PlatformSettings(cPtr, false);
  }

  public void setThreads(ThreadSettings value) {
    Audio360JNI.EngineInitSettings_threads_set(swigCPtr, this, ThreadSettings.getCPtr(value), value);
  }

  public ThreadSettings getThreads() {
    long cPtr = Audio360JNI.EngineInitSettings_threads_get(swigCPtr, this);
    return (cPtr == 0) ? null : new ThreadSettings(cPtr, false);
  }

  public void setExperimental(Experimental value) {
    Audio360JNI.EngineInitSettings_experimental_set(swigCPtr, this, Experimental.getCPtr(value), value);
  }

  public Experimental getExperimental() {
    long cPtr = Audio360JNI.EngineInitSettings_experimental_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Experimental(cPtr, false);
  }

  public void setVoiceManagerSettings(VoiceManagerSettings value) {
    Audio360JNI.EngineInitSettings_voiceManagerSettings_set(swigCPtr, this, VoiceManagerSettings.getCPtr(value), value);
  }

  /**
   * get voicemanager 
   * @return VoiceManagerSettings
   */
  public VoiceManagerSettings getVoiceManagerSettings() {
    long cPtr = Audio360JNI.EngineInitSettings_voiceManagerSettings_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VoiceManagerSettings(cPtr, false);
  }

  public EngineInitSettings() {
    this(Audio360JNI.new_EngineInitSettings(), true);
  }
}
