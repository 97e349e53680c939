/*
 * Loads srcbillid, reviewstatus, reviewcommit, scoreava and srcbillentryid for the bill's
 * operations and attaches QcOnlineScoreValidator. Its before-transaction handler only calls the
 * base implementation, so the plugin changes no data itself.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * @Description QC上线评审 操作插件
 */
public class QcOnlineScoreOp extends AbstractOperationServicePlugIn {
    /**
     * 重写属性赋值，获取表的字段
     * @param e 属性赋值事件args
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("srcbillid");
        e.getFieldKeys().add("reviewstatus");
        e.getFieldKeys().add("reviewcommit");
        e.getFieldKeys().add("scoreava");
        e.getFieldKeys().add("srcbillentryid");
    }
    //重写校验器
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // QcOnlineScoreValidator is registered for every operation bound to this plugin.
        e.addValidator(new QcOnlineScoreValidator());
    }
    //重写事务外操作
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e){
        super.beforeExecuteOperationTransaction(e);
    }
}
