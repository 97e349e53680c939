/*
 * Stand-in for the host platform's UpgradeResult: successful, as nothing here sets it otherwise.
 */
package kd.bos.service.upgrade;

public class UpgradeResult {
    public boolean isSuccess() {
        return true;
    }
}
