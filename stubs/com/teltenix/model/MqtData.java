// Stand-in for the ad SDK's model (com.teltenix.model.MqtData): the live float-ad message carried
// by CornerMqtMsg and VASTFloatAd. Nothing in the tree reads into it.
package com.teltenix.model;

import com.renvivel.netlib.json.JsonInterface;

public class MqtData implements JsonInterface {
}
