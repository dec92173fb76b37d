// Stand-in for UpdateAppUtils (model.UiConfig): how the update dialog looks. A "CUSTOM" ui type
// with a custom layout id makes UpdateAppUtils inflate that layout for its dialog.
package model;

public class UiConfig {

    private String uiType;
    private Integer customLayoutId;

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public String getUiType() {
        return uiType;
    }

    public void setCustomLayoutId(Integer customLayoutId) {
        this.customLayoutId = customLayoutId;
    }

    public Integer getCustomLayoutId() {
        return customLayoutId;
    }
}
