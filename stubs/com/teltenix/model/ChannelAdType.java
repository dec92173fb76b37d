// Stand-in for the ad SDK's model (com.teltenix.model.ChannelAdType): the kind of a channel ad. The
// tree only stores and passes it.
package com.teltenix.model;

public class ChannelAdType {
}
