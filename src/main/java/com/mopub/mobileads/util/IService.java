package com.mopub.mobileads.util;

/**
 * Sends infrared patterns through the phone's emitter.
 */
public interface IService {
    /**
     * In Service this only reports what start and stop last set, and transmit ignores it.
     */
    boolean isStarted();

    void start();

    void stop();

    /**
     * Transmits one pattern: the carrier frequency in Hz and the alternating on/off durations.
     */
    void transmit(int frequency, int[] pattern);
}
