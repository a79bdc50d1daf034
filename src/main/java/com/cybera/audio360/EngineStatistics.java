/*
 * Wraps a native block of engine performance counters: callback and decoder thread times in
 * microseconds, and counts of active and playing audio objects, spatial decoder files and queues.
 * Each getter and setter forwards this object's pointer to a native accessor. The public
 * constructor allocates and owns the block, and delete frees it once.
 */
package com.cybera.audio360;

/**
* Benchmarks used to measure the performance of the engine's processing
*/
public class EngineStatistics {

	  /**
	   * Native block address, reset to 0 by delete.
	   */
	  private transient long swigCPtr;
	  /**
	   * Decides whether delete frees the native block; instances from the protected constructor
	   * may not own it.
	   */
	  protected transient boolean swigCMemOwn;
	  
	  protected EngineStatistics(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	  
	  /**
	   * Returns 0 for null, so callers can pass an absent object as a zero pointer.
	   */
	  protected static long getCPtr(EngineStatistics obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

	  @SuppressWarnings("deprecation")
	  protected void finalize() {
	    // finalize only runs delete, which frees the block if it is still owned when the object is
	    // collected.
	    delete();
	  }

	  /**
	   * delete method
	   */
	  public synchronized void delete() {
	    // A zero pointer marks an already deleted or empty wrapper, so repeat calls return at
	    // once.
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        // Clearing ownership before the native free, and zeroing the pointer after it, keeps a
	        // later call from freeing the same block again.
	        swigCMemOwn = false;
	        Audio360JNI.delete_EngineStatistics(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }

	  public void setAudioCallbackTimeMicroSec(long value) {
	    // Setters write straight into the native block; there is no range check on the Java side.
	    Audio360JNI.EngineStatistics_audioCallbackTimeMicroSec_set(swigCPtr, this, value);
	  }
	  
  /**
   * get method used to return audio callback time in microsec
   * @return audioCallbackTimeMicroSec
   */
	  public long getAudioCallbackTimeMicroSec() {
	    return Audio360JNI.EngineStatistics_audioCallbackTimeMicroSec_get(swigCPtr, this);
	  }

	  public void setDecoderThreadTimeMicroSec(long value) {
	    Audio360JNI.EngineStatistics_decoderThreadTimeMicroSec_set(swigCPtr, this, value);
	  }
	  
	  /**
	   * return DecoderThreadTimeMicroSec long value
	   * @return getDecoderThreadTimeMicroSec
	   */
	  public long getDecoderThreadTimeMicroSec() {
	    return Audio360JNI.EngineStatistics_decoderThreadTimeMicroSec_get(swigCPtr, this);
	  }
	  
	  /**
	   * set numActiveAudioObjects long value
	   * @param value numActiveAudioObjects
	   */
	  public void setNumActiveAudioObjects(long value) {
	    Audio360JNI.EngineStatistics_numActiveAudioObjects_set(swigCPtr, this, value);
	  }
	  
	  /**
	   * return numActiveAudioObjects
	   * @return getNumActiveAudioObjects
	   */
	  public long getNumActiveAudioObjects() {
	    return Audio360JNI.EngineStatistics_numActiveAudioObjects_get(swigCPtr, this);
	  }

	  public void setNumAudioObjectsPlaying(long value) {
	    Audio360JNI.EngineStatistics_numAudioObjectsPlaying_set(swigCPtr, this, value);
	  }
	  
	  /**
	   * return NumAudioObjectsPlaying
	   * @return getNumAudioObjectsPlaying
	   */
	  public long getNumAudioObjectsPlaying() {
	    return Audio360JNI.EngineStatistics_numAudioObjectsPlaying_get(swigCPtr, this);
	  }

	  public void setNumActiveSpatDecoderFiles(long value) {
	    Audio360JNI.EngineStatistics_numActiveSpatDecoderFiles_set(swigCPtr, this, value);
	  }
	  
	  /**
	   * return NumActiveSpatDecoderFiles
	   * @return getNumActiveSpatDecoderFiles
	   */
	  public long getNumActiveSpatDecoderFiles() {
	    return Audio360JNI.EngineStatistics_numActiveSpatDecoderFiles_get(swigCPtr, this);
	  }

	  public void setNumSpatDecoderFilesPlaying(long value) {
	    Audio360JNI.EngineStatistics_numSpatDecoderFilesPlaying_set(swigCPtr, this, value);
	  }
	  
	  public long getNumSpatDecoderFilesPlaying() {
	    return Audio360JNI.EngineStatistics_numSpatDecoderFilesPlaying_get(swigCPtr, this);
	  }

	  public void setNumActiveSpatDecoderQueues(long value) {
	    Audio360JNI.EngineStatistics_numActiveSpatDecoderQueues_set(swigCPtr, this, value);
	  }
	  
	  /**
	   * return long 
	   * @return getNumActiveSpatDecoderQueues
	   */
	  public long getNumActiveSpatDecoderQueues() {
	    return Audio360JNI.EngineStatistics_numActiveSpatDecoderQueues_get(swigCPtr, this);
	  }

	  public void setNumSpatDecoderQueuesPlaying(long value) {
	    Audio360JNI.EngineStatistics_numSpatDecoderQueuesPlaying_set(swigCPtr, this, value);
	  }
	  
	  /**
	   * return long
	   * @return numSpatDecoderQueuesPlaying
	   */
	  public long getNumSpatDecoderQueuesPlaying() {
	    return Audio360JNI.EngineStatistics_numSpatDecoderQueuesPlaying_get(swigCPtr, this);
	  }

	  public EngineStatistics() {
	    // The counters start with whatever the native constructor sets, and this object owns the
	    // new block.
	    this(Audio360JNI.new_EngineStatistics(), true);
	  }
}
