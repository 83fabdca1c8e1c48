/*
 * Wraps the platform's consumer IR service. start and stop only set the flag that isStarted
 * returns, and transmit does not read it. Each transmit call checks for an emitter, then passes
 * the frequency and the pattern unchanged to ConsumerIrManager.
 */
package com.mopub.mobileads.util;

import android.content.Context;
import android.hardware.ConsumerIrManager;

/**
 * IService on the platform's ConsumerIrManager. Without an emitter, transmitting throws
 * UnsupportedOperationException.
 */
public class Service implements IService {
    private final ConsumerIrManager irManager;
    private boolean started;

    public Service(Context context) {
        // getSystemService returns null where the platform offers no IR service; transmit handles
        // that case, so construction never fails on such a phone.
        irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public void transmit(int frequency, int[] pattern) {
        if (irManager == null || !irManager.hasIrEmitter()) {
            throw new UnsupportedOperationException("No infrared emitter");
        }
        irManager.transmit(frequency, pattern);
    }
}
