// Stand-in for an outside online-config client (remote settings fetched at start). It fetches
// nothing.
package unnamed;

public class ConfigManager {

    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void refresh() {
    }
}
