/*
 * Stand-in for the host platform's operation plug-in base: the operation's metadata (key and
 * type) and empty event methods, called in order by OperationServiceHelper.executeOperate.
 */
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    protected Map<String, Object> operateMeta;

    /** Set by the host before the first event. */
    public void setOperateMeta(Map<String, Object> operateMeta) {
        this.operateMeta = operateMeta;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
