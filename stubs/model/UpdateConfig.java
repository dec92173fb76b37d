// Stand-in for UpdateAppUtils (model.UpdateConfig): how the update behaves. A forced update's
// dialog has no cancel button and cannot be dismissed.
package model;

public class UpdateConfig {

    private boolean force;

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }
}
