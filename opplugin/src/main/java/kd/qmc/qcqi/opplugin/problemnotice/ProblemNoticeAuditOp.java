/*
 * Acts after audit and unaudit of a problem notice bill. After audit, each bill sends one
 * message-center notice to the distinct handlers of its entryentity rows, with a link that opens
 * the bill by pk. After unaudit, bills of one fixed billtype id go in a single call to
 * unAuditAndDeleteBill of IPurProblemNoticeService in scm/pur. If that call reports success, those
 * bills' entry feedback fields are cleared, feedbackstatus goes back to "A", and all bills of the
 * operation are saved again.
 */
package kd.qmc.qcqi.opplugin.problemnotice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.qmc.qcqi.opplugin.validator.ProblemNoticeValidator;

/**
 * @Description 问题联络单表操作插件
 */
public class ProblemNoticeAuditOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The feedback keys are loaded because the unaudit branch clears them and then saves.
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("handler");
        e.getFieldKeys().add("billtype");
        e.getFieldKeys().add("feedbackdesc");
        e.getFieldKeys().add("feedbackdesc_tag");
        e.getFieldKeys().add("feedbackstatus");
        e.getFieldKeys().add("feedbacker");
        e.getFieldKeys().add("facebacktime");
        e.getFieldKeys().add("feedattachment");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Registers ProblemNoticeValidator for the bills of this operation.
        e.addValidator(new ProblemNoticeValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        if ("audit".equals(operationKey)) {
            // Read once for all bills; it only goes into the content link.
            String accountId = RequestContext.get().getAccountId();
            DynamicObject[] dataEntities = e.getDataEntities();
            for (DynamicObject dynObj : dataEntities) {
                Object pk = dynObj.getPkValue();
                DynamicObjectCollection entryObj = dynObj.getDynamicObjectCollection("entryentity");

                // A set, so each handler is messaged once even when named on several rows. For
                // example, handlers 11, 11 and 12 give the receivers [11, 12].
                Set<Long> receiverSet = new HashSet<>();
                for (DynamicObject dyn : entryObj) {
                    DynamicObject handler = dyn.getDynamicObject("handler");
                    receiverSet.add(handler.getLong("id"));
                }
                ArrayList<Long> receivers = new ArrayList<>(receiverSet);

                MessageInfo message = new MessageInfo();
                message.setUserIds(receivers);
                message.setSenderId(RequestContext.get().getCurrUserId());
                message.setSendTime(KDDateUtils.now());
                message.setType("message");
                message.setEntityNumber("qcqi_problemnotice");
                // pk is turned into a Long through its string form, so it must be numeric.
                message.setBizDataId(Long.valueOf(String.valueOf(pk)));
                message.setTplScene("qcqi_problemnotice_audit");

                // The link carries both the web form id and the mobile form id, plus the pk and
                // account id.
                String clientUrl = UrlService.getDomainContextUrl();
                // 消息中心路径
                String currUrl = clientUrl
                        + "/index.html?formId=qcqi_problemnotice&mb_formId=qcqi_problemnotice_mob&pkId="
                        + pk
                        + "&accountId="
                        + accountId;
                message.setContentUrl(currUrl);
                // One message is sent per audited bill.
                MessageCenterServiceHelper.sendMessage(message);
            }

        } else if ("unaudit".equals(operationKey)) {
            // 反审核时撤销并删除采购端的问题联络单，成功后清空反馈信息
            Long[] ids = Arrays.stream(e.getDataEntities())
                    .filter(o -> o.getDynamicObject("billtype").getLong("id") == 1449229810269209600L)
                    .map(o -> o.getLong("id")).toArray(Long[]::new);
            // ids holds only bills whose billtype id equals the fixed value. All of them go in one
            // call, and the returned map's "success" entry decides whether anything else happens.
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("scm", "pur",
                    "IPurProblemNoticeService", "unAuditAndDeleteBill", new Object[]{ids});
            Boolean success = (Boolean) result.get("success");
            // When success is false, nothing is cleared or saved.
            if (success) {
                for (DynamicObject dataEntity : e.getDataEntities()) {
                    // This is the same billtype filter used for ids, so only bills sent to the
                    // service have their feedback reset.
                    if (dataEntity.getDynamicObject("billtype").getLong("id") == 1449229810269209600L) {
                        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("entryentity");
                        for (DynamicObject entry : entrys) {
                            entry.set("feedbackdesc", null);
                            entry.set("feedbackdesc_tag", null);
                            // Feedback status returns to "A" while the other feedback fields are
                            // emptied.
                            entry.set("feedbackstatus", "A");
                            entry.set("feedbacker", null);
                            entry.set("facebacktime", null);
                            entry.set("feedattachment", null);
                        }
                    }
                }
                // Saves every bill of the operation, including those of other bill types, which
                // were left unchanged.
                SaveServiceHelper.save(e.getDataEntities());
            }
        }
    }
}
