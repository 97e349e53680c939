/*
 * Runs the qcqi_corandpre bill's operations through the platform operation service. Audit sets the
 * actual close date and a progress code from the planned close date. A badinfoentry row pointing
 * at a problem-notice row keeps that row's task number and report close date in step through save,
 * audit, unaudit and delete. Audit and unaudit also message the linked row's handler.
 */
package kd.qmc.qcqi.opplugin;

import static kd.qmc.qcqi.opplugin.Bills.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class CorAndPreOpTest {
    private static final String CAPA = "qcqi_corandpre";

    @BeforeEach
    void setUp() {
        reset();
    }

    @Test
    void auditFillsCloseTimeWithAuditDayAndSetsProgress() {
        // The planned close is tomorrow for one bill and yesterday for the other; audited today,
        // these give D and C.
        DynamicObject onTime = save(bill(CAPA, "planclosetime", day(1)));
        DynamicObject late = save(bill(CAPA, "planclosetime", day(-1)));
        assertTrue(OperationServiceHelper.executeOperate("audit", CAPA, new DynamicObject[]{onTime, late}).isSuccess());
        // the audit day at 00:00 (the plug-in zeroes hours, minutes and seconds)
        assertEquals(day(0).getTime() / 1000, stored(onTime).getDate("infactclosetime").getTime() / 1000);
        assertEquals("D", stored(onTime).getString("progress"));
        assertEquals("C", stored(late).getString("progress"));
    }

    @Test
    void linkedNoticeRowsFollowSaveAuditUnauditDelete() {
        DynamicObject notice = notice(11, 12);
        long linked = notice.getDynamicObjectCollection("entryentity").get(0).getLong("id");
        DynamicObject capa = bill(CAPA, "billno", "CAPA-1");
        // The link names only the first notice row, so the second row's taskbillno must stay null.
        row(capa, "badinfoentry", "srcbillentity", NOTICE, "srcbillid", notice.getPkValue(), "srcbillentryid", linked);

        assertTrue(run("save", capa).isSuccess());
        assertEquals("CAPA-1", storedRow(notice, "entryentity", 0).getString("taskbillno"));
        assertNull(storedRow(notice, "entryentity", 1).get("taskbillno"));

        assertTrue(run("audit", capa).isSuccess());
        assertEquals(capa.getDate("infactclosetime"), storedRow(notice, "entryentity", 0).getDate("rptclosedate"));
        // One message goes to user 11, the handler of the linked row; user 12's row is not linked
        // and gets nothing.
        assertEquals(1, sent().size());
        assertEquals(List.of(11L), sent().get(0).getUserIds());

        assertTrue(run("unaudit", capa).isSuccess());
        assertNull(storedRow(notice, "entryentity", 0).get("rptclosedate"));
        // Unaudit clears the report close date and sends a second message.
        assertEquals(2, sent().size());

        assertTrue(run("delete", capa).isSuccess());
        // DB.getBills is the live store of an entity, so an empty result shows the bill itself was
        // removed.
        assertTrue(DB.getBills(CAPA).isEmpty());
        assertNull(storedRow(notice, "entryentity", 0).get("taskbillno"));
    }
}
