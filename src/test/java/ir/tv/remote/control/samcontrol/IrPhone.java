package ir.tv.remote.control.samcontrol;

import android.content.Context;
import android.hardware.IConsumerIrService;

import org.robolectric.shadows.ShadowServiceManager;

import phone.FakeIrEmitter;

/**
 * Makes the test's phone one with an IR emitter (the stand-in in stubs/phone), and takes it away
 * again: Robolectric keeps such registrations from one test to the next.
 */
public class IrPhone extends ShadowServiceManager {
    public static FakeIrEmitter add() {
        FakeIrEmitter emitter = new FakeIrEmitter();
        // Registered under the consumer-IR name, so getSystemService for CONSUMER_IR_SERVICE
        // yields a manager over this emitter.
        addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
        return emitter;
    }

    public static void remove() {
        // Must run in teardown, because the registration is static and survives the test.
        binderServices.remove(Context.CONSUMER_IR_SERVICE);
    }
}
