// Stand-in for the ad SDK's core model (sdk.core.common.model.AdItem): the display options of an ad
// request. The tree only stores and passes it.
package sdk.core.common.model;

public class AdItem {
}
