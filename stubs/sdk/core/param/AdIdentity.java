// Stand-in for the ad SDK's core (sdk.core.param.AdIdentity): who asks for an ad: the media id and
// the placement id, both empty in a default identity.
package sdk.core.param;

public class AdIdentity {
    private final String mediaId;
    private final String pid;

    public AdIdentity() {
        this("", "");
    }

    public AdIdentity(String mediaId, String pid) {
        this.mediaId = mediaId;
        this.pid = pid;
    }
}
