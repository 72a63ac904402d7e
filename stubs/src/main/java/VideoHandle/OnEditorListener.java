/*
 * Stand-in for the EpMedia video editor's VideoHandle.OnEditorListener (that library is not
 * served by any registry): the outcome of an EpEditor job.
 */
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
