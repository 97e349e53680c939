/*
 * Stand-in for the host platform's organisation service: delegations are stored rows of
 * bos_org_delegation (fromorg, toorg, fromviewtype, toviewtype).
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /** The ids of the organisations of the to-view that the organisation delegates to, itself first when included. */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId, boolean includeSelf) {
        List<Long> orgIds = new ArrayList<>();
        if (includeSelf) {
            orgIds.add(orgId);
        }
        QFilter filter = new QFilter("fromorg", "=", orgId).and(new QFilter("fromviewtype", "=", fromViewType))
                .and(new QFilter("toviewtype", "=", toViewType));
        QueryServiceHelper.query("bos_org_delegation", "toorg", filter.toArray())
                .forEach(row -> orgIds.add(row.getLong("toorg")));
        return orgIds;
    }
}
