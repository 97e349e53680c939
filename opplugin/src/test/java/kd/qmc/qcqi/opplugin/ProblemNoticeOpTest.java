/*
 * Covers a problem notice's audit and unaudit. Audit sends one message to the row handlers,
 * addressed to the notice by form id and key. Unaudit is refused while a qcqi_corandpre bill
 * sources from the notice. With only a purchasing notice downstream, unaudit deletes it, returns
 * the notice to status A and clears the feedback on every row.
 */
package kd.qmc.qcqi.opplugin;

import static kd.qmc.qcqi.opplugin.Bills.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.workflow.engine.msg.info.MessageInfo;

class ProblemNoticeOpTest {
    @BeforeEach
    void setUp() {
        reset();
    }

    @Test
    void auditMessagesHandlers_unauditDeletesPurchasingNoticeUnlessOtherDownstream() {
        // Handlers 11, 11 and 12; the duplicate 11 appears once among the message's recipients.
        DynamicObject notice = notice(11, 11, 12);
        set(notice, "billtype", bill("bos_billtype", "id", 1449229810269209600L));
        // Every row starts at C with a description, so the reset to A and null after unaudit is
        // visible.
        notice.getDynamicObjectCollection("entryentity").forEach(r -> set(r, "feedbackstatus", "C", "feedbackdesc", "done"));
        assertTrue(run("audit", notice).isSuccess());
        assertEquals(1, sent().size());
        MessageInfo message = sent().get(0);
        assertEquals(List.of(11L, 12L), message.getUserIds());
        assertTrue(message.getContentUrl().contains("formId=qcqi_problemnotice&"));
        assertTrue(message.getContentUrl().contains("pkId=" + notice.getPkValue() + "&"));

        DynamicObject pur = bill("pur_problemnotice");
        row(pur, "materialentry", "srcbillentity", NOTICE, "srcbillid", notice.getPkValue());
        save(pur);
        DynamicObject capa = bill("qcqi_corandpre");
        row(capa, "badinfoentry", "srcbillentity", NOTICE, "srcbillid", notice.getPkValue());
        save(capa);
        // With both downstream bills present, unaudit fails with a single error and changes
        // nothing: status, row feedback and the purchasing notice all remain.
        assertEquals(List.of("存在下游单据，不能反审核。"), errors("unaudit", notice));
        assertEquals("C", stored(notice).getString("billstatus"));
        assertEquals("C", storedRow(notice, "entryentity", 0).getString("feedbackstatus"));
        assertEquals(1, DB.getBills("pur_problemnotice").size());

        // Removing only the qcqi_corandpre bills from the live store leaves the purchasing notice
        // as the sole downstream bill, which unaudit then deletes instead of refusing.
        DB.getBills("qcqi_corandpre").clear();
        assertTrue(run("unaudit", notice).isSuccess());
        assertTrue(DB.getBills("pur_problemnotice").isEmpty());
        assertEquals("A", stored(notice).getString("billstatus"));
        for (DynamicObject row : stored(notice).getDynamicObjectCollection("entryentity")) {
            assertEquals("A", row.getString("feedbackstatus"));
            assertNull(row.get("feedbackdesc"));
        }
    }
}
