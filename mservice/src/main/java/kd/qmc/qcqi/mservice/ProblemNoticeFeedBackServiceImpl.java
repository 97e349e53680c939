/*
 * Copies supplier feedback from pur_problemnotice material entries back onto the
 * qcqi_problemnotice entries they were generated from, then saves those source bills. The method
 * first loads the given pur_problemnotice bills and indexes their entries by source entry id,
 * collecting the source bill ids along the way. It then loads those source bills in full and
 * overwrites the feedback fields and attachments on each matching entry. Failures are reported
 * through the returned map instead of being thrown.
 */
package kd.qmc.qcqi.mservice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;

public class ProblemNoticeFeedBackServiceImpl {
    private static final Log logger = LogFactory.getLog(ProblemNoticeFeedBackServiceImpl.class);
    private static final String ENTITY_SRM = "pur_problemnotice";

    /**
     * The result always has the keys "issuccess" and "errmsg", starting as TRUE and empty; any
     * exception sets FALSE and puts the stack trace text in errmsg, and a throw before the last
     * step means save is never called.
     */
    public Map<String, Object> feeedBack(Long[] ids) {
        Map<String, Object> result = new HashMap<>();
        result.put("issuccess", Boolean.TRUE);
        result.put("errmsg", "");
        try {
            QFilter qFilter = new QFilter("id", "in", ids);
            String selectFields = "id,entryid,srcbillentity,srcbillid,srcbillentryid,feedbackdesc,feedbackdesc_tag,feedattachment,feedbackstatus,feedbacker,facebacktime";
            DynamicObject[] srmDyoArray = BusinessDataServiceHelper.load(ENTITY_SRM, selectFields, qFilter.toArray());

            // Keyed by srcbillentryid, so if two loaded entries point at the same source entry,
            // the one met last replaces the earlier one and its feedback is the one copied.
            Map<Long, DynamicObject> entryIdMyselfMap = new HashMap<>(16);
            Set<Long> curBillIds = new HashSet<>(16);
            for (DynamicObject srmDyo : srmDyoArray) {
                DynamicObjectCollection srmEntrys = srmDyo.getDynamicObjectCollection("materialentry");
                for (DynamicObject srmEntry : srmEntrys) {
                    // Entries generated from any other bill type are skipped and never reach the
                    // map or the bill id set.
                    if (StringUtils.equals("qcqi_problemnotice", srmEntry.getString("srcbillentity"))) {
                        entryIdMyselfMap.put(srmEntry.getLong("srcbillentryid"), srmEntry);
                        curBillIds.add(srmEntry.getLong("srcbillid"));
                    }
                }
            }
            // Loaded with the full entity type rather than a field list, so the saved bills carry
            // all their data, with only the copied fields changed.
            DynamicObject[] curDyoArray = BusinessDataServiceHelper.load(curBillIds.toArray(), MetadataServiceHelper.getDataEntityType("qcqi_problemnotice"));
            for (DynamicObject curDyo : curDyoArray) {
                DynamicObjectCollection curEntrys = curDyo.getDynamicObjectCollection("entryentity");
                for (DynamicObject curEntry : curEntrys) {
                    // Source entries that no loaded pur entry points at are left untouched.
                    DynamicObject srmEntry = entryIdMyselfMap.get(curEntry.getLong("id"));
                    if (Objects.nonNull(srmEntry)) {
                        curEntry.set("feedbackdesc", srmEntry.get("feedbackdesc"));
                        curEntry.set("feedbackdesc_tag", srmEntry.get("feedbackdesc_tag"));
                        curEntry.set("feedbackstatus", srmEntry.get("feedbackstatus"));
                        curEntry.set("feedbacker", srmEntry.get("feedbacker"));
                        curEntry.set("facebacktime", srmEntry.get("facebacktime"));
                        // attachment
                        DynamicObjectCollection curAttachments = curEntry.getDynamicObjectCollection("feedattachment");
                        // Clearing first makes the copy a replacement, so attachments removed on
                        // the supplier side disappear here too and a repeated call adds no
                        // duplicate rows.
                        curAttachments.clear();
                        for (DynamicObject srmAttachment : srmEntry.getDynamicObjectCollection("feedattachment")) {
                            DynamicObject curAttachment = curAttachments.addNew();
                            curAttachment.set("fpkid", srmAttachment.get("fpkid"));
                            curAttachment.set("fbasedataid", srmAttachment.get("fbasedataid"));
                            curAttachment.set("fbasedataid_id", srmAttachment.get("fbasedataid_id"));
                        }
                    }
                }
            }
            SaveServiceHelper.save(curDyoArray);
        } catch (Exception e) {
            result.put("issuccess", Boolean.FALSE);
            String errmsg = ExceptionUtils.getExceptionStackTraceMessage(e);
            result.put("errmsg", errmsg);
            logger.error(errmsg);
        }
        return result;
    }
}
