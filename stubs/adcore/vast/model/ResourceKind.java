// Stand-in for the ad SDK's VAST model (adcore.vast.model.ResourceKind): the kind of a static resource. The tree only stores
// and passes it.
package adcore.vast.model;

public class ResourceKind {
}
