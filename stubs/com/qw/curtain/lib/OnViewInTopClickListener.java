// Stand-in for Curtain (com.qw.curtain.lib.OnViewInTopClickListener): a click on a view of the
// guide's top layer, with the guide that owns it.
package com.qw.curtain.lib;

import android.view.View;

public interface OnViewInTopClickListener<T> {

    void onClick(View current, T currentHost);
}
