// Stand-in for the ad SDK's VAST model (ad.vast.model.AdItem): one creative item of a companion.
// The tree only stores and passes it.
package ad.vast.model;

public class AdItem {
}
