// Stand-in for the ad SDK's VAST tracking data (ad.vast.track.data.SkipTracking): one skip-tracking
// entry. The tree only stores and passes it.
package ad.vast.track.data;

public class SkipTracking {
}
