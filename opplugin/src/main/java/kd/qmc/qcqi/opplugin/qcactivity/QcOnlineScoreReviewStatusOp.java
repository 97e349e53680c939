/*
 * Keeps the review status of QC online score bills, their source bills and the QC review report
 * entries they came from in step when a score is submitted, resubmitted after a failed row review,
 * audited or unaudited. beginOperationTransaction walks the bills being processed and sets each
 * bill's own reviewstatus. For submit, rowreviewin and audit it asks auditUpdate to find the bills
 * linked upstream and passes each known source type to updateReviewStatus. It then sets
 * qcreviewstatus on the matching report entries and saves the changed score bills last, all inside
 * the operation's transaction.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * QC在线评分操作插件，同步评审状态
 */
public class QcOnlineScoreReviewStatusOp extends AbstractOperationServicePlugIn {

    /**
     * 审核
     */
    private static final String AUDIT = "audit";

    /**
     * 反审核
     */
    private static final String UNAUDIT = "unaudit";

    /**
     * Declaring these fields makes the operation load them, because beginOperationTransaction
     * reads srcbillentryid and srcbillid from every bill and writes reviewstatus.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 源单Id
        e.getFieldKeys().add("srcbillid");
        // 源单分录Id
        e.getFieldKeys().add("srcbillentryid");
        // 评审状态
        e.getFieldKeys().add("reviewstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The operation key alone chooses every branch below.
        String operate = e.getOperationKey();

        // Score bills whose reviewstatus is changed here; they are saved together at the end of
        // the method, after the reports.
        List<DynamicObject> updateBills = new ArrayList<>();
        // 源单分录id
        HashSet<Long> srcbillentryid = new HashSet<>();

        for (DynamicObject dataEntity : e.getDataEntities()) {
            
            final String billType = dataEntity.getDynamicObjectType().getName();
            final Long id = dataEntity.getLong("id");
            // Entry ids from the whole batch go into one set, so each report query below runs once
            // for all bills rather than once per bill.
            srcbillentryid.add(dataEntity.getLong("srcbillentryid"));
            HashSet<Long> srcbillidset = new HashSet<>();
            srcbillidset.add(dataEntity.getLong("srcbillid"));

            // 提交和行复核不通过，修改再提交两个操作
            if ("submit".equals(operate) || "rowreviewin".equals(operate)) {
                // Source bills are written through auditUpdate before this bill's own status is
                // set to B.
                this.auditUpdate(id, billType, operate, srcbillidset);
                dataEntity.set("reviewstatus", 'B');
                updateBills.add(dataEntity);
            // 审核
            } else if ("audit".equals(operate)) {
                // Audit also goes through auditUpdate, but updateReviewStatus only changes bills
                // for submit and rowreviewin, so on audit no source bill is written and only this
                // bill moves to C.
                this.auditUpdate(id, billType, operate, srcbillidset);
                dataEntity.set("reviewstatus", 'C');
                updateBills.add(dataEntity);
                // 反审核
            } else if ("unaudit".equals(operate)) {
                // Unaudit leaves source bills alone and only returns this bill to B.
                dataEntity.set("reviewstatus", 'B');
                updateBills.add(dataEntity);
            }
        }

        // 提交和行复核不通过，修改再提交两个操作
        if ("submit".equals(operate) || "rowreviewin".equals(operate) || "unaudit".equals(operate)) {
            // 查询来源QC评审报告的分录
            DynamicObject[] reports = BusinessDataServiceHelper.load("qcqi_qcountscore","id,qcreviewstatus,reviewentry.id",
                    new QFilter[]{new QFilter("reviewentry.id", "in", srcbillentryid)});

            for (DynamicObject data : reports) {
                DynamicObjectCollection reviewentry = data.getDynamicObjectCollection("reviewentry");
                for (DynamicObject review : reviewentry) {
                    // A report can hold entries for other score bills, so only entries whose id is
                    // in the set change; for example, with bills pointing to entries 11 and 12, a
                    // report with entries 11 and 13 gets only 11 set to B.
                    if (srcbillentryid.contains(review.getLong("id"))){
                        review.set("qcreviewstatus", "B");
                    }
                }
            }
            // The reports are saved before the score bills at the end of the method.
            SaveServiceHelper.update(reports);
            // 审核
        } if ("audit".equals(operate)) {
            // 查询来源QC评审报告的分录
            DynamicObject[] reports = BusinessDataServiceHelper.load("qcqi_qcountscore","id,qcreviewstatus,reviewentry.id",
                    new QFilter[]{new QFilter("reviewentry.id", "in", srcbillentryid)});

            // Audit repeats the same walk but marks the matching entries C; a key can match only
            // one of these two branches.
            for (DynamicObject data : reports) {
                DynamicObjectCollection reviewentry = data.getDynamicObjectCollection("reviewentry");
                for (DynamicObject review : reviewentry) {
                    if (srcbillentryid.contains(review.getLong("id"))){
                        review.set("qcreviewstatus", "C");
                    }
                }
            }
            SaveServiceHelper.update(reports);
        }
        
        // 单据修改
        // For any other operation the list stays empty and an empty array is passed here.
        SaveServiceHelper.update(updateBills.toArray(new DynamicObject[updateBills.size()]));
    }

    /**
     * 更新来源单据的评审状态
     * @param id       当前单据ID
     * @param srcBillType       当前单据标识
     */
    private void auditUpdate(Long id, String srcBillType, String operate, HashSet<Long> srcbillidset) {

        // Looks up bills linked upstream of this one; the result maps a source entity key to the
        // ids of the bills of that type.
        Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills(srcBillType,
                new Long[] { id });
        // With no recorded source there is nothing to update.
        if(sourceBills == null || sourceBills.isEmpty()){
            return;
        }

        // Each of the four source entity keys is handled on its own; any other key in the map is
        // ignored.
        if (sourceBills.containsKey("qcqi_qcreviewplan")) {
            this.updateReviewStatus(sourceBills, "qcqi_qcreviewplan", operate, srcbillidset);
        }

        if (sourceBills.containsKey("qcqi_qcountscore")) {
            this.updateReviewStatus(sourceBills, "qcqi_qcountscore", operate, srcbillidset);
        }

        if (sourceBills.containsKey("qcqi_qctopicmanage")) {
            this.updateReviewStatus(sourceBills, "qcqi_qctopicmanage", operate, srcbillidset);
        }

        if (sourceBills.containsKey("qcqi_qcactpromanage")) {
            this.updateReviewStatus(sourceBills, "qcqi_qcactpromanage", operate, srcbillidset);
        }
    }
    
    /**
     * 更新评审状态
     */
    public void updateReviewStatus(Map<String, HashSet<Long>> sourceBills, String billType, String operate,
    HashSet<Long> srcbillidset) {

        List<DynamicObject> updateBills = new ArrayList<>();

        // Only submit and rowreviewin load and change source bills; for any other key the list
        // stays empty and the method returns before saving.
        if ("submit".equals(operate) || "rowreviewin".equals(operate)) {
            for (Long sourceId : sourceBills.get(billType)) {
                // Each source bill is loaded in full, one query per id.
                final DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(sourceId, billType);
                // qcqi_qctopicmanage and qcqi_qcactpromanage bills keep their state in topicstatus
                // and get C; qcqi_qcreviewplan and qcqi_qcountscore bills get reviewstatus B.
                if ("qcqi_qctopicmanage".equals(billType) || "qcqi_qcactpromanage".equals(billType)){
                    sourceBill.set("topicstatus", 'C');
                }
                else{
                    sourceBill.set("reviewstatus", 'B');
                }
                updateBills.add(sourceBill);
            }
        }

        if (updateBills.isEmpty()) {
            return;
        }

        SaveServiceHelper.update(updateBills.toArray(new DynamicObject[0]));
    }

}
