/*
 * Checks the Java wrappers of the audio engine's native binding against two static maps in
 * Audio360JNI. records holds the live native objects by handle, and directors holds the listeners
 * by handle. The tests cover property round trips, setters that copy in while getters hand out
 * non-owning views, delete rules tied to swigCMemOwn, listener ownership, and the int values
 * behind each enum. All tests share those static maps, so each test checks only the handles it
 * created.
 */
package com.cybera.audio360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.function.IntFunction;

public class Audio360Test {

    @Test
    public void directionalPropsReadBackAndDeleteFreesOnce() {
        DirectionalProps props = new DirectionalProps(0.5f, 30f);
        assertEquals(0.5f, props.getEffectLevel(), 0f);
        assertEquals(30f, props.getConeArea(), 0f);
        props.setEffectLevel(0.8f);
        props.setConeArea(45f);
        assertEquals(0.8f, props.getEffectLevel(), 0f);
        assertEquals(45f, props.getConeArea(), 0f);
        props.set(0.1f, 90f);
        assertEquals(0.1f, props.getEffectLevel(), 0f);
        assertEquals(90f, props.getConeArea(), 0f);
        // The no-argument constructor starts with a cone area of 0.
        assertEquals(0f, new DirectionalProps().getConeArea(), 0f);

        // The handle is saved first because after delete getCPtr reports 0, so it could no longer
        // be looked up in records.
        long handle = DirectionalProps.getCPtr(props);
        props.delete();
        // A second delete is made on purpose and must not throw. The checks below then see a zero
        // pointer and no record.
        props.delete();
        assertEquals(0, DirectionalProps.getCPtr(props));
        assertFalse(Audio360JNI.records.containsKey(handle));
    }

    @Test
    public void engineStatisticsKeepEachCounter() {
        EngineStatistics stats = new EngineStatistics();
        // Each counter gets a distinct value from 1 to 8, so a getter that read another counter's
        // field would fail its check.
        stats.setAudioCallbackTimeMicroSec(1);
        stats.setDecoderThreadTimeMicroSec(2);
        stats.setNumActiveAudioObjects(3);
        stats.setNumAudioObjectsPlaying(4);
        stats.setNumActiveSpatDecoderFiles(5);
        stats.setNumSpatDecoderFilesPlaying(6);
        stats.setNumActiveSpatDecoderQueues(7);
        stats.setNumSpatDecoderQueuesPlaying(8);
        assertEquals(1, stats.getAudioCallbackTimeMicroSec());
        assertEquals(2, stats.getDecoderThreadTimeMicroSec());
        assertEquals(3, stats.getNumActiveAudioObjects());
        assertEquals(4, stats.getNumAudioObjectsPlaying());
        assertEquals(5, stats.getNumActiveSpatDecoderFiles());
        assertEquals(6, stats.getNumSpatDecoderFilesPlaying());
        assertEquals(7, stats.getNumActiveSpatDecoderQueues());
        assertEquals(8, stats.getNumSpatDecoderQueuesPlaying());
    }

    @Test
    public void initSettingsCopyInAndHandOutNonOwningViews() {
        EngineInitSettings settings = new EngineInitSettings();
        Experimental experimental = new Experimental();
        experimental.setAmbisonicRenderer(AmbisonicRenderer.INVALID);
        experimental.setUseFba(true);
        experimental.setFbaNumThreads((short) 3);
        settings.setExperimental(experimental);
        // setExperimental copied the object, so turning useFba off afterwards does not reach the
        // settings' copy, which the view below still reads as true.
        experimental.setUseFba(false);

        Experimental view = settings.getExperimental();
        // A getter hands out a view on the settings' own record. It does not own that memory, and
        // its pointer differs from the source object's.
        assertFalse(view.swigCMemOwn);
        assertNotEquals(Experimental.getCPtr(experimental), Experimental.getCPtr(view));
        assertTrue(view.getUseFba());
        assertEquals(3, view.getFbaNumThreads());
        assertSame(AmbisonicRenderer.INVALID, view.getAmbisonicRenderer());
        // Deleting a view frees nothing: the settings still hold their record.
        view.delete();
        assertTrue(settings.getExperimental().getUseFba());

        EngineInitSettings other = new EngineInitSettings();
        // Passing the views back into other copies each section, so other gets records of its own,
        // as the pointer checks below show.
        other.setAudioSettings(settings.getAudioSettings());
        other.setMemorySettings(settings.getMemorySettings());
        other.setPlatformSettings(settings.getPlatformSettings());
        other.setThreads(settings.getThreads());
        other.setVoiceManagerSettings(settings.getVoiceManagerSettings());
        other.setExperimental(settings.getExperimental());
        assertTrue(other.getExperimental().getUseFba());
        assertFalse(other.getAudioSettings().swigCMemOwn);
        assertNotEquals(AudioSettings.getCPtr(settings.getAudioSettings()), AudioSettings.getCPtr(other.getAudioSettings()));
        assertNotEquals(ThreadSettings.getCPtr(settings.getThreads()), ThreadSettings.getCPtr(other.getThreads()));
        // A null section throws NullPointerException instead of being copied.
        assertThrows(NullPointerException.class, () -> settings.setMemorySettings(null));

        long audio = AudioSettings.getCPtr(settings.getAudioSettings());
        // Deleting the owning settings also removes the record of its audio section, which was
        // read before the delete.
        settings.delete();
        assertFalse(Audio360JNI.records.containsKey(audio));
    }

