/*
 * Its end-of-transaction handler does nothing, so the plugin adds no behaviour to its operation.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

/**
 * @Description QC活动 操作插件
 */
public class QcActivityDataSubmitOp extends AbstractOperationServicePlugIn {
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // 无需处理
    }

}
