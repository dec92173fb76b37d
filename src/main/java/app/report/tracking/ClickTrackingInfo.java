package app.report.tracking;

import java.util.List;

/**
 * The landing-page trackers of the current ad: click and close URLs, plain and with the tracking
 * parameters, and for float ads the random delay (0 otherwise) before click reports go out.
 */
public class ClickTrackingInfo {
    public final List<String> landClick;
    public final List<String> landClose;
    public final List<String> landClickWithParams;
    public final List<String> landCloseWithParams;
    public final int delayRandTime;

    public ClickTrackingInfo(List<String> landClick, List<String> landClose,
                             List<String> landClickWithParams, List<String> landCloseWithParams) {
        this(landClick, landClose, landClickWithParams, landCloseWithParams, 0);
    }

    public ClickTrackingInfo(List<String> landClick, List<String> landClose,
                             List<String> landClickWithParams, List<String> landCloseWithParams,
                             int delayRandTime) {
        this.landClick = landClick;
        this.landClose = landClose;
        this.landClickWithParams = landClickWithParams;
        this.landCloseWithParams = landCloseWithParams;
        this.delayRandTime = delayRandTime;
    }
}
