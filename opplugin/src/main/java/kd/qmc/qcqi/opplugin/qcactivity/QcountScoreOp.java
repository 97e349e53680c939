/*
 * Registers QcountScoreValidator for every operation on QC review reports. On delete, it also
 * removes the QC online score bills pushed from the reports being deleted. The removal runs in
 * beginOperationTransaction, so it shares the delete's transaction.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import java.util.HashSet;
import java.util.Map;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * QC评审报告操作插件
 */
public class QcountScoreOp extends AbstractOperationServicePlugIn {

    /**
     * Declaring these fields makes the operation load them onto each report.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 来源单据id
        e.getFieldKeys().add("srcbillid");
        // 评审状态
        e.getFieldKeys().add("reviewstatus");
        // 评审委员会
        e.getFieldKeys().add("reviewcommit");
        // 评分类型
        e.getFieldKeys().add("scoretype");
        // 评分有效性
        e.getFieldKeys().add("scoreava");
        // QC整体评审状态
        e.getFieldKeys().add("qcreviewstatus");
        // QC评审师
        e.getFieldKeys().add("userid");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new QcountScoreValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String operate = e.getOperationKey();
        // 删除时，同步删除由本单下推生成的QC在线评分单据
        if("delete".equals(operate)){
            // Ids of all reports in the batch are collected so one lookup covers them all.
            Long id [] = new Long[e.getDataEntities().length];
            for(int i = 0; i< e.getDataEntities().length; i++){
                id[i]=e.getDataEntities()[i].getLong("id");
            }
            // Maps each downstream entity key to the ids of bills linked from these reports; for
            // example, deleting two reports that pushed scores 7, 8 and 9 yields those three ids
            // under qcqi_qconlinescore, and one delete call removes them all.
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills("qcqi_qcountscore", id);
            // Only qcqi_qconlinescore targets are deleted; bills of other downstream types are
            // left in place.
            if (targetBills.containsKey("qcqi_qconlinescore")) {
                DeleteServiceHelper.delete("qcqi_qconlinescore",new QFilter[]{new QFilter("id", "in", targetBills.get("qcqi_qconlinescore"))});
            }
        }
    }
}
