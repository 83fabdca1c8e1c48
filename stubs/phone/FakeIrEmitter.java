// Stand-in for the phone's infrared emitter (a device; Robolectric has no ConsumerIrManager shadow):
// an IConsumerIrService that reports an emitter and keeps every pattern it is sent. The start and
// the tests that need a phone with an emitter register it with Robolectric's ShadowServiceManager.
package phone;

import android.hardware.IConsumerIrService;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class FakeIrEmitter implements IConsumerIrService {
    /** Each transmitted pattern: the carrier frequency first, then the on/off durations. */
    public final List<int[]> sent = new ArrayList<>();

    @Override
    public boolean hasIrEmitter() {
        return true;
    }

    @Override
    public void transmit(String packageName, int carrierFrequency, int[] pattern) {
        int[] frame = new int[pattern.length + 1];
        frame[0] = carrierFrequency;
        System.arraycopy(pattern, 0, frame, 1, pattern.length);
        sent.add(frame);
    }

    @Override
    public int[] getCarrierFrequencies() {
        // A fixed range given as a pair, minimum then maximum: 30000 to 60000 Hz.
        return new int[]{30000, 60000};
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
