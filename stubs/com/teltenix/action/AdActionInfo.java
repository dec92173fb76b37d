// Stand-in for the ad SDK (com.teltenix.action.AdActionInfo): the action an ad asks for. The tree
// only stores and passes it.
package com.teltenix.action;

public class AdActionInfo {
}
