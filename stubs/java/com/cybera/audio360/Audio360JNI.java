/*
 * Stand-in for the JNI class of the native spatial-audio engine, which can't be had here. Each
 * native object is a record of fields under a handle: new_* gives a fresh non-zero handle with
 * every field at zero, delete_* frees it, *_set and *_get store and read a field. An
 * EngineInitSettings record holds one record of each settings type; its getters return that
 * record's handle and its setters copy the given record in. A handle that holds no record
 * throws, as the engine would fault.
 */
package com.cybera.audio360;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Audio360JNI {
  static final Map<Long, Map<String, Object>> records = new ConcurrentHashMap<>();
  /** EventListener directors: the Java object that native events go to, held weakly while Java owns it. */
  static final Map<Long, Object> directors = new ConcurrentHashMap<>();
  private static final AtomicLong nextHandle = new AtomicLong(0x1000);
  private static final String[] SETTINGS = {"audioSettings", "memorySettings", "platformSettings",
      "threads", "experimental", "voiceManagerSettings"};

  private static long create() {
    long handle = nextHandle.getAndAdd(8);
    records.put(handle, new HashMap<>());
    return handle;
  }

  private static Map<String, Object> record(long handle) {
    Map<String, Object> record = records.get(handle);
    if (record == null)
      throw new NullPointerException("no native object at handle " + handle);
    return record;
  }

  private static void free(long handle) {
    if (records.remove(handle) == null)
      throw new IllegalStateException("native object at handle " + handle + " freed twice");
  }

  private static void set(long handle, String field, Object value) {
    record(handle).put(field, value);
  }

  private static Number number(long handle, String field) {
    return (Number) record(handle).getOrDefault(field, 0);
  }

  private static boolean flag(long handle, String field) {
    return (Boolean) record(handle).getOrDefault(field, false);
  }

  // DirectionalProps

  public static long new_DirectionalProps__SWIG_0() {
    return create();
  }

  public static long new_DirectionalProps__SWIG_1(float effectLevel, float coneArea) {
    long handle = create();
    DirectionalProps_set(handle, null, effectLevel, coneArea);
    return handle;
  }

  public static void delete_DirectionalProps(long handle) {
    free(handle);
  }

  public static void DirectionalProps_effectLevel_set(long handle, DirectionalProps self, float value) {
    set(handle, "effectLevel", value);
  }

  public static float DirectionalProps_effectLevel_get(long handle, DirectionalProps self) {
    return number(handle, "effectLevel").floatValue();
  }

  public static void DirectionalProps_coneArea_set(long handle, DirectionalProps self, float value) {
    set(handle, "coneArea", value);
  }

  public static float DirectionalProps_coneArea_get(long handle, DirectionalProps self) {
    return number(handle, "coneArea").floatValue();
  }

  public static void DirectionalProps_set(long handle, DirectionalProps self, float effectLevel, float coneArea) {
    DirectionalProps_effectLevel_set(handle, self, effectLevel);
    DirectionalProps_coneArea_set(handle, self, coneArea);
  }

  // EngineStatistics

  public static long new_EngineStatistics() {
    return create();
  }

  public static void delete_EngineStatistics(long handle) {
    free(handle);
  }

  public static void EngineStatistics_audioCallbackTimeMicroSec_set(long handle, EngineStatistics self, long value) {
    set(handle, "audioCallbackTimeMicroSec", value);
  }

  public static long EngineStatistics_audioCallbackTimeMicroSec_get(long handle, EngineStatistics self) {
    return number(handle, "audioCallbackTimeMicroSec").longValue();
  }

  public static void EngineStatistics_decoderThreadTimeMicroSec_set(long handle, EngineStatistics self, long value) {
    set(handle, "decoderThreadTimeMicroSec", value);
  }

  public static long EngineStatistics_decoderThreadTimeMicroSec_get(long handle, EngineStatistics self) {
    return number(handle, "decoderThreadTimeMicroSec").longValue();
  }

  public static void EngineStatistics_numActiveAudioObjects_set(long handle, EngineStatistics self, long value) {
    set(handle, "numActiveAudioObjects", value);
  }

  public static long EngineStatistics_numActiveAudioObjects_get(long handle, EngineStatistics self) {
    return number(handle, "numActiveAudioObjects").longValue();
  }

  public static void EngineStatistics_numAudioObjectsPlaying_set(long handle, EngineStatistics self, long value) {
    set(handle, "numAudioObjectsPlaying", value);
  }

  public static long EngineStatistics_numAudioObjectsPlaying_get(long handle, EngineStatistics self) {
    return number(handle, "numAudioObjectsPlaying").longValue();
  }

  public static void EngineStatistics_numActiveSpatDecoderFiles_set(long handle, EngineStatistics self, long value) {
    set(handle, "numActiveSpatDecoderFiles", value);
  }

  public static long EngineStatistics_numActiveSpatDecoderFiles_get(long handle, EngineStatistics self) {
    return number(handle, "numActiveSpatDecoderFiles").longValue();
  }

  public static void EngineStatistics_numSpatDecoderFilesPlaying_set(long handle, EngineStatistics self, long value) {
    set(handle, "numSpatDecoderFilesPlaying", value);
  }

  public static long EngineStatistics_numSpatDecoderFilesPlaying_get(long handle, EngineStatistics self) {
    return number(handle, "numSpatDecoderFilesPlaying").longValue();
  }

  public static void EngineStatistics_numActiveSpatDecoderQueues_set(long handle, EngineStatistics self, long value) {
    set(handle, "numActiveSpatDecoderQueues", value);
  }

  public static long EngineStatistics_numActiveSpatDecoderQueues_get(long handle, EngineStatistics self) {
    return number(handle, "numActiveSpatDecoderQueues").longValue();
  }

  public static void EngineStatistics_numSpatDecoderQueuesPlaying_set(long handle, EngineStatistics self, long value) {
    set(handle, "numSpatDecoderQueuesPlaying", value);
  }

  public static long EngineStatistics_numSpatDecoderQueuesPlaying_get(long handle, EngineStatistics self) {
    return number(handle, "numSpatDecoderQueuesPlaying").longValue();
  }

  // EngineInitSettings: one record of each settings type, copied in by the setters.

  public static long new_EngineInitSettings() {
    long handle = create();
    for (String settings : SETTINGS)
      set(handle, settings, create());
    return handle;
  }

  public static void delete_EngineInitSettings(long handle) {
    for (String settings : SETTINGS)
      free(settings(handle, settings));
    free(handle);
  }

  private static void copySettings(long handle, String settings, long from) {
    Map<String, Object> source = record(from);
    Map<String, Object> target = record(settings(handle, settings));
    if (source != target) {
      target.clear();
      target.putAll(source);
    }
  }

  private static long settings(long handle, String settings) {
    return (Long) record(handle).get(settings);
  }

  public static void EngineInitSettings_audioSettings_set(long handle, EngineInitSettings self, long value, AudioSettings valueObject) {
    copySettings(handle, "audioSettings", value);
  }

  public static long EngineInitSettings_audioSettings_get(long handle, EngineInitSettings self) {
    return settings(handle, "audioSettings");
  }

  public static void EngineInitSettings_memorySettings_set(long handle, EngineInitSettings self, long value, MemorySettings valueObject) {
    copySettings(handle, "memorySettings", value);
  }

  public static long EngineInitSettings_memorySettings_get(long handle, EngineInitSettings self) {
    return settings(handle, "memorySettings");
  }

  public static void EngineInitSettings_platformSettings_set(long handle, EngineInitSettings self, long value, PlatformSettings valueObject) {
    copySettings(handle, "platformSettings", value);
  }

  public static long EngineInitSettings_platformSettings_get(long handle, EngineInitSettings self) {
    return settings(handle, "platformSettings");
  }

  public static void EngineInitSettings_threads_set(long handle, EngineInitSettings self, long value, ThreadSettings valueObject) {
    copySettings(handle, "threads", value);
  }

  public static long EngineInitSettings_threads_get(long handle, EngineInitSettings self) {
    return settings(handle, "threads");
  }

  public static void EngineInitSettings_experimental_set(long handle, EngineInitSettings self, long value, Experimental valueObject) {
    copySettings(handle, "experimental", value);
  }

  public static long EngineInitSettings_experimental_get(long handle, EngineInitSettings self) {
    return settings(handle, "experimental");
  }

  public static void EngineInitSettings_voiceManagerSettings_set(long handle, EngineInitSettings self, long value, VoiceManagerSettings valueObject) {
    copySettings(handle, "voiceManagerSettings", value);
  }

  public static long EngineInitSettings_voiceManagerSettings_get(long handle, EngineInitSettings self) {
    return settings(handle, "voiceManagerSettings");
  }

  // Experimental

  public static long new_Experimental() {
    return create();
  }

  public static void delete_Experimental(long handle) {
    free(handle);
  }

  public static void Experimental_ambisonicRenderer_set(long handle, Experimental self, int value) {
    set(handle, "ambisonicRenderer", value);
  }

  public static int Experimental_ambisonicRenderer_get(long handle, Experimental self) {
    return number(handle, "ambisonicRenderer").intValue();
  }

  public static void Experimental_useFba_set(long handle, Experimental self, boolean value) {
    set(handle, "useFba", value);
  }

  public static boolean Experimental_useFba_get(long handle, Experimental self) {
    return flag(handle, "useFba");
  }

  public static void Experimental_fbaNumThreads_set(long handle, Experimental self, short value) {
    set(handle, "fbaNumThreads", value);
  }

  public static short Experimental_fbaNumThreads_get(long handle, Experimental self) {
    return number(handle, "fbaNumThreads").shortValue();
  }

  // EventListener: the director link between the native listener and its Java object.

  public static long new_EventListener() {
    return create();
  }

  public static void delete_EventListener(long handle) {
    directors.remove(handle);
    free(handle);
  }

  /**
   * ownCMemory is ignored in this stub, so the Java object is held strongly whenever weakGlobal is
   * false. A SWIG director connected with ownCMemory false is held weakly even then.
   */
  public static void EventListener_director_connect(EventListener self, long handle, boolean ownCMemory, boolean weakGlobal) {
    record(handle);
    directors.put(handle, weakGlobal ? new WeakReference<>(self) : self);
  }

  /** takeOrRelease true: Java owns the object and the engine holds it weakly; false: the engine keeps it alive. */
  public static void EventListener_change_ownership(EventListener self, long handle, boolean takeOrRelease) {
    record(handle);
    directors.put(handle, takeOrRelease ? new WeakReference<>(self) : self);
  }
}
