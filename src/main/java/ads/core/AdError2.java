package ads.core;

/**
 * Why an ad was not shown or failed: a code (e.g. 5006 to 5010 for the policy checks) and a
 * message.
 */
public class AdError2 {
    private final int code;
    private final String msg;

    public AdError2(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + ":" + msg;
    }
}
