/*
 * Contract for a collection that drawables can be added to and removed from.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableCollection {
    void add(Drawable drawable);

    void remove(Drawable drawable);
}
