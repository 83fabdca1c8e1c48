/*
 * Drives a full-screen remote image. A touch on the foreground image is mapped through its image
 * matrix to a pixel of the hidden background bitmap, and that pixel's color selects a code from
 * keyCodeMap. If the phone has an IR emitter, the code becomes a pulse pattern sent on a
 * background task. Otherwise the key goes to a Connect SDK ConnectableDevice, with discovery,
 * pairing dialogs, wake packets and timed retries. The saved device id and its JSON record in
 * default SharedPreferences decide in onCreateView which key map is used. onResume and onPause
 * start and stop discovery, the IR service and a local broadcast receiver.
 */
package ir.tv.remote.control.samcontrol.ui.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.ConsumerIrManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.SamsungService;
import com.connectsdk.service.SonyService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.NetworkKeyMap;
import com.google.android.gms.ads.LgIrKeyMap;
import com.google.android.gms.ads.SamsungIrKeyMap;
import com.google.gson.Gson;
import com.mopub.mobileads.Device;
import com.mopub.mobileads.util.IService;
import com.mopub.mobileads.util.Service;

import ir.tv.remote.control.samcontrol.MainActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.acra.ACRA;

import s6.StringDecoder;

import v4.DeviceStore;
import ir.tv.remote.control.samcontrol.R;

import w4.Constants;

import com.google.gson.annotations.SerializedName;

