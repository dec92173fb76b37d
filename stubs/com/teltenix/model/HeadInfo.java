// Stand-in for the ad SDK's model (com.teltenix.model.HeadInfo): the head block of a VAST response.
// The tree only stores and passes it.
package com.teltenix.model;

public class HeadInfo {
}
