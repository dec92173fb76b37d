// Stand-in for the ad SDK's net library (com.renvivel.netlib.json.JsonInterface): the marker of the
// SDK's JSON data classes. They are also kept and passed as Serializable, so it extends it.
package com.renvivel.netlib.json;

import java.io.Serializable;

public interface JsonInterface extends Serializable {
}
