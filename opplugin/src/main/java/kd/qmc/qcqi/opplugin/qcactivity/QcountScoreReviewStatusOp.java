/*
 * On submit, rowreviewin, audit, unaudit and delete of a score bill, sets the bill's own review
 * status and the status fields of the upstream review plan, topic and activity bills it was pushed
 * from. onPreparePropertys loads the fields that this operation and QcountScoreValidator read.
 * beginOperationTransaction walks the bills and, for each one, calls auditUpdate. auditUpdate asks
 * the bill-flow tracker for source bills and, per known source type, calls updateReviewStatus,
 * which loads, changes and saves them at once. The changed score bills are saved together in one
 * batch after the loop.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcbd.common.util.DateUtil;
import kd.qmc.qcbd.common.util.DynamicObjUtil;

/**
 * 主题评分单，修改QC在线评审状态：提交、评审进行中、审核、反审核、删除时刷新
 */
public class QcountScoreReviewStatusOp extends AbstractOperationServicePlugIn {


    /**
     * Only these two keys are constants; "submit", "rowreviewin" and "delete" are compared as
     * literals in both methods.
     */
    private static final String AUDIT = "audit";
    private static final String UNAUDIT = "unaudit";

    /**
     * 属性预加载
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Fields not listed here are not loaded on the operation's entities, so each field that is
        // read or set below or in the validator must appear in this list.
        e.getFieldKeys().add("srcbillid");
        e.getFieldKeys().add("srcbillentryid");
        e.getFieldKeys().add("reviewstatus");
        e.getFieldKeys().add("topiccomp");
        e.getFieldKeys().add("reviewcommit");
        e.getFieldKeys().add("scoretype");
        e.getFieldKeys().add("scoreava");
        e.getFieldKeys().add("qcreviewstatus");
        e.getFieldKeys().add("userid");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Registers the committee-admin, downstream-award and reviewer-completion checks for the
        // same operations.
        e.addValidator(new QcountScoreValidator());
    }

    /**
     * 操作开始事务
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String operate = e.getOperationKey();
        // Collects score bills whose status changed so they are written in a single
        // SaveServiceHelper.update call after the loop.
        List<DynamicObject> updateBills = new ArrayList<>();
        //更新关联的上游拆解和主题的QC在线评审状态
        for (DynamicObject dataEntity :e.getDataEntities()){
            // The entity name is what the tracker uses to find links for this bill, so the
            // upstream lookup follows this bill's own type.
            String billType = dataEntity.getDynamicObjectType().getName();
            Long id = dataEntity.getLong("id");
            HashSet<Long> srcbillidset = new HashSet<>();
            srcbillidset.add(dataEntity.getLong("srcbillid"));
            if ("submit".equals(operate) || "rowreviewin".equals(operate)) {
                // Upstream bills are updated and saved inside the loop, one tracker lookup per
                // bill, before the bill's own status is set and saved in the final batch.
                auditUpdate(id, billType, operate, srcbillidset);
                //1.更新当前的QC在线评审状态---评审进行中
                dataEntity.set("reviewstatus", 'B');
                updateBills.add(dataEntity);
            } else if (AUDIT.equals(operate)) {
                auditUpdate(id, billType, operate, srcbillidset);
                //1.更新当前的QC在线评审状态----评审结束，未填评审结束日期时取当天
                if(dataEntity.get("topiccomp")==null){
                    dataEntity.set("topiccomp",DateUtil.getStartOfDay(new Date()));
                }else{
                    dataEntity.set("topiccomp",dataEntity.get("topiccomp"));
                }
                dataEntity.set("reviewstatus", 'C');
                updateBills.add(dataEntity);
            } else if (UNAUDIT.equals(operate)) {
                auditUpdate(id, billType, operate, srcbillidset);
                //1.更新当前的QC在线评审状态----评审进行中
                dataEntity.set("reviewstatus", 'B');
                updateBills.add(dataEntity);
            } else if ("delete".equals(operate)) {
                // Delete changes only the upstream bills. The score bill itself is not added to
                // updateBills, because it is being removed.
                auditUpdate(id, billType, operate, srcbillidset);

            }
        }
        // On delete nothing is added, so this call then receives an empty array.
        SaveServiceHelper.update(updateBills.toArray(new DynamicObject[updateBills.size()]));
    }

    //查询上游的拆解单据和主题单据
    private void auditUpdate(Long id, String srcBillType, String operate,HashSet<Long> srcbillidset) {
        // The result maps each source entity name to the ids of this single bill's source bills.
        Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills(srcBillType, new Long[]{id});
        if(sourceBills==null||sourceBills.isEmpty()){
            return;
        }
        // The three checks are independent, so a bill traced to several of these types updates
        // each of them.
        if (sourceBills.containsKey("qcqi_qcreviewplan")) {
            updateReviewStatus(sourceBills,"qcqi_qcreviewplan",operate,srcbillidset);
        }
        if(sourceBills.containsKey("qcqi_qctopicmanage")){
            updateReviewStatus(sourceBills,"qcqi_qctopicmanage",operate,srcbillidset);
        }
        if(sourceBills.containsKey("qcqi_qcactpromanage")){
            updateReviewStatus(sourceBills,"qcqi_qcactpromanage",operate,srcbillidset);
        }
    }


    /**
     * Maps the operation to new status values. Audit sets reviewstatus 'C' on review plans and
     * topicstatus 'D' on topic and activity bills. Submit, rowreviewin and unaudit set 'B' and
     * 'C', and delete sets 'A' and 'E'. Any other operation or bill type leaves the list empty.
     */
    public void updateReviewStatus(Map<String, HashSet<Long>> sourceBills,String billType,String operate,HashSet<Long> srcbillidset){
        List<DynamicObject> updateBills = new ArrayList<>();
        // The caller checked containsKey first, so the id set passed here is the one found for
        // this type.
        DynamicObject[] sourceData = DynamicObjUtil.getLoadData(billType, sourceBills.get(billType));
        for (DynamicObject sourceBill : sourceData) {
            if (AUDIT.equals(operate)) {
                //1.更新当前的QC在线评审状态----审核时更新为评审结束
                if("qcqi_qcreviewplan".equals(billType)){
                    sourceBill.set("reviewstatus", 'C');
                    updateBills.add(sourceBill);
                }else if("qcqi_qctopicmanage".equals(billType)||"qcqi_qcactpromanage".equals(billType)){
                    sourceBill.set("topicstatus", 'D');
                    updateBills.add(sourceBill);
                }
            } else if ("submit".equals(operate) || "rowreviewin".equals(operate)||UNAUDIT.equals(operate)) {
                //1.更新当前的QC在线评审状态----提交时更新为评审进行中
                if("qcqi_qcreviewplan".equals(billType)){
                    sourceBill.set("reviewstatus", 'B');
                    updateBills.add(sourceBill);
                }else if("qcqi_qctopicmanage".equals(billType)||"qcqi_qcactpromanage".equals(billType)){
                    sourceBill.set("topicstatus", 'C');
                    updateBills.add(sourceBill);
                }
            } else if ("delete".equals(operate)) {
                //2.更新当前的QC在线评审状态----删除时还原
                if("qcqi_qcreviewplan".equals(billType)){
                    sourceBill.set("reviewstatus", 'A');
                    updateBills.add(sourceBill);
                }else if("qcqi_qctopicmanage".equals(billType)||"qcqi_qcactpromanage".equals(billType)){
                    sourceBill.set("topicstatus", 'E');
                    updateBills.add(sourceBill);
                }
            }
        }
        // Skips the save call when no source bill was changed.
        if (updateBills.isEmpty()) {
            return;
        }
        SaveServiceHelper.update(updateBills.toArray(new DynamicObject[updateBills.size()]));
    }



}
