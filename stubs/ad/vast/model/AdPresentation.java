// Stand-in for the ad SDK's VAST model (ad.vast.model.AdPresentation): one presentation or
// interaction item of an ad. The tree only stores and passes it.
package ad.vast.model;

public class AdPresentation {
}
