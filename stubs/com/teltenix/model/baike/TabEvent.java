// Stand-in for the ad SDK's model (com.teltenix.model.baike.TabEvent): one entry of
// AdStyleInfo.events. Nothing in the tree reads into it.
package com.teltenix.model.baike;

import com.renvivel.netlib.json.JsonInterface;

public class TabEvent implements JsonInterface {
}
