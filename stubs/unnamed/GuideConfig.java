// Stand-in for the cross-promotion library's guide settings (whether a promoted app's guide has
// run, and its key). There is no guide: it counts as completed and loads nothing.
package unnamed;

public class GuideConfig {

    public static String guideKey = "";

    public static boolean isCompleted() {
        return true;
    }

    public static void load() {
    }
}
