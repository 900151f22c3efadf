// Stand-in for the push library's registration callback (told the device token once the push
// service has registered).
package unnamed;

public interface ActivityEventListener {

    void onPushRegistered(String token);
}
