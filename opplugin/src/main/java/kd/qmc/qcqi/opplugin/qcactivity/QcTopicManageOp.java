/*
 * Links QC topic management bills to their related task records through UpdateStatusHelper at
 * three points in an operation. Save and submit get an extra validator chosen by operation type.
 * Delete calls the helper inside the operation's transaction. Save and submit call it again after
 * the transaction and save whatever bills it returns.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcqi.business.helper.UpdateStatusHelper;
import kd.qmc.qcqi.opplugin.validator.QcTopicManageSaveValidator;

/**
 * QC课题管理操作插件
 */
public class QcTopicManageOp extends AbstractOperationServicePlugIn {

    /**
     * Declaring these source fields makes the operation load them onto each topic bill.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("srcordernum"); // 来源订单号
        e.getFieldKeys().add("srcbillid"); // 来源单据id
        e.getFieldKeys().add("srcbillentryid"); // 来源单据分录id
        e.getFieldKeys().add("srcbillentity");  // 来源单据标识
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The validator is picked by the operation type from the operation metadata, not by the
        // operation key used in the other methods, so any operation whose type is save or submit
        // gets it.
        final String operateType = (String) operateMeta.get("type");
        // 保存和提交操作的验证逻辑
        if (StringUtils.equals("save", operateType) || StringUtils.equals("submit", operateType)) {
            e.addValidator(new QcTopicManageSaveValidator());
        }

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();

        //删除时更新分录关联任务信息
        if(("delete").equals(operationKey)){
            final UpdateStatusHelper deleteHelper = new UpdateStatusHelper();
            for (DynamicObject dynamicObject : dataEntities) {
                deleteHelper.setValueByDelete(dynamicObject, "qcteamentry");
            }
        }

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // This runs after the operation's transaction, so the bills saved here are written outside
        // it.
        String operationKey = e.getOperationKey();

        DynamicObject[] problemNotice = null;
        DynamicObject[] dataEntities = e.getDataEntities();

        //保存和提交操作关联任务信息操作
        if (("save").equals(operationKey) || ("submit").equals(operationKey)) {
            final UpdateStatusHelper saveAndSubmitHelper = new UpdateStatusHelper();
            for (DynamicObject dynamicObject : dataEntities) {
                // The helper may return null, and then nothing is saved for that bill; otherwise
                // its returned bills are saved as one batch per topic bill.
                problemNotice = saveAndSubmitHelper.setValueBySave(dynamicObject, "qcteamentry");
                if (problemNotice != null) {
                    SaveServiceHelper.save(problemNotice);
                }
            }
        }
    }

}
