// Stand-in for the ad SDK's widget beans (adcore.common.widget.bean.NetworkUtil): one entry of a
// float ad's bubble (chat-like) list. The tree only stores and passes it.
package adcore.common.widget.bean;

public class NetworkUtil {
}
