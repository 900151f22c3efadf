package unnamed;

/**
 * Build switches of the program.
 */
public class FeatureFlags {

    /**
     * Whether the home screen starts the charge-lock screen. Off.
     */
    public static boolean chargeEnabled = false;
}
