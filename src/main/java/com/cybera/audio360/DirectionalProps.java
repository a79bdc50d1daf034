package com.cybera.audio360;

/**
 * Properties for tuning directivity effect
 */
public class DirectionalProps {
  /**
   * Native address of the settings; 0 once deleted.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
/**
 * constructor
 * 
 * @param cPtr		value
 * @param cMemoryOwn	value
 */
  protected DirectionalProps(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
/**
 * method used to return value
 * @param obj	object
 * @return long
 */
  protected static long getCPtr(DirectionalProps obj) {
    // A null wrapper maps to address 0.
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
        // Ownership is cleared before the native free, so a repeated call cannot free twice.
        swigCMemOwn = false;
        Audio360JNI.delete_DirectionalProps(swigCPtr);
      }
      // The address is cleared even when not owned, so later calls on this wrapper pass 0 to
      // native code.
      swigCPtr = 0;
    }
  }

/**
 * set method used to set effect level
 *
 * @param value used for effect level
 */
  public void setEffectLevel(float value) {
    Audio360JNI.DirectionalProps_effectLevel_set(swigCPtr, this, value);
  }
 /**
  * get method used to get effect level
  * 
  * @return effectLevel
  */
  public float getEffectLevel() {
    return Audio360JNI.DirectionalProps_effectLevel_get(swigCPtr, this);
  }
  
/**
 * set method to set DirectionalProp ConeArea
 *
 * @param value 	used for cone area.
 */
  public void setConeArea(float value) {
    Audio360JNI.DirectionalProps_coneArea_set(swigCPtr, this, value);
  }
  
  /**
   * get method to return Cone area value
   * @return coneArea
   */
  public float getConeArea() {
    return Audio360JNI.DirectionalProps_coneArea_get(swigCPtr, this);
  }

  public DirectionalProps() {
    this(Audio360JNI.new_DirectionalProps__SWIG_0(), true);
  }

  public DirectionalProps(float effectLevel, float coneDistance) {
    this(Audio360JNI.new_DirectionalProps__SWIG_1(effectLevel, coneDistance), true);
  }

  public void set(float effectLevel, float coneDistance) {
    // Sets both values in one native call instead of two setter calls.
    Audio360JNI.DirectionalProps_set(swigCPtr, this, effectLevel, coneDistance);
  }
}
