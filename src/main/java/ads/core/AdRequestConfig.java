/*
 * Holds the parameters of one ad request as mutable fields, filled through setters and read back
 * through matching getters with no validation, conversion or cross-field checks. Only setAdType
 * and setWidth return the instance for chaining; every other setter returns void, so callers mix
 * chained calls with separate statements.
 */
package ads.core;

public class AdRequestConfig {

    /**
     * Public as well as covered by setAdType and getAdType, so other code can change it without
     * going through the setter.
     */
    public int adType;
    private String token;
    private int retryCount;
    private boolean enabled;

    private int index;
    private String title;
    private int count;
    /**
     * Starts at 0 explicitly; priority starts at -1 and both eCPM bounds at -999, so the getters
     * return these until set, while the unset ints give 0 and the strings give null.
     */
    private int offset = 0;
    private int timeout;
    private int priority = -1;
    private String url;
    private int minEcpm = -999;
    private int maxEcpm = -999;
    private int limit;

    private int width;
    private int height;
    private int density;

    /**
     * Returns this so calls can chain, e.g. new AdRequestConfig().setAdType(2).setWidth(640).
     */
    public AdRequestConfig setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    public AdRequestConfig setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * From here on the setters return void and store any value as given, including zero or
     * negative sizes.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMinEcpm(int minEcpm) {
        this.minEcpm = minEcpm;
    }

    public void setMaxEcpm(int maxEcpm) {
        this.maxEcpm = maxEcpm;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /*
        getters
     */

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPriority() {
        return priority;
    }

    public String getUrl() {
        return url;
    }

    public int getMinEcpm() {
        return minEcpm;
    }

    public int getMaxEcpm() {
        return maxEcpm;
    }

    public int getLimit() {
        return limit;
    }

    public int getAdType() {
        return adType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDensity() {
        return density;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getToken() {
        return token;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
