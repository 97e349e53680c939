/*
 * Stand-in for the host platform's OrgViewTypeEnum: the organisation views a delegation runs between.
 */
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {
    IS_ORGUNIT("01"),
    IS_ADMINISTRATIVE("02");

    private final String viewType;

    OrgViewTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
