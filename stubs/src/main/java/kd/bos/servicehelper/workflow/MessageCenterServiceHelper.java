/*
 * Stand-in for the host platform's message center: each sent message is logged and kept in a
 * list that callers can read and clear.
 */
package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    private static final Log logger = LogFactory.getLog(MessageCenterServiceHelper.class);
    private static final List<MessageInfo> SENT = new CopyOnWriteArrayList<>();

    public static void sendMessage(MessageInfo message) {
        SENT.add(message);
        logger.info("sent " + message);
    }

    /** The messages sent so far, in order. */
    public static List<MessageInfo> getSentMessages() {
        return SENT;
    }
}
