package ads.core;

import androidx.annotation.NonNull;

/**
 * What every ad listener hears when no ad can be shown: a policy rejection or a failed request.
 */
public interface AdCallback {
    void onNoAd(@NonNull AdError2 error);
}
