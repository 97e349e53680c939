/*
 * Replacement for the purchasing app's IPurProblemNoticeService (called member only), registered
 * in mservice/pur.properties.
 */
package kd.scm.pur.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class PurProblemNoticeServiceImpl {

    /** Deletes the purchasing notices pushed from the given problem notices. */
    public Map<String, Object> unAuditAndDeleteBill(Long[] noticeIds) {
        Map<String, Object> result = new HashMap<>();
        try {
            DeleteServiceHelper.delete("pur_problemnotice",
                    new QFilter("materialentry.srcbillid", "in", noticeIds).toArray());
            result.put("success", Boolean.TRUE);
        } catch (RuntimeException e) {
            result.put("success", Boolean.FALSE);
            result.put("message", e.getMessage());
        }
        return result;
    }
}
