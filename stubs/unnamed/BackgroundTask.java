// Stand-in for the cross-promotion library's download task of a promoted app (reports -1 failed,
// 0 cancelled, 1 done to its listener). No download is ever made; cancelling does nothing.
package unnamed;

public class BackgroundTask {

    public interface Listener {
        void onDownloadResult(int resultCode);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }
}
