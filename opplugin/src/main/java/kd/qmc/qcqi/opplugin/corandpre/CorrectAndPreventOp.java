/*
 * Keeps the badinfoentry rows and their problem notices in step with a corrective and preventive
 * action bill, through UpdateStatusHelper. On delete, each bill is processed inside the
 * transaction before it is removed. After save, submit, audit and unaudit, the helper returns
 * problem notice objects for each bill, and those objects are saved one bill at a time. For audit
 * and unaudit, a message then goes out for entry ids that were collected before the helper changed
 * anything.
 */
package kd.qmc.qcqi.opplugin.corandpre;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcqi.business.helper.SendMsgHelper;
import kd.qmc.qcqi.business.helper.UpdateStatusHelper;

/**
 * @Description 纠正措施（及预防措施）表操作插件
 */
public class CorrectAndPreventOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Only the keys listed here are loaded onto the entities that the later events and helper
        // calls receive.
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("auditdate");
        e.getFieldKeys().add("planclosetime");
        e.getFieldKeys().add("infactclosetime");
        e.getFieldKeys().add("progress");
        e.getFieldKeys().add("srcordernum");

        e.getFieldKeys().add("srcbillid");
        e.getFieldKeys().add("badinfoentry");
        e.getFieldKeys().add("srcbillentryid");

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        // Delete work runs in beginOperationTransaction, so setValueByDelete sees each bill before
        // it is removed.
        if ("delete".equals(operationKey)) {
            for (DynamicObject dynamicObject : dataEntities) {
                // A new helper is made for each bill, so no helper state is carried from one bill
                // to the next.
                UpdateStatusHelper updateDelHelper = new UpdateStatusHelper();
                updateDelHelper.setValueByDelete(dynamicObject, "badinfoentry");
            }
        }
    }


    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String operation = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        DynamicObject[] problemNotice = null;

        switch (operation) {
            case "save":
            case "submit":
                // One helper serves every bill in the batch for save and submit.
                UpdateStatusHelper saveAndSubmitHelper = new UpdateStatusHelper();
                for (DynamicObject dynamicObject : dataEntities) {
                    // problemNotice is overwritten for each bill. A null result means this bill
                    // has nothing to save.
                    problemNotice = saveAndSubmitHelper.setValueBySave(dynamicObject, "badinfoentry");
                    if (problemNotice != null) {
                        SaveServiceHelper.save(problemNotice);
                    }
                }
                break;

            case "audit":
                String infactCloseTime = "infactclosetime";
                UpdateStatusHelper auditHelper = new UpdateStatusHelper();
                for (DynamicObject dynamicObject : dataEntities) {
                    // Entry ids are taken before setValueByAudit runs, and it is this earlier set
                    // that the message is sent for.
                    Set<Long> entryId = auditHelper.getEntryId(dynamicObject, "badinfoentry");
                    problemNotice = auditHelper
                            .setValueByAudit(dynamicObject, infactCloseTime, "rptclosedate", "badinfoentry");
                    if (problemNotice != null) {
                        SaveServiceHelper.save(problemNotice);
                        SendMsgHelper sendMsgHelper = new SendMsgHelper();
                        // A message is sent only after the save, and only when the helper returned
                        // objects.
                        sendMsgHelper.sendMessage(problemNotice, entryId);
                    }
                }
                break;

            case "unaudit":
                UpdateStatusHelper unAuditHelper = new UpdateStatusHelper();
                for (DynamicObject dynamicObject : dataEntities) {
                    Set<Long> entryId = unAuditHelper.getEntryId(dynamicObject, "badinfoentry");
                    // Follows the same order as audit: ids first, then the update, then save and
                    // message, but no close date is passed.
                    problemNotice = unAuditHelper.setValuesByUnAudit(dynamicObject, "badinfoentry");
                    if (problemNotice != null) {
                        SaveServiceHelper.save(problemNotice);
                        SendMsgHelper sendMsgHelper = new SendMsgHelper();
                        sendMsgHelper.sendMessage(problemNotice, entryId);
                    }
                }
                break;
            default:
                break;
        }
    }

}
