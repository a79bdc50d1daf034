package com.cybera.audio360;

/**
* Experimental settings
*/
public class Experimental {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
/**
 * constructor 
 * 
 * @param cPtr 			value
 * @param cMemoryOwn	value
 */
  protected Experimental(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
/**
 * method used to return long value
 * @param obj	value
 * @return long
 */
  protected static long getCPtr(Experimental obj) {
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
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the free so a second delete cannot free twice.
        swigCMemOwn = false;
        Audio360JNI.delete_Experimental(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * set method for AmbisonicRenderer
   * @param value ambisonic renderer to use
   */
  public void setAmbisonicRenderer(AmbisonicRenderer value) {
    // A null value throws NullPointerException before any native call.
    Audio360JNI.Experimental_ambisonicRenderer_set(swigCPtr, this, value.swigValue());
  }

  /**
   * get method which return AmbisonicRenderer
   * @return AmbisonicRenderer
   */
  public AmbisonicRenderer getAmbisonicRenderer() {
    // Throws IllegalArgumentException if the native field holds a value with no AmbisonicRenderer
    // constant.
    return AmbisonicRenderer.swigToEnum(Audio360JNI.Experimental_ambisonicRenderer_get(swigCPtr, this));
  }

  public void setUseFba(boolean value) {
    Audio360JNI.Experimental_useFba_set(swigCPtr, this, value);
  }
  
  /**
   * get method for UseFba
   * @return useFba
   */
  public boolean getUseFba() {
    return Audio360JNI.Experimental_useFba_get(swigCPtr, this);
  }

  
  /**
   * Any short from -32768 to 32767 is passed through; no range check is made here.
   */
  public void setFbaNumThreads(short value) {
    Audio360JNI.Experimental_fbaNumThreads_set(swigCPtr, this, value);
  }
  
  /**
   * get method for FbaNumThreads
   * @return fbaNumThreads
   */
  public short getFbaNumThreads() {
    return Audio360JNI.Experimental_fbaNumThreads_get(swigCPtr, this);
  }

  public Experimental() {
    // Owns its native settings, unlike the non-owning view from
    // EngineInitSettings.getExperimental.
    this(Audio360JNI.new_Experimental(), true);
  }
}
