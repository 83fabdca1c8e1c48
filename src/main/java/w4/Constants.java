package w4;

/**
 * Values shared by the activity and the remote screen.
 */
public final class Constants {
    /** Id of the built-in LG TV, controlled by infrared. */
    public static final String lgUuid = "ir-lg-tv";
    /** Id of the built-in Samsung TV, controlled by infrared. */
    public static final String samsungUuid = "ir-samsung-tv";
    /** Argument of the remote screen that asks it to open the device picker. */
    public static final String pickDeviceArg = "pick_device";
    /** Class name of the fragment shown last; RemoteFragment sets it when it resumes. */
    public static String currentFragment;

    /**
     * Only statics here, and currentFragment is mutable and shared by every reader in the process.
     */
    private Constants() {
    }
}
