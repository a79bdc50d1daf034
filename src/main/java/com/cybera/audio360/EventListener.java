package com.cybera.audio360;

/**
 * abstract class used to receive event notifications from the native engine
 */
public abstract class EventListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
/**
 * constructor
 * @param cPtr		value	
 * @param cMemoryOwn value
 */
  protected EventListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
 
/**
 * static method used to return value
 * @param obj	value for input
 * @return long
 */
  protected static long getCPtr(EventListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

/**
 * synchronized method used to delete listener event
 */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Audio360JNI.delete_EventListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Ownership is dropped first, so delete only clears the address and leaves the native object
    // alive.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // After release, delete and finalize no longer free the native object.
    Audio360JNI.EventListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    Audio360JNI.EventListener_change_ownership(this, swigCPtr, true);
  }

/**
 * constructor
 */
  public EventListener() {
    this(Audio360JNI.new_EventListener(), true);
    // Links the native object to this Java instance so native events reach onNewEvent; it needs
    // swigCPtr, set by the call above.
    Audio360JNI.EventListener_director_connect(this, swigCPtr, true, true);
  }

/**
 * abstract method used for handling new events notifications
 * @param event	value for input
 */
  public abstract void onNewEvent(Event event);

}
