/*
 * Checks two services of the qcqi module against the in-memory store. The first is the dispatched
 * feedback service, which copies a purchasing notice row's supplier feedback back into the
 * problem-notice row it links to. The second is the award-manage upgrade hook, which cuts topic
 * close dates to the start of the day. Each test wipes the store, builds and saves bills from
 * metadata, then runs the service. It then reloads the saved bill through
 * BusinessDataServiceHelper, so only what was persisted is asserted.
 */
package kd.qmc.qcqi.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcqi.mservice.upgrade.QcAwardManageUpgradeServiceImpl;

class MserviceTest {
    /**
     * Milliseconds are in the pattern so the upgrade assertions see every part of the time zeroed,
     * not just hours and minutes.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @BeforeEach
    void reset() {
        // The store is shared, so clearing it keeps bills saved by one test out of the next.
        DB.reset();
    }

    private static DynamicObject newBill(String entity) {
        // The bill is unsaved, and its declared entries exist from the start, so
        // getDynamicObjectCollection returns rows of the right type.
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
    }

    @Test
    void supplierFeedbackIsWrittenBackThroughDispatch() {
        DynamicObject notice = newBill("qcqi_problemnotice");
        DynamicObjectCollection rows = notice.getDynamicObjectCollection("entryentity");
        // Only the first notice row is linked from the purchasing notice, so the second must keep
        // "untouched".
        rows.addNew().set("feedbackdesc", "old");
        rows.addNew().set("feedbackdesc", "untouched");
        SaveServiceHelper.save(new DynamicObject[]{notice});

        DynamicObject pur = newBill("pur_problemnotice");
        DynamicObject purRow = pur.getDynamicObjectCollection("materialentry").addNew();
        purRow.set("srcbillentity", "qcqi_problemnotice");
        // Keys are read after the notice was saved, and the link names row 0 alone.
        purRow.set("srcbillid", notice.getPkValue());
        purRow.set("srcbillentryid", rows.get(0).getPkValue());
        purRow.set("feedbackdesc", "reworked");
        purRow.set("feedbackstatus", "B");
        purRow.set("feedbacker", "supplier user");
        purRow.set("facebacktime", new Date(0));
        // Two attachment references, so both the count and the order can be checked after
        // write-back.
        for (long file : new long[]{501L, 502L}) {
            purRow.getDynamicObjectCollection("feedattachment").addNew().set("fbasedataid_id", file);
        }
        SaveServiceHelper.save(new DynamicObject[]{pur});

        // Calling twice and still finding exactly 501 and 502 shows a repeated write-back neither
        // fails nor appends the attachments again.
        for (int call = 0; call < 2; call++) {
            // The service is reached by name through the dispatcher with one argument, an array of
            // purchasing-notice keys, and replies with a map whose issuccess entry is checked.
            Map<?, ?> result = (Map<?, ?>) DispatchServiceHelper.invokeBizService("qmc", "qcqi",
                    "ProblemNoticeFeedBackService", "feeedBack", new Object[]{new Long[]{(Long) pur.getPkValue()}});
            assertEquals(Boolean.TRUE, result.get("issuccess"));
        }
        DynamicObjectCollection stored = BusinessDataServiceHelper.loadSingle(notice.getPkValue(), "qcqi_problemnotice")
                .getDynamicObjectCollection("entryentity");
        DynamicObject first = stored.get(0);
        assertEquals("reworked", first.getString("feedbackdesc"));
        assertEquals("B", first.getString("feedbackstatus"));
        assertEquals("supplier user", first.getString("feedbacker"));
        assertEquals(new Date(0), first.getDate("facebacktime"));
        assertEquals(List.of(501L, 502L), first.getDynamicObjectCollection("feedattachment").stream()
                .map(a -> a.getLong("fbasedataid_id")).collect(Collectors.toList()));
        // The unlinked row is unchanged, so the write-back touches only the row named by
        // srcbillentryid.
        assertEquals("untouched", stored.get(1).getString("feedbackdesc"));

        // Key 42 still reports success and leaves the earlier written-back description in place.
        Map<?, ?> none = (Map<?, ?>) DispatchServiceHelper.invokeBizService("qmc", "qcqi",
                "ProblemNoticeFeedBackService", "feeedBack", new Object[]{new Long[]{42L}});
        assertEquals(Boolean.TRUE, none.get("issuccess"));
        assertEquals("reworked", BusinessDataServiceHelper.loadSingle(notice.getPkValue(), "qcqi_problemnotice")
                .getDynamicObjectCollection("entryentity").get(0).getString("feedbackdesc"));
    }

    @Test
    void upgradeCutsAwardTopicCloseDatesToStartOfDay() throws Exception {
        DynamicObject award = newBill("qcqi_qcawardmanage");
        DynamicObjectCollection rows = award.getDynamicObjectCollection("qcteamentry");
        // The rows cover a time with minutes and seconds, a whole-hour time and a null date.
        rows.addNew().set("topiccomp", format.parse("2026-03-05 14:25:10.000"));
        rows.addNew().set("topiccomp", format.parse("2026-04-01 09:00:00.000"));
        rows.addNew().set("topiccomp", null);
        SaveServiceHelper.save(new DynamicObject[]{award});

        // The hook is called directly with fixed arguments, and the test relies only on its effect
        // on saved award bills.
        new QcAwardManageUpgradeServiceImpl().beforeExecuteSqlWithResult("1.0", "1", "qmc", "upgrade.sql");

        DynamicObjectCollection stored = BusinessDataServiceHelper.loadSingle(award.getPkValue(), "qcqi_qcawardmanage")
                .getDynamicObjectCollection("qcteamentry");
        // For example, 14:25:10.000 on 2026-03-05 becomes 00:00:00.000 of the same day, while the
        // null date stays null.
        assertEquals("2026-03-05 00:00:00.000", format.format(stored.get(0).getDate("topiccomp")));
        assertEquals("2026-04-01 00:00:00.000", format.format(stored.get(1).getDate("topiccomp")));
        assertNull(stored.get(2).getDate("topiccomp"));
    }
}
