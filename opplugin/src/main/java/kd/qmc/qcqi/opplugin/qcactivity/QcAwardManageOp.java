/*
 * Loads the keys that QcAwardManageValidator reads: topicbillno, the enddate_startdate and
 * enddate_enddate bounds, and each qcteamentry row's topiccomp. It then attaches that validator to
 * the bill's operations.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * QC活动管理
 *  单据操作属性字段配置、校验器配置
 */
public class QcAwardManageOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("topicbillno");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("enddate_startdate");
        e.getFieldKeys().add("enddate_enddate");
        e.getFieldKeys().add("topiccomp");
        e.getFieldKeys().add("qcteamentry");
    }

    //重写单据的校验器
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new QcAwardManageValidator());
    }
}
