/*
 * Callback pair: onResult receives a progress bar, and onDone marks the end.
 */
package unnamed;

public interface SyncCallback {
    void onResult(ProgressBar progress);
    void onDone();
}
