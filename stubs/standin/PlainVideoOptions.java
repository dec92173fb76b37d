package standin;

/**
 * Shared by the stand-ins for the GDT and AM ad SDKs (which cannot be had): the builder of the
 * options a native ad's video plays with. The stand-in ads are pictures, so the options are taken
 * and not used.
 */
public abstract class PlainVideoOptions<B extends PlainVideoOptions<B>> {

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setAutoPlayPolicy(int policy) {
        return self();
    }

    public B setAutoPlayMuted(boolean muted) {
        return self();
    }

    public B setDetailPageMuted(boolean muted) {
        return self();
    }

    public B setNeedCoverImage(boolean need) {
        return self();
    }

    public B setNeedProgressBar(boolean need) {
        return self();
    }

    public B setEnableDetailPage(boolean enable) {
        return self();
    }

    public B setEnableUserControl(boolean enable) {
        return self();
    }
}
