// Stand-in for the ad SDK's VAST model (ad.vast.model.Companion): a companion ad and its items, in
// the order added.
package ad.vast.model;

import java.util.ArrayList;
import java.util.List;

public class Companion {
    private final List<AdItem> items = new ArrayList<>();

    public void addItem(AdItem item) {
        items.add(item);
    }
}
