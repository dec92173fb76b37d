// Stand-in for the ad SDK's VAST model (adcore.vast.model.Caption): the caption block of a float
// ad. The tree only stores and passes it.
package adcore.vast.model;

public class Caption {
}
