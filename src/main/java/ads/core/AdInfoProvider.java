/*
 * Contract for one ad's image URL, title, description and view attach/detach.
 */
package ads.core;

import android.view.View;

public interface AdInfoProvider {
    String getImgUrl();

    String getTitle();

    String getDesc();

    void attachView(View view);

    void detachView(View view);
}