public class RemoteFragment extends Fragment {
    private static final String lookupKey = StringDecoder.decode(-4873356694197L);
    private SharedPreferences prefs;
    /**
     * Cached result of checkWifi. Once true, later key presses skip the connectivity check;
     * checkWifi resets it to false before each real check.
     */
    boolean wifiConnected;
    /**
     * Read once in onCreateView. It picks the layout, and it makes keys fire on ACTION_DOWN (true)
     * or on an ACTION_UP with no scroll before it (false).
     */
    private boolean hideScrollbars;
    /**
     * Created once in onCreateView and reused. sendKey cancels it before every network send and
     * shows it again when no device is connected yet.
     */
    private Toast toast;
    /**
     * Every delayed retry and request goes through this one handler, so onPause can drop all of
     * them with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    private ImageView sideIcon;
    private boolean touchMoving = false;
    private AudioManager audioManager;
    private Vibrator vibrator;
    /**
     * Bitmap that is sampled for key colors. It is never shown; its pixel colors are the keys of
     * keyCodeMap.
     */
    private Bitmap background;
    /**
     * Color of the last touched pixel, or -1 when the touch fell outside the bitmap. sendKey does
     * nothing unless keyCodeMap contains this value.
     */
    private int pixelColor = -1;
    /**
     * Created lazily on the first IR key press in sendKey, started in onResume and stopped in
     * onPause; IrSendTask transmits through it.
     */
    private IService service;
    private ImageView foregroundImage;
    /**
     * Static, so it is shared by every instance of the fragment. onCreateView replaces it with one
     * of the two IR maps, and initDiscovery replaces it with the network map.
     */
    private static Map<Integer, String> keyCodeMap;
    /**
     * Null until the first IR key press, when sendKey caches Device.isPDevice. parsePattern
     * unboxes it, so if it were still null there, the exception would be caught inside
     * parsePattern and an empty pattern would result.
     */
    private Boolean pDevice = null;
    private DevicePicker devicePicker;
    private DiscoveryManager discoveryManager;
    private AlertDialog deviceDialog;
    private AlertDialog firstScreenDialog;
    private AlertDialog pinDialog;
    private ConnectableDevice connectedDevice;
    /**
     * Id of the saved device. It is also the SharedPreferences key under which that device's JSON
     * record is stored and read by TV.create.
     */
    private String deviceId = null;
    /**
     * One listener instance that is added to whichever device is connecting, and removed again in
     * onDeviceFailed or onDeviceDisconnected.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {

        @Override public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            // buildDialogs creates the picker, first-screen and PIN dialogs together, so a null
            // pinDialog means none of them exists yet.
            if (pinDialog == null) {
                buildDialogs();
            }
            switch (pairingType) {
                case FIRST_SCREEN:
                    firstScreenDialog.show();
                    break;

                case PIN_CODE:
                case MIXED:
                    pinDialog.show();
                    break;
                case NONE:
                default:
                    break;
            }
        }

        @Override public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            ((MainActivity)getActivity()).setStatusText(StringDecoder.decode(-2863780533L) + connectedDevice.getFriendlyName());
            RemoteFragment.this.onDeviceDisconnected(connectedDevice);
        }

        @Override public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {}

        // Device is ready to receive commands
        @Override public void onDeviceReady(ConnectableDevice device) {
            ((MainActivity)getActivity()).setStatusText(StringDecoder.decode(-97353061045L) + connectedDevice.getFriendlyName());
            // Any pairing dialog still on screen is closed before onDeviceConnected saves the
            // device as the selection.
            if (firstScreenDialog != null && firstScreenDialog.isShowing()) {
                firstScreenDialog.dismiss();
            }
            if (pinDialog != null && pinDialog.isShowing()) {
                pinDialog.dismiss();
            }
            onDeviceConnected(connectedDevice);
        }

        // Device went away
        @Override public void onDeviceDisconnected(ConnectableDevice device) {
            // A disconnect goes to onDeviceFailed, which keeps connectedDevice while it is still
            // connecting, rather than to the fragment's onDeviceDisconnected.
            onDeviceFailed(connectedDevice);
        }
    };
    int receiving;

    /**
     * Set to false in onPause and onDestroy and back to true in onResume. sendWakeOnLan sends
     * nothing while it is false.
     */
    private boolean active = true;
    private String storedValue = StringDecoder.decode(-445245412021L);
    /**
     * Registered in onResume and unregistered in onPause. For a matching status extra it makes
     * sure Wi-Fi and discovery are ready, then opens the device picker.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra(StringDecoder.decode(-5058040287925L));
            try {
                if (status != null) {
                    if (status.equals(StringDecoder.decode(-5088105058997L))) {
                        if (!wifiConnected) {
                            if (!checkWifi()) {
                                return;
                            }
                        }
                        if (discoveryManager == null) {
                            initDiscovery();
                        }
                        try {
                            // Blocks the receiving thread for 100 ms between discovery set-up and
                            // the picker. An interrupt is rethrown as RuntimeException, which the
                            // outer catch prints.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        // showDevicePicker rebuilds deviceDialog through buildDialogs, so show()
                        // has to come after it.
                        showDevicePicker();
                        deviceDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                receiving = 0;
            }
        }
    };


    /**
     * Returns 1 when neither side exceeds the request; otherwise it divides the image's shorter
     * side by its matching requested side and rounds. Example: width 800 and height 2600 with a
     * request of 406x1300: height exceeds 1300, width is not greater than height, so
     * round(800/406) = round(1.97) = 2.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

        }
        return inSampleSize;
    }

    private boolean checkWifi() {
        // Reset first, so a Wi-Fi connection that has dropped is detected again rather than
        // trusted from an earlier check.
        wifiConnected = false;
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getApplicationContext().getSystemService(StringDecoder.decode(-599864234677L));
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Only an active network of TYPE_WIFI counts. When it returns false, callers abandon the
        // current key press.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiConnected = true;
            return true;
        }

        // The prompt appears only while the fragment is attached. The yes button opens the Wi-Fi
        // settings and the no button does nothing.
        if (getActivity() != null) {
            // Ask to fix
            new AlertDialog.Builder(getActivity()).setTitle(StringDecoder.decode(-655698809525L)).setMessage(StringDecoder.decode(-745893122741L)).setPositiveButton(android.R.string.yes,
                                                                                                                                                                    (dialog, which) -> openWifiSettings(dialog, which)).setNegativeButton(
              android.R.string.no,
              (dialog, which) -> ignoreClick(
                dialog,
                which)).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        return false;
    }

    private int getPixelAt(ImageView imageView, MotionEvent motionEvent, Bitmap bitmap) {

        // Inverse matrix to find where user pressed exactly
        Matrix inverse = new Matrix();
        // Inverting the image matrix turns view coordinates into bitmap coordinates. With a 2x
        // scale and no translation, a touch at (300, 500) becomes (150, 250).
        imageView.getImageMatrix().invert(inverse);

        float[] touchPoint = new float[2];
        touchPoint[0] = motionEvent.getX();
        touchPoint[1] = motionEvent.getY();

        inverse.mapPoints(touchPoint);

        int x = (int) touchPoint[0];
        int y = (int) touchPoint[1];

        // getPixel throws IllegalArgumentException for coordinates outside the bitmap. That case
        // is swallowed and -1 is returned, so touches on margins map to no key.
        int pixel = -1;
        try {
            pixel = bitmap.getPixel(x, y);
        } catch (IllegalArgumentException e) {
        }

        return pixel;
    }

    /**
     * When the fragment is not yet attached, one retry is posted after 1 second; there is no
     * further retry.
     */
    private void loadBackgroundDelayed() {
        // load background
        if (getActivity() != null) {
            loadBackground();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBackground();
                }
            }, 1000);
        }
    }

    private void loadBackground() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            TV tv = TV.create(prefs.getString(deviceId, null));
            // Only a stored record whose uuid equals samsungUuid gets the sam background. A
            // missing or unparsable record gives an empty TV with a null uuid and falls to the lg
            // background.
            if (Constants.samsungUuid.equals(tv.getUuid())) {
                options.inSampleSize = calculateSampleSize(options, 345, 1198);
                options.inJustDecodeBounds = false;
                background = BitmapFactory.decodeResource(getResources(), R.drawable.sam_remote_bg, options);
            } else {
                options.inSampleSize = calculateSampleSize(options, 406, 1300);
                options.inJustDecodeBounds = false;
                background = BitmapFactory.decodeResource(getResources(), R.drawable.lg_remote_bg, options);
            }
        } catch (Exception e) {
            // Any decode or lookup failure is reported silently through ACRA, and the process then
            // exits with status 1.
            ACRA.getErrorReporter().handleSilentException(e);
            System.exit(1);
        }
    }

    /**
     * Splits the raw code into hex fields. Field 1 sets the leading number, fields 0, 2 and 3 are
     * skipped, and fields 4 onward are written out in decimal with separators. A malformed field
     * or a short code throws NumberFormatException or ArrayIndexOutOfBoundsException to the
     * caller.
     */
    private String buildIrPattern(String rawCodes) {
        String[] fields = rawCodes.split(StringDecoder.decode(-3980003496629L));

        double frequencyCode = Integer.parseInt(fields[1], 16);
        double freqHz = 0.241246 * frequencyCode;

        // Example: fields[1] "006D" is 109, so freqHz = 0.241246 * 109 ≈ 26.30 and the value
        // written first is (int)(1e6 / 26.30) = 38029. parsePattern later reads this first number
        // as the frequency.
        int period = (int) (1e6 / freqHz);
        String pattern = period + StringDecoder.decode(-3988593431221L);

        for (int i = 4; i < fields.length; ++i) {
            pattern += Integer.parseInt(fields[i], 16) + (i < fields.length - 1 ? StringDecoder.decode(-3997183365813L) : StringDecoder.decode(-4005773300405L));
        }

        return pattern;
    }

    /**
     * Returns null unless the string splits into exactly six parts. Each part is parsed as hex and
     * narrowed to a byte, so "FF" becomes -1. A non-hex part throws NumberFormatException, and a
     * null input throws on split; the wake sender's catch absorbs both.
     */
    private static byte[] parseMac(String macStr) {
        final byte[] macAddress = new byte[6];
        String[] hexadecimal = macStr.split(StringDecoder.decode(-4521169375925L));

        if (hexadecimal.length != 6) {
            return null;
        }
        for (int i = 0; i < 6; i++) {
            macAddress[i] = (byte) Integer.parseInt(hexadecimal[i], 16);
        }
        return macAddress;
    }


    /**
     * Carrier frequency plus timing array, built by parsePattern and consumed by IrSendTask.
     */
    private static class IrPattern {
        public int frequency;
        public int[] timings;

        public IrPattern(int frequency, int[] timings) {
            this.frequency = frequency;
            this.timings = timings;
        }
    }

    /**
     * The first field is the frequency. When pDevice is true the remaining fields are used as they
     * are; otherwise each is converted from a cycle count. Any failure, including a frequency of
     * 0, which divides by zero, yields frequency 0 with no timings.
     */
    private IrPattern parsePattern(String rawPattern) {
        HashMap<Integer, Integer> peaks = new HashMap<>();
        try {
            String[] fields = rawPattern.split(StringDecoder.decode(-4409500226229L));
            int frequency = Integer.parseInt(fields[0]);
            int[] values = null;

            if (pDevice) {
                // Values are taken as they are
                values = new int[fields.length - 1];
                for (int i = 1; i < fields.length; ++i) {
                    values[i - 1] = Integer.parseInt(fields[i]);
                }
            } else {
                // Convert cycle counts to microseconds
                values = new int[fields.length - 1];
                for (int i = 1; i < fields.length; ++i) {
                    long cycles = Long.parseLong(fields[i]);
                    // The multiplication is done in long so large counts do not overflow. Example:
                    // 342 cycles at 38000 gives 342 * 1000000 / 38000 = 9000.
                    values[i - 1] = (int) (cycles * 1000000 / frequency);
                }
            }
            return new IrPattern(frequency, values);
        } catch (Exception e) {
            Log.i(StringDecoder.decode(-4418090160821L), StringDecoder.decode(-4439564997301L));
            return new IrPattern(0, new int[]{});
        }
    }

    private void initDiscovery() {
        // Only initializes and configures the singleton; scanning starts later in showDevicePicker
        // or onResume.
        DiscoveryManager.init(getContext());
        discoveryManager = DiscoveryManager.getInstance();
        discoveryManager.setPairingLevel(DiscoveryManager.PairingLevel.ON);
        discoveryManager.registerDeviceService(DIALService.class, SSDPDiscoveryProvider.class);
        discoveryManager.registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
        discoveryManager.registerDeviceService(SonyService.class, SSDPDiscoveryProvider.class);
        discoveryManager.registerDeviceService(SamsungService.class, SSDPDiscoveryProvider.class);
        discoveryManager.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
        // Network mode always uses the lg_remote foreground and the network key map, whatever the
        // IR branch in onCreateView chose before.
        foregroundImage.setImageResource(R.drawable.lg_remote);
        keyCodeMap = new NetworkKeyMap().getKeyCodes();
    }

    private boolean hasIrEmitter() {
        try {
            // Called on every key press. A detached fragment or a failed service lookup is caught
            // and counts as no emitter.
            ConsumerIrManager irManager = (ConsumerIrManager) getActivity().getSystemService(StringDecoder.decode(-4357960618677L));
            return irManager != null && irManager.hasIrEmitter();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        startActivity(new Intent(StringDecoder.decode(-4740212708021L)));
    }

    private static void ignoreClick(DialogInterface dialogInterface, int i) {}

    private boolean isSelectedDevice(ConnectableDevice device) {
        return device.getId().equals(deviceId);
    }

    /**
     * Posted through handler rather than calling connectDevice directly, so onPause can cancel a
     * pending retry loop.
     */
    private void retryConnect() {
        connectDevice();
    }

    private boolean onSideIconTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((MainActivity)getActivity()).openDrawer();
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }

    private boolean onForegroundTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // A scroll marks the gesture as moving and then falls through. In hideScrollbars mode
            // it also sends a key, just as ACTION_DOWN does.
            case MotionEvent.ACTION_SCROLL:
                touchMoving = true;
                // falls through
            case MotionEvent.ACTION_DOWN:
                if (hideScrollbars) {
                    pixelColor = getPixelAt((ImageView)v, event, background);
                    sendKey();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Without hideScrollbars, a key fires only on a lift that had no scroll since the
                // previous lift; the flag is cleared here for the next gesture.
                if (!hideScrollbars && !touchMoving) {
                    pixelColor = getPixelAt((ImageView)v, event, background);
                    sendKey();
                }
                touchMoving = false;
                break;
            default:
                break;
        }
        // The event is never consumed, whichever branch ran.
        return false;
    }

    private void connectOnResume() {
        // Posted from onResume through handler, so onPause's removeCallbacksAndMessages can cancel
        // it.
        connectDevice();
    }

    private void sendBroadcastRequest() {
        Intent intent = new Intent(StringDecoder.decode(-4555529114293L));
        intent.putExtra(StringDecoder.decode(-4598478787253L), StringDecoder.decode(-4628543558325L));
        // Sent through LocalBroadcastManager, so only receivers registered in this process see it.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        Log.d(StringDecoder.decode(-4658608329397L), StringDecoder.decode(-4680083165877L));
    }

    /**
     * Always clears connectedDevice first, so a failed lookup leaves no stale device behind. If
     * the saved device is not among those discovered, a wake packet is sent and the lookup repeats
     * every 3 seconds until the device appears or the screen pauses (onResume starts it again).
     */
    private void connectDevice() {
        if (discoveryManager == null) {
            initDiscovery();
        }
        connectedDevice = null;

        if (deviceId != null) {
            Optional<ConnectableDevice> optionalDevice = discoveryManager.getAllDevices().values().stream().filter(d -> isSelectedDevice(d)).findFirst();

            if (optionalDevice.isPresent()) {
                connectedDevice = optionalDevice.get();
                // The listener is attached before connect() so that onPairingRequired or
                // onDeviceReady from this attempt reach deviceListener.
                connectedDevice.setPairingType(DeviceService.PairingType.PIN_CODE);
                connectedDevice.addListener(deviceListener);
                connectedDevice.connect();
            } else {
                sendWakeInBackground();
                handler.postDelayed(() -> retryConnect(), 3000);
            }
        } else {
            // With no saved id, discovery is restarted and the picker dialog is rebuilt, but
            // deviceDialog is not shown here.
            showDevicePicker();
        }

    }

    private void launchServiceApp(ConnectableDevice connectedDevice) {
        try {
            // Runs only for a device with a service id. Each matching branch hands the intent to
            // startIntentSafely, so a missing target app fails without an error.
            if (connectedDevice != null && connectedDevice.getServiceId() != null) {
                Toast.makeText(getContext(), StringDecoder.decode(-1407318086325L) + connectedDevice.getServiceId() + StringDecoder.decode(-1445972791989L), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(StringDecoder.decode(-1514692268725L));

                if (StringDecoder.decode(-1630656385717L).equals(connectedDevice.getServiceId())) {
                    intent.setData(Uri.parse(StringDecoder.decode(-1652131222197L))).setPackage(StringDecoder.decode(-1918419194549L));
                    startIntentSafely(intent);
                }

                if (StringDecoder.decode(-2004318540469L).equals(connectedDevice.getServiceId())) {
                    intent.setData(Uri.parse(StringDecoder.decode(-2038678278837L))).setPackage(StringDecoder.decode(-2296376316597L));
                    startIntentSafely(intent);
                }

                // The third branch also needs the phone's lower-cased Build.MANUFACTURER to
                // contain the decoded string.
                if (StringDecoder.decode(-2382275662517L).equals(connectedDevice.getServiceId()) && Build.MANUFACTURER.toLowerCase().contains(StringDecoder.decode(-2403750498997L))) {
                    intent.setData(Uri.parse(StringDecoder.decode(-2438110237365L)));
                    startIntentSafely(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showShowcase(View view) {
        // Points out the side icon; tapping the target opens the drawer
        TapTargetView.showFor(getActivity(), TapTarget.forView(view.findViewById(R.id.side_icon), getString(R.string.showcase_hello),
                                                               getString(R.string.showcase_swipe_right)).outerCircleColor(android.R.color.holo_blue_light)
                                                                                              .outerCircleAlpha(0.85f)
                                                                                              .targetCircleColor(android.R.color.white)
                                                                                              .titleTextSize(40)
                                                                                              .titleTextColor(android.R.color.white)
                                                                                              .descriptionTextSize(30).descriptionTextColor(android.R.color.white)
                                                                                              .textColor(android.R.color.white)
                                                                                              .textTypeface(Typeface.SANS_SERIF)
                                                                                              .dimColor(android.R.color.holo_blue_light)
                                                                                              .drawShadow(true)
                                                                                              .cancelable(true)
                                                                                              .tintTarget(false)
                                                                                              .transparentTarget(true)
                                                                                              .icon(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_baseline_settings_ethernet_24, null))
                                                                                              .targetRadius(60),
                              new TapTargetView.Listener() {
                                  @Override
                                  public void onTargetClick(TapTargetView tapTargetView) {
                                      super.onTargetClick(tapTargetView);
                                      ((MainActivity)getActivity()).openDrawer();
                                  }
                              });

    }

    private void saveDevice(ConnectableDevice connectedDevice) {
        // deviceId is updated before anything is written, because it is both the DeviceStore key
        // and the value stored as the current selection below.
        deviceId = connectedDevice.getId();
        DeviceStore deviceStore = new DeviceStore(getActivity(), deviceId);
        deviceStore.save(connectedDevice.getServiceByName(connectedDevice.getServiceId()).getServiceDescription().toJSONObject());
        SharedPreferences.Editor editor = prefs.edit();

        // The set from getStringSet is copied into a new HashSet before it is changed, since
        // Android requires that the returned instance not be modified.
        Set<String> devices = new HashSet<>(prefs.getStringSet(StringDecoder.decode(-449540379317L), new HashSet<String>()));
        devices.add(deviceId);
        editor.putStringSet(StringDecoder.decode(-483900117685L), devices);

        editor.putString(StringDecoder.decode(-518259856053L), deviceId);
        // commit() writes synchronously, so a later read of these preferences in this process sees
        // the new device.
        editor.commit();
    }

    private void sendKey() {
        // Colors without a mapping, including the -1 returned for touches outside the bitmap,
        // return before any haptic or sound feedback.
        if (!keyCodeMap.containsKey(pixelColor)) {
            return;
        }
        // IR
        if (hasIrEmitter()) {
            // pDevice and service are set up on the first IR press. They must exist before
            // parsePattern and IrSendTask use them.
            if (pDevice == null) {

                pDevice = Device.isPDevice(getActivity());
            }
            if (service == null) {
                service = new Service(getActivity());
            }

            new IrSendTask().execute(parsePattern(this.buildIrPattern(keyCodeMap.get(pixelColor))));
            try {
                // Only this one pixel color asks MainActivity for an interstitial; failures from
                // that call are printed and ignored.
                if (-13549940 == pixelColor) {
                    ((MainActivity)getActivity()).showResumeInterstitial();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!wifiConnected) {
                if (!checkWifi()) return;
            }
            // With no selected device, a picker request is broadcast after 100 ms, but only when
            // discovery exists; the key itself is dropped.
            if (deviceId == null) {
                if (discoveryManager != null) {
                    handler.postDelayed(() -> sendBroadcastRequest(), 100);
                }
                return;
            }
            // A null discoveryManager here means onCreateView took one of the two IR branches, yet
            // this phone has no emitter. The stored selection and device list are then cleared and
            // the press ends.
            if (discoveryManager == null) {
                TV tv = TV.create(prefs.getString(deviceId, null));
                if (Constants.lgUuid.equals(tv.getUuid()) || Constants.samsungUuid.equals(tv.getUuid())) {
                    Toast.makeText(getContext(), StringDecoder.decode(-4010068267701L), Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(StringDecoder.decode(-4181866959541L), null);
                    editor.putStringSet(StringDecoder.decode(-4263471338165L), new HashSet<>());
                    editor.commit();
                    return;
                }
            }

            toast.cancel();
            final ConnectableDevice device = connectedDevice;
            // With no device, a wake packet goes out, a connection is started and the toast is
            // shown. The key is not sent.
            if (device == null) {
                sendWakeInBackground();
                connectDevice();
                toast.show();
                return;
            } else if (!device.isConnected()) {
                if (-13549940 == pixelColor) {
                    sendWakeInBackground();
                }
                connectedDevice.connect();
                return;
            } else {
                if (-13549940 == pixelColor) {
                    sendWakeInBackground();
                }
                // Only a connected device gets the key. A successful send also stops discovery,
                // since the device is already found.
                connectedDevice.getCapability(KeyControl.class).sendCustomKeyCode(keyCodeMap.get(pixelColor), new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        Log.d(StringDecoder.decode(-204727243445L), StringDecoder.decode(-226202079925L));
                        if (discoveryManager != null) {
                            discoveryManager.stop();
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        Log.d(StringDecoder.decode(-148892668597L), StringDecoder.decode(-170367505077L) + error);

                    }
                });
            }
        }

        // Reached only after an IR send or a network send to a connected device. Vibration is on
        // by default, and the click sound is off by default.
        if (vibrator.hasVibrator() && prefs.getBoolean(StringDecoder.decode(-4297831076533L), true)) {
            vibrator.vibrate(20);
        }

        if (prefs.getBoolean(StringDecoder.decode(-4332190814901L), false)) {
            try {
                audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.75f);
            } catch (Exception ignored) {}
        }


    }

    /**
     * The MAC comes from a preference read here. The packet is 6 bytes of 0xFF followed by the MAC
     * 16 times, 6 + 16 * 6 = 102 bytes, sent by UDP to port 9 of ipAddress.
     */
    private void sendWakeOnLan(String ipAddress, String macAddress) throws Exception {
        // Skipped while the fragment is paused or destroyed, so a wake thread started just before
        // onPause sends nothing if it gets here later.
        if (!active) {
            return;
        }

        byte[] macBytes = parseMac(prefs.getString(StringDecoder.decode(-4503989506741L), null));
        if (macBytes == null) return;

        ByteBuffer bb = ByteBuffer.allocate(6 + 16 * macBytes.length);
        for (int i = 0; i < 6; i++) {
            bb.put((byte) 0xFF);
        }

        for (int i = 0; i < 16; i++) {
            bb.put(macBytes);
        }

        byte[] bytes = bb.array();

        InetAddress address = InetAddress.getByName(ipAddress);
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 9);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(packet);
        }
    }

    /**
     * Rebuilds the dialogs and restarts the scan so the picker fills with fresh results. It relies
     * on DiscoveryManager.init having already run, which each caller shown arranges.
     */
    private void showDevicePicker() {
        buildDialogs();
        DiscoveryManager.getInstance().stop();
        DiscoveryManager.getInstance().start();
    }

    /**
     * Each call replaces all three dialogs and the picker, so older references to them go stale.
     */
    private void buildDialogs() {
        devicePicker = new DevicePicker(getActivity());
        deviceDialog = devicePicker.getPickerDialog(StringDecoder.decode(-2712988144309L), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConnectableDevice device = (ConnectableDevice)parent.getItemAtPosition(position);
                // Devices whose service id is in this three-value set open a phone app through
                // launchServiceApp instead of being connected.
                if (Set.of(StringDecoder.decode(-5118169830069L), StringDecoder.decode(-5139644666549L), StringDecoder.decode(-5174004404917L)).contains(device.getServiceId())) {
                    launchServiceApp(device);
                } else {
                    connectedDevice = device;
                    connectedDevice.addListener(deviceListener);
                    connectedDevice.setPairingType(DeviceService.PairingType.PIN_CODE);
                    connectedDevice.connect();
                    // The chosen device is connected with the shared listener and PIN pairing,
                    // then marked as picked in the DevicePicker.
                    devicePicker.pickDevice(connectedDevice);
                }
            }
        });

        firstScreenDialog = new AlertDialog.Builder(getContext()).setTitle(StringDecoder.decode(-2798887490229L)).setMessage(StringDecoder.decode(-2867606966965L))
                                 .setPositiveButton(StringDecoder.decode(-3043700626101L), null)
                                 .setNegativeButton(StringDecoder.decode(-3065175462581L), new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         devicePicker.cancelPicker();
                                     }
                                 }).create();

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        final InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(StringDecoder.decode(-3095240233653L));

        pinDialog = new AlertDialog.Builder(getContext()).setTitle(StringDecoder.decode(-3151074808501L)).setView(input)
                         .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 // The trimmed text is sent as the pairing key only while a device
                                 // connection is in progress; otherwise OK just closes the dialog.
                                 if (connectedDevice != null) {
                                     String value = input.getText().toString().trim();
                                     connectedDevice.sendPairingKey(value);
                                     inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                 }
                             }
                         }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          devicePicker.cancelPicker();
                          inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                      }
                  }).create();
    }

    /**
     * Returns false, without an error, when no activity can handle the intent; the callers shown
     * ignore the result.
     */
    private boolean startIntentSafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void sendWakeInBackground() {
        // Each call starts a new thread because sendWakeOnLan does socket I/O, which Android
        // forbids on the main thread. Any failure, such as a missing MAC preference, is printed.
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    sendWakeOnLan(StringDecoder.decode(-4894831530677L), prefs.getString(StringDecoder.decode(-4963551007413L), StringDecoder.decode(-4980730876597L)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    void onDeviceFailed(ConnectableDevice device) {
        try {
            if (firstScreenDialog != null && firstScreenDialog.isShowing()) {
                firstScreenDialog.dismiss();
            }

            if (pinDialog != null && pinDialog.isShowing()) {
                pinDialog.dismiss();
            }
            if (connectedDevice != null) {
                // A device whose connection is still in progress keeps its listener and stays
                // selected; only a settled device is dropped and the status is reset.
                if (!connectedDevice.isConnecting) {
                    connectedDevice.removeListener(deviceListener);
                    connectedDevice = null;
                    ((MainActivity)getActivity()).setStatusText(StringDecoder.decode(-1261289198261L));
                }
            }
            // The toast is shown on every failure callback. Exceptions, such as a detached
            // activity, go silently to ACRA.
            Toast.makeText(getContext(), StringDecoder.decode(-1317123773109L), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    void onDeviceDisconnected(ConnectableDevice device) {
        if (connectedDevice != null) {
            // deviceListener, which would route a disconnect to onDeviceFailed, is detached before
            // the disconnect, and then the device is forgotten.
            connectedDevice.removeListener(deviceListener);
            connectedDevice.disconnect();
            connectedDevice = null;
        }
    }

    void onDeviceConnected(ConnectableDevice device) {
        saveDevice(connectedDevice);
        // Saves the selection first, then scans a string set from a separate named preferences
        // file for an entry matching this device.
        Set<String> mapDevices = getContext().getSharedPreferences(StringDecoder.decode(-1063720702645L), Context.MODE_PRIVATE).getStringSet(StringDecoder.decode(-1102375408309L), new HashSet<>());

        try {
            for (String entry : mapDevices) {
                Log.d(StringDecoder.decode(-1141030113973L), StringDecoder.decode(-1162504950453L) + entry);
                // Each entry splits into an address and a value. When the address equals the
                // device IP, the value is copied into default preferences. An entry with no
                // separator throws at parts[1], and the catch then ends the scan for the remaining
                // entries.
                String[] parts = entry.split(StringDecoder.decode(-1188274754229L));
                Log.d(StringDecoder.decode(-1196864688821L), StringDecoder.decode(-1218339525301L) + parts[1]);
                if (device.getIpAddress().equals(parts[0])) {
                    prefs.edit().putString(StringDecoder.decode(-1244109329077L), parts[1]).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // System services, preferences and the toast are set up first because every later step and
        // handler reads them.
        vibrator = (Vibrator)getActivity().getSystemService(StringDecoder.decode(-3258448990901L));
        audioManager = (AudioManager)getActivity().getSystemService(StringDecoder.decode(-3297103696565L));
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        hideScrollbars = prefs.getBoolean(StringDecoder.decode(-3322873500341L), false);
        toast = Toast.makeText(getContext(), StringDecoder.decode(-3383003042485L), Toast.LENGTH_SHORT);

        View view = inflater.inflate(!hideScrollbars ? R.layout.with_scrollbars : R.layout.without_scrollbars, container, false);
        if (getArguments() != null) {
            // This branch calls only DiscoveryManager.init, not initDiscovery, so the
            // discoveryManager field stays null unless the network branch below sets it.
            if (getArguments().getString(Constants.pickDeviceArg) != null) {
                DiscoveryManager.init(getContext());
                showDevicePicker();
                deviceDialog.show();
            } else if (getArguments().getString(StringDecoder.decode(-3443132584629L)) != null) {
                SharedPreferences.Editor editor = prefs.edit();
                // The argument's value is copied into a preference and saved synchronously.
                editor.putString(StringDecoder.decode(-3524736963253L), getArguments().getString(StringDecoder.decode(-3606341341877L)));
                editor.commit();
            }
        }
        sideIcon = view.findViewById(R.id.side_icon);
        sideIcon.setOnTouchListener((view1, motionEvent) -> onSideIconTouch(view1, motionEvent));

        foregroundImage = view.findViewById(R.id.fg_img);
        foregroundImage.setOnTouchListener((view1, motionEvent) -> onForegroundTouch(view1, motionEvent));

        // The saved id keys the device's JSON record. A uuid equal to one of the two constants
        // picks that IR key map and foreground image; any other record, or none, goes to network
        // discovery.
        deviceId = prefs.getString(StringDecoder.decode(-3687945720501L), null);
        TV tv = TV.create(prefs.getString(deviceId, null));
        if (Constants.lgUuid.equals(tv.getUuid())) {
            keyCodeMap = new LgIrKeyMap().getKeyCodes();
            foregroundImage.setImageResource(R.drawable.lg_remote);
        } else if (Constants.samsungUuid.equals(tv.getUuid())) {
            keyCodeMap = new SamsungIrKeyMap().getKeyCodes();
            foregroundImage.setImageResource(R.drawable.sam_remote);
        } else {
            // Wifi init
            initDiscovery();
            connectDevice();
        }

        // The background is loaded after the mode is chosen, since its choice reads the same
        // stored record.
        loadBackgroundDelayed();
        return view;
    }

    @Override
    public void onDestroy() {
        if (connectedDevice != null) {
            connectedDevice.disconnect();
        }
        if (discoveryManager != null) {
            discoveryManager.stop();
        }
        // Marks the fragment inactive so later wake packets are dropped.
        active = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Set first, so a wake thread that reaches sendWakeOnLan after this point sends nothing.
        // All pending retries and delayed requests are then dropped.
        active = false;
        handler.removeCallbacksAndMessages(null);
        if (service != null && service.isStarted()) {
            service.stop();
        }

        try {
            // Unregistering a receiver that was never registered throws; that is caught and
            // printed.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (discoveryManager != null) {
            discoveryManager.stop();
        }
        super.onPause();
    }

    /**
     * Runs the transmit off the main thread. An empty pattern from parsePattern, with frequency 0
     * and no timings, is still passed to transmit.
     */
    private class IrSendTask extends AsyncTask<IrPattern, Void, String> {
        @Override protected String doInBackground(IrPattern... params) {
            try {
                IrPattern pattern = params[0];
                if (pattern != null) {
                    service.transmit(pattern.frequency, pattern.timings);
                }

            } catch (UnsupportedOperationException uoe) {
                // UnsupportedOperationException is reported by a toast posted to the UI thread;
                // other errors are only printed.
                new Thread() {

                    @Override public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getContext(), StringDecoder.decode(-5195479241397L), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return StringDecoder.decode(-269151752885L);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // Wifi TV
        if (!hasIrEmitter() && discoveryManager != null) {

            if (connectedDevice == null) {
                ((MainActivity)getActivity()).setStatusText(StringDecoder.decode(-3769550099125L));
                discoveryManager.start();
                handler.postDelayed(() -> connectOnResume(), 1000);
            }
        }
        // The status text marks a device that is known but not currently connected.
        if (connectedDevice != null && !connectedDevice.isConnected()) {
            ((MainActivity)getActivity()).setStatusText(StringDecoder.decode(-3829679641269L));
        }
        Constants.currentFragment = RemoteFragment.class.getName();
        try {
            // Hide action bar
            if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
            }
            // Full screen is on by default. A missing action bar or a failure here is ignored.
            if (prefs.getBoolean(StringDecoder.decode(-3889809183413L), true)) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception ignored) {}
        // service
        if (service != null && !service.isStarted()) {
            service.start();
        }

        // The showcase runs once per time the static flag is set, and the flag is cleared right
        // after.
        if (MainActivity.showAboutOnResume) {
            showShowcase(getView());
            MainActivity.showAboutOnResume = false;
         }

        try {
            // Registered on every resume, matched by the unregister in onPause.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(StringDecoder.decode(-3937053823669L)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public static class TV {
        @SerializedName("uuid")
        private String uuid;
        @SerializedName("ipAddress")
        private String ipAddress;
        @SerializedName("mac")
        private String mac;
        @SerializedName("mode")
        private int mode;
        @SerializedName("expires")
        private String expires;
        @SerializedName("paired")
        private boolean paired;
        @SerializedName("register")
        private String register;
        @SerializedName("shared")
        private boolean shared;
        @SerializedName("deviceMac")
        private String deviceMac;
        @SerializedName("irccUrl")
        private String irccUrl;
        @SerializedName("friendlyName")
        private String friendlyName;
        @SerializedName("modelName")
        private String modelName;
        @SerializedName("cookie")
        private String cookie;

        public TV() {}

        /**
         * A null or unparsable string gives an empty TV with null fields, so callers' uuid checks
         * fall through to their default branches.
         */
        public static TV create(String rawDevice) {
            if (rawDevice == null) {
                return new TV();
            }
            Gson gson = new Gson();
            try {
                return gson.fromJson(rawDevice, TV.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new TV();
            }
        }

        public String getCookie() {
            return cookie;
        }

        public String getDeviceMac() {
            return deviceMac;
        }

        public String getExpires() {
            return expires;
        }

        public String getFriendlyName() {
            return friendlyName;
        }

        public String getHash() {
            return String.valueOf(getHashInt());
        }

        /**
         * Falls back to 1 when uuid is null. A hashCode of Integer.MIN_VALUE stays negative, since
         * Math.abs cannot negate it.
         */
        public int getHashInt() {
            return getUuid() != null ? Math.abs(getUuid().hashCode()) : 1;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public String getIrccUrl() {
            return irccUrl;
        }

        public String getMac() {
            return mac;
        }

        public int getMode() {
            return mode;
        }

        public String getModelName() {
            // friendlyName wins whenever it is set; modelName is used only when it is null.
            return friendlyName != null
              ? friendlyName
              : modelName;
        }

        public String getRegister() {
            return register;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isPaired() {
            return paired;
        }

        public boolean isShared() {
            return shared;
        }

        /**
         * Gson reads and writes the fields directly, so a uuid loaded by create is not cut to 80
         * characters the way setUuid cuts it.
         */
        public String serialize() {
            return new Gson().toJson(this);
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public void setDeviceMac(String deviceMac) {
            this.deviceMac = deviceMac;
        }

        public void setExpires(String expires) {
            this.expires = expires;
        }

        public void setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public void setIrccUrl(String irccUrl) {
            this.irccUrl = irccUrl;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setPaired(boolean paired) {
            this.paired = paired;
        }

        public void setRegister(String register) {
            this.register = register;
        }

        public void setShared(boolean shared) {
            this.shared = shared;
        }

        /**
         * Values longer than 80 characters are cut to their first 80; null and shorter values are
         * stored as given.
         */
        public void setUuid(String uuid) {
            this.uuid = uuid != null && uuid.length() > 80 ? uuid.substring(0, 80) : uuid;
        }

    }


}
