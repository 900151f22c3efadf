// Stand-in for the analytics event logger (category/action/label events). Logs nothing.
package unnamed;

public class AnalyticsLogger {

    public static void logEvent(String category, String action) {
    }

    public static void logEvent(String category, String action, String label) {
    }
}
