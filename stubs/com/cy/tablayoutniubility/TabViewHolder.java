// Stand-in for TabLayoutNiubility (com.cy.tablayoutniubility.TabViewHolder): holds one tab's view
// and finds the views inside it by id.
package com.cy.tablayoutniubility;

import android.util.SparseArray;
import android.view.View;

public class TabViewHolder {

    final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    TabViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
