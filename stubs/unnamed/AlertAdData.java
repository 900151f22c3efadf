// Stand-in for the ad library's alert-ad item. No item is ever loaded; an item has no JSON form.
package unnamed;

public class AlertAdData {

    public static String toJson(AlertAdData data) {
        return null;
    }
}
