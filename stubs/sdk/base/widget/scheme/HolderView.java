// Stand-in for the ad SDK's widget base (sdk.base.widget.scheme.HolderView): a bound row's view, its
// layout id, position and tag, and views found inside it.
package sdk.base.widget.scheme;

import android.view.View;

public interface HolderView {
    int getLayoutId();

    int getHolderPosition();

    View getConvertView();

    Object getTag();

    void setTag(Object tag);

    <T extends View> T getView(int viewId);
}
