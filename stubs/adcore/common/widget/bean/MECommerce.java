// Stand-in for the ad SDK's widget beans (adcore.common.widget.bean.MECommerce): the e-commerce
// block of a float ad. The tree only stores and passes it.
package adcore.common.widget.bean;

public class MECommerce {
}
