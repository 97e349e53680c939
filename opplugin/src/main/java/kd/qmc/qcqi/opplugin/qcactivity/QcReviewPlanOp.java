package kd.qmc.qcqi.opplugin.qcactivity;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * QC评审计划操作插件
 */
public class QcReviewPlanOp extends AbstractOperationServicePlugIn{

    /**
     * reviewcommit must be loaded because the validator reads its member entries; userid loads
     * the reviewentry rows that submit checks.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 来源单据id
        e.getFieldKeys().add("srcbillid");
        // 单据状态
        e.getFieldKeys().add("billstatus");
        // 评审委员会
        e.getFieldKeys().add("reviewcommit");
        // 评审员
        e.getFieldKeys().add("userid");
    }

    /**
     * The validator is added for every operation; it acts only on the operations it lists.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new QcReviewPlanValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
       
    }
}