    @Test
    public void eventListenerIsConnectedAndOwnershipDecidesTheFree() {
        EventListener listener = new EventListener() {
            public void onNewEvent(Event event) { }
        };
        // An owned listener is registered through a WeakReference, so the directors map does not
        // keep it alive.
        long handle = EventListener.getCPtr(listener);
        assertSame(listener, ((WeakReference<?>) Audio360JNI.directors.get(handle)).get());

        // Released: the engine keeps the listener alive and delete leaves the native object.
        listener.swigReleaseOwnership();
        // After the release, the entry holds the listener itself, a strong reference.
        assertSame(listener, Audio360JNI.directors.get(handle));
        listener.delete();
        // delete on a released listener leaves its native record in place.
        assertTrue(Audio360JNI.records.containsKey(handle));

        EventListener owned = new EventListener() {
            public void onNewEvent(Event event) { }
        };
        long ownedHandle = EventListener.getCPtr(owned);
        // Releasing and then taking back returns ownership to Java, so delete frees the record and
        // drops the directors entry. The second delete must not throw.
        owned.swigReleaseOwnership();
        owned.swigTakeOwnership();
        owned.delete();
        owned.delete();
        assertFalse(Audio360JNI.records.containsKey(ownedHandle));
        assertFalse(Audio360JNI.directors.containsKey(ownedHandle));
    }

    /**
     * For each constant, reads its native value and checks that swigToEnum maps that value back to
     * the same constant. A value with no constant must then throw IllegalArgumentException.
     */
    private static <E extends Enum<E>> void assertRoundTrip(Class<E> type, IntFunction<E> toEnum, int unknown) {
        for (E constant : type.getEnumConstants()) {
            int value;
            try {
                // swigValue is not declared on Enum, so it is called through reflection; a lookup
                // failure turns into a failed assertion.
                value = (Integer) type.getMethod("swigValue").invoke(constant);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            assertSame(constant, toEnum.apply(value));
        }
        assertThrows(IllegalArgumentException.class, () -> toEnum.apply(unknown));
    }

    @Test
    public void enumsMapTheirNativeValuesBothWays() {
        // Native values need not start at 0 or run in declaration order: EngineError has negative
        // codes, OK at 0 and PENDING at 1.
        assertEquals(30, ChannelMap.INVALID.swigValue());
        assertEquals(-29, EngineError.CANNOT_CREATE_VOICE.swigValue());
        assertEquals(0, EngineError.OK.swigValue());
        assertEquals(1, EngineError.PENDING.swigValue());
        assertEquals(7, Event.INVALID.swigValue());
        assertEquals(0, AmbisonicRenderer.INVALID.swigValue());
        // Each last argument is a value with no constant. For ChannelMap that is 31, one past
        // INVALID's 30.
        assertRoundTrip(ChannelMap.class, ChannelMap::swigToEnum, 31);
        assertRoundTrip(EffectIndex.class, EffectIndex::swigToEnum, -1);
        assertRoundTrip(EffectParam.class, EffectParam::swigToEnum, 3);
        assertRoundTrip(EffectType.class, EffectType::swigToEnum, 4);
        assertRoundTrip(EngineError.class, EngineError::swigToEnum, 2);
        assertRoundTrip(Event.class, Event::swigToEnum, 8);
        assertRoundTrip(AmbisonicRenderer.class, AmbisonicRenderer::swigToEnum, 1);
    }
}
