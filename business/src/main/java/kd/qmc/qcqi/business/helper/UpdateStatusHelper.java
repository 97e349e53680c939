/*
 * Copies values from a task bill back onto the problem notice entry rows it was generated from.
 * Each public setter passes a row change to update. update first takes the linked notice row ids
 * from the bill's own srcbillentryid values. When there are none, it takes them from the QC topic
 * bills that are source bills of this bill. It then loads those notices and applies the change to
 * the matching rows. Save, audit and unaudit return the changed notices without saving them;
 * delete saves them itself.
 */
package kd.qmc.qcqi.business.helper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 问题联络单分录与由其生成的任务单据保持同步：任务单号、报告关闭日期、课题关闭日期
 */
public class UpdateStatusHelper {
    private static final String PROBLEM_NOTICE = "qcqi_problemnotice";
    private static final String ENTRY = "entryentity";

    /**
     * 单据分录的来源分录id（问题联络单分录）
     */
    public Set<Long> getEntryId(DynamicObject bill, String entryKey) {
        Set<Long> entryIds = new HashSet<>();
        for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
            // A row whose source entry id is 0 has no link and is skipped, so a bill with no
            // linked rows yields an empty set.
            if (row.getLong("srcbillentryid") != 0) {
                entryIds.add(row.getLong("srcbillentryid"));
            }
        }
        return entryIds;
    }

    /**
     * 上游QC课题的来源分录id
     */
    public Set<Long> getSrcEntryIdSet(DynamicObject bill) {
        // Looks up the upstream bills of this bill by its entity name and id. Only the QC topic
        // bills in the result are read, and their team entries' source entry ids point at notice
        // rows.
        Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills(
                bill.getDynamicObjectType().getName(), new Long[]{bill.getLong("id")});
        Set<Long> entryIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("qcqi_qctopicmanage", "qcteamentry.srcbillentryid",
                new QFilter[]{new QFilter("id", "in", sourceBills.get("qcqi_qctopicmanage"))})) {
            if (row.getLong("qcteamentry.srcbillentryid") != 0) {
                entryIds.add(row.getLong("qcteamentry.srcbillentryid"));
            }
        }
        return entryIds;
    }

    /**
     * 保存：关联分录写入任务单号
     */
    public DynamicObject[] setValueBySave(DynamicObject bill, String entryKey) {
        return update(bill, entryKey, row -> row.set("taskbillno", bill.get("billno")));
    }

    /**
     * 审核：关联分录写入关闭日期
     */
    public DynamicObject[] setValueByAudit(DynamicObject bill, String closeKey, String noticeCloseKey, String entryKey) {
        // closeKey names the close date on the task bill and noticeCloseKey the notice row field
        // it is written to, such as rptclosedate or topicclosedate, the two fields unaudit clears.
        return update(bill, entryKey, row -> row.set(noticeCloseKey, bill.get(closeKey)));
    }

    /**
     * 反审核：清空关联分录的关闭日期
     */
    public DynamicObject[] setValuesByUnAudit(DynamicObject bill, String entryKey) {
        return update(bill, entryKey, UpdateStatusHelper::clearCloseDate);
    }

    /**
     * 删除：清空关联分录的任务单号和关闭日期，并保存问题联络单
     */
    public void setValueByDelete(DynamicObject bill, String entryKey) {
        // The task number and both close dates are cleared, so the notice row keeps nothing from
        // the deleted task.
        DynamicObject[] notices = update(bill, entryKey, row -> {
            row.set("taskbillno", null);
            clearCloseDate(row);
        });
        if (notices != null) {
            SaveServiceHelper.save(notices);
        }
    }

    private static void clearCloseDate(DynamicObject row) {
        row.set("rptclosedate", null);
        row.set("topicclosedate", null);
    }

    // 修改关联分录，返回改动的问题联络单；无关联时返回 null
    private DynamicObject[] update(DynamicObject bill, String entryKey, Consumer<DynamicObject> change) {
        Set<Long> entryIds = getEntryId(bill, entryKey);
        if (entryIds.isEmpty()) {
            entryIds = getSrcEntryIdSet(bill);
        }
        // A notice is loaded if any of its rows is linked, so each row is checked again below and
        // unlinked rows on the same notice stay as they are.
        DynamicObject[] notices = BusinessDataServiceHelper.load(PROBLEM_NOTICE, "id,entryentity.id",
                new QFilter[]{new QFilter("entryentity.id", "in", entryIds)});
        for (DynamicObject notice : notices) {
            for (DynamicObject row : notice.getDynamicObjectCollection(ENTRY)) {
                if (entryIds.contains(row.getLong("id"))) {
                    change.accept(row);
                }
            }
        }
        // Returning null rather than an empty array is what lets setValueByDelete skip saving when
        // nothing is linked. Callers of the other setters face the same null.
        return notices.length == 0 ? null : notices;
    }
}
