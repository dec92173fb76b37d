// Stand-in for the Titan P2P/proxy SDK (titan.sdk.android.HttpDirection): which HTTP messages a
// header line is added to.
package titan.sdk.android;

public enum HttpDirection {
    DIRECTION_REQUEST,
    DIRECTION_RESPONSE,
    DIRECTION_BOTH
}
