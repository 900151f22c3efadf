// Stand-in for the billing library's loader of the store's product groups. No store is
// reachable, so it serves no groups (the lock lists stay as the program has them).
package unnamed;

import android.content.Context;

import com.brinedor.paymodel.AppPayGroup;

import java.util.ArrayList;

public class PayGroupLoader {

    private static PayGroupLoader instance;

    private PayGroupLoader() {
    }

    public static synchronized PayGroupLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PayGroupLoader();
        }
        return instance;
    }

    public ArrayList<AppPayGroup> loadGroups() {
        return new ArrayList<AppPayGroup>();
    }
}
