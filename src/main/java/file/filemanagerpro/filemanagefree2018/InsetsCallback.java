/*
 * Receives window insets reported by a ScrimInsetsFrameLayout.
 */
package file.filemanagerpro.filemanagefree2018;

import android.graphics.Rect;

public interface InsetsCallback {
    public void onInsetsChanged(Rect insets);
}
