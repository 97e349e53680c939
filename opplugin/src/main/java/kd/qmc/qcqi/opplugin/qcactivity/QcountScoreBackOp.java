/*
 * After a QC review report is audited or unaudited, writes the result back to related task bills
 * through UpdateStatusHelper and sends notices about them with SendMsgHelper. For each report the
 * source entry ids are read first. The helper then builds the bills to change, which are saved and
 * passed with those ids to the message sender. Other operation keys do nothing.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcqi.business.helper.SendMsgHelper;
import kd.qmc.qcqi.business.helper.UpdateStatusHelper;

/**
 * QC评审报告审核/反审核回写操作插件
 */
public class QcountScoreBackOp extends AbstractOperationServicePlugIn {

    /**
     * These fields are declared so they are loaded on the reports handed to the helpers.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billno"); // 单据编号
        e.getFieldKeys().add("billstatus"); // 单据状态
        e.getFieldKeys().add("topiccomp"); // 问题总结分录
        e.getFieldKeys().add("srcbillentryid"); // 来源单据分录id
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String operation = e.getOperationKey();

        DynamicObject[] dataEntities = e.getDataEntities();
        DynamicObject[] problemNotice = null;

        // Entry key shared by both branches; audit also passes the topic summary entry key and its
        // close date field.
        final String REVIEW_ENTRY = "reviewentry";

        //判断审核/反审核
        switch (operation) {
            case "audit": // 审核保存信息
                final String TOPIC_COMP = "topiccomp";
                final String TOPIC_CLOSE_DATE = "topicclosedate";
                //审核通过，回写对应的关联任务单据信息
                UpdateStatusHelper auditHelper = new UpdateStatusHelper();
                for (DynamicObject dynamicObject : dataEntities) {
                    //回写关联单据的状态
                    Set<Long> entryIdSet = auditHelper.getSrcEntryIdSet(dynamicObject);
                    problemNotice = auditHelper.setValueByAudit(dynamicObject, TOPIC_COMP, TOPIC_CLOSE_DATE, REVIEW_ENTRY);
                    //消息发送
                    if (problemNotice != null) {
                        SaveServiceHelper.save(problemNotice);
                        SendMsgHelper sendMsgHelper = new SendMsgHelper();
                        sendMsgHelper.sendMessage(problemNotice,entryIdSet);
                    }

                }
                break;

            case "unaudit": // 反审核，撤回所有信息
                UpdateStatusHelper unAuditHelper = new UpdateStatusHelper();
                for (DynamicObject dynamicObject : dataEntities) {
                    //并回写关联任务单的操作
                    Set<Long> entryIdSet = unAuditHelper.getSrcEntryIdSet(dynamicObject);
                    // Unaudit passes only the review entry key, with no topic summary fields.
                    problemNotice = unAuditHelper.setValuesByUnAudit(dynamicObject, REVIEW_ENTRY);
                    //消息发送
                    if (problemNotice != null) {
                        SaveServiceHelper.save(problemNotice);
                        SendMsgHelper sendMsgHelper = new SendMsgHelper();
                        sendMsgHelper.sendMessage(problemNotice,entryIdSet);
                    }
                }

                break;
            default:
                break;
        }

    }

}
