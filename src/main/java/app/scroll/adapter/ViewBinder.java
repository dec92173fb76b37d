/*
 * Two steps: create a view for a data item, then bind data at a list position.
 */
package app.scroll.adapter;

import android.content.Context;
import android.view.View;

public interface ViewBinder<T> {
    View createView(Context context, T data);

    void bindView(Context context, int position, T data);
}
