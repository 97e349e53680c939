/*
 * Sends one message-center notification per problem notice to the handlers of the chosen entry
 * rows. For each notice it gathers handler user ids from rows whose id is in entryIds, and skips
 * the notice if none are found. Otherwise it fills a MessageInfo with the current user as sender,
 * the notice's pk as business id, and a link that opens the notice by pk and account. Sender and
 * account both come from the request context of the calling thread.
 */
package kd.qmc.qcqi.business.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 问题联络单消息发送
 */
public class SendMsgHelper {
    /**
     * 每张问题联络单给指定分录的处理人发送一条消息；没有处理人则不发送
     */
    public void sendMessage(DynamicObject[] notices, Set<Long> entryIds) {
        String accountId = RequestContext.get().getAccountId();
        for (DynamicObject notice : notices) {
            // LinkedHashSet drops a handler named on several rows and keeps row order, so each
            // user gets one message per notice.
            Set<Long> receivers = new LinkedHashSet<>();
            for (DynamicObject row : notice.getDynamicObjectCollection("entryentity")) {
                DynamicObject handler = row.getDynamicObject("handler");
                // Rows without a handler, or whose id is not in entryIds, add no receiver. An
                // empty entryIds therefore sends nothing.
                if (handler != null && entryIds.contains(row.getLong("id"))) {
                    receivers.add(handler.getLong("id"));
                }
            }
            if (receivers.isEmpty()) {
                continue;
            }
            Object pk = notice.getPkValue();
            MessageInfo message = new MessageInfo();
            message.setUserIds(new ArrayList<>(receivers));
            message.setSenderId(RequestContext.get().getCurrUserId());
            message.setSendTime(KDDateUtils.now());
            message.setType("message");
            message.setEntityNumber("qcqi_problemnotice");
            // The pk is turned to text and parsed, so it must be numeric and fit in a long.
            message.setBizDataId(Long.valueOf(String.valueOf(pk)));
            message.setTplScene("qcqi_problemnotice_audit");
            // 消息中心路径
            message.setContentUrl(UrlService.getDomainContextUrl()
                    + "/index.html?formId=qcqi_problemnotice&mb_formId=qcqi_problemnotice_mob&pkId=" + pk
                    + "&accountId=" + accountId);
            MessageCenterServiceHelper.sendMessage(message);
        }
    }
}
