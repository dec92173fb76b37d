// Stand-in for the ad SDK's VAST model (ad.vast.model.ButtonInfo): an ad's action button. The tree
// only stores and passes it.
package ad.vast.model;

public class ButtonInfo {
}
