/*
 * Drives the problem notice form through its plug-in events and checks lot number enabling,
 * severity scoring against a scheme, feedback status for collaborating suppliers, the
 * repeat-problem report button, lookup and cell preconditions, and moving between entry rows. Each
 * test resets the store first and reads tips in the order they were shown.
 */
package kd.qmc.qcqi.formplugin.problemnotice;

import static kd.qmc.qcqi.formplugin.Bills.bill;
import static kd.qmc.qcqi.formplugin.Bills.row;
import static kd.qmc.qcqi.formplugin.Bills.rows;
import static kd.qmc.qcqi.formplugin.Bills.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.form.BillView;
import kd.bos.form.FormHost;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;

class ProblemNoticeBillPluginTest {
    private static final String NOTICE = "qcqi_problemnotice";
    private static final String ENTRY = "entryentity";
    /**
     * This tip is shown when a lookup or cell needs the bill type first. The lookup test expects
     * it three times.
     */
    private static final String PICK_TYPE = "请先选择单据类型。";

    @BeforeEach
    void reset() {
        DB.reset();
    }

    @Test
    void lotNumberEditableOnlyForLotManagedMaterial() {
        DynamicObject lotMaterial = bill("bd_material", "id", 1L, "enablelot", true);
        store(NOTICE, "id", 10L, ENTRY, rows(row("materialid", lotMaterial, "lotnumber", "L1"),
                row("materialid", bill("bd_material", "id", 2L), "lotnumber", "X")));
        BillView view = FormHost.open(NOTICE, 10L);
        BillModel model = view.getModel();
        // Row 0's material is lot-managed and row 1's is not, so only row 0's lot number starts
        // enabled.
        assertEquals(true, view.getEnable("lotnumber", 0));
        assertEquals(false, view.getEnable("lotnumber", 1));

        // Switching row 1 to a lot-managed material enables its lot number and clears the old
        // value X, while row 0 keeps L1.
        model.setValue("materialid", lotMaterial, 1);
        assertEquals(true, view.getEnable("lotnumber", 1));
        assertEquals("", model.getValue("lotnumber", 1));
        assertEquals("L1", model.getValue("lotnumber", 0));

        int row = model.createNewEntryRow(ENTRY);
        // On a new row with no material, the typed lot number is undone and a tip asks for the
        // material first.
        model.setValue("lotnumber", "L2", row);
        assertEquals("", model.getValue("lotnumber", row));
        assertEquals(List.of("输入批号前请先选择物料。"), view.getTips());
    }

    @Test
    void severityScoresFollowTheScheme() {
        DynamicObject scheme = bill("qcqi_seriouslevelscheme", "id", 5L, "seriousmax", 10, "happenratemax", 10,
                "searchdeepmax", 10, "eavschemeentry", rows(
                        row("levelstart", 0, "levelend", 100, "seriouslevel_s", bill("level", "id", 21L), "improveway", bill("way", "id", 31L)),
                        row("levelstart", 100, "levelend", 1000, "seriouslevel_s", bill("level", "id", 22L), "improveway", bill("way", "id", 32L))));
        // Row 0 has a scheme and row 1 none, so clicking each shows one or zero evaluation rows.
        // Setting or clearing row 1's scheme adds or removes that row.
        store(NOTICE, "id", 10L, ENTRY, rows(row("seriouslevelscheme", scheme), row()));
        BillView view = FormHost.open(NOTICE, 10L);
        BillModel model = view.getModel();
        FormHost.clickRow(view, ENTRY, 0);
        assertEquals(1, model.getEntryRowCount("subentryentity"));

        FormHost.clickRow(view, ENTRY, 1);
        assertEquals(0, model.getEntryRowCount("subentryentity"));
        model.setValue("seriouslevelscheme", scheme, 1);
        assertEquals(1, model.getEntryRowCount("subentryentity"));
        // Scores 5, 4 and 6 multiply to 120, inside the 100 to 1000 band, giving level 22 and
        // improvement 32. Lowering the last score to 2 gives 40 and level 21.
        model.setValue("seriousscore", new BigDecimal(5), 0);
        model.setValue("happenratescore", new BigDecimal(4), 0);
        model.setValue("searchdeepscore", new BigDecimal(6), 0);
        DynamicObject evaluation = model.getEntryRowEntity("subentryentity", 0);
        assertEquals(0, new BigDecimal(120).compareTo(evaluation.getBigDecimal("seriouslevelscore")));
        assertEquals(22L, evaluation.getLong("seriouslevel"));
        assertEquals(32L, evaluation.getLong("improveway"));
        model.setValue("searchdeepscore", new BigDecimal(2), 0);
        assertEquals(21L, evaluation.getLong("seriouslevel"));

        // 11 is over the severity maximum of 10, so the entry is refused with a tip and reset to
        // 0. The computed score, level and improvement are cleared as well.
        model.setValue("seriousscore", new BigDecimal(11), 0);
        assertEquals(List.of("录入数据不能大于“严重程度评估方案”中“严重性最大值”。"), view.getTips());
        assertEquals(0, evaluation.getBigDecimal("seriousscore").signum());
        assertEquals(0, evaluation.getBigDecimal("seriouslevelscore").signum());
        assertNull(evaluation.get("seriouslevel"));
        assertNull(evaluation.get("improveway"));

        model.setValue("seriouslevelscheme", null, 1);
        assertEquals(0, model.getEntryRowCount("subentryentity"));
    }

    @Test
    void supplierCollaborationSetsFeedbackStatus() {
        DynamicObject billType = bill("bos_billtype", "id", 1449229810269209600L);
        DynamicObject collaborating = bill("bd_supplier", "id", 7L, "issuppcolla", true);
        BillView view = FormHost.openNew(NOTICE);
        BillModel model = view.getModel();
        // With this bill type, a collaborating supplier sets feedback status A and a
        // non-collaborating one clears it to null.
        model.setValue("billtype", billType);
        model.createNewEntryRow(ENTRY);
        model.setValue("supplierid", collaborating, 0);
        assertEquals("A", model.getValue("feedbackstatus", 0));
        model.setValue("supplierid", bill("bd_supplier", "id", 8L), 0);
        assertNull(model.getValue("feedbackstatus", 0));

        // A stored notice with status B is copied, and the copy's row starts again at A.
        store(NOTICE, "id", 10L, "billtype", billType, ENTRY, rows(row("supplierid", collaborating, "feedbackstatus", "B")));
        assertEquals("A", FormHost.copy(NOTICE, 10L).getModel().getValue("feedbackstatus", 0));
    }

    @Test
    void repeatProblemReportForTheFocusedRow() {
        BillView view = FormHost.openNew(NOTICE);
        // An unsaved notice cannot open the report: the click returns false and shows the
        // not-saved tip.
        assertFalse(FormHost.clickItem(view, "tbmain", "repeatproblem"));
        assertEquals(List.of("当前单据未保存，无法查询，请保存单据后再查询。"), view.getTips());

        store(NOTICE, "id", 10L, "org", bill("bos_org", "id", 3L), ENTRY, rows(
                row("materialid", bill("bd_material", "id", 1L), "unquaproblem", bill("problem", "id", 11L)),
                row("materialid", bill("bd_material", "id", 2L), "unquaproblem", bill("problem", "id", 12L))));
        view = FormHost.open(NOTICE, 10L);
        // Zero and then two selected rows each add a tip and open no report, because showTips
        // needs exactly one selected row.
        assertFalse(FormHost.clickItem(view, "tbmain", "repeatproblem"));
        FormHost.selectRows(view, ENTRY, 0, 1);
        assertFalse(FormHost.clickItem(view, "tbmain", "repeatproblem"));
        assertEquals(2, view.getTips().size());
        assertTrue(view.getShownForms().isEmpty());

        // Row 0 is selected but row 1 is clicked, and the report takes org 3 with row 1's material
        // 2 and problem 12. So the focused row, not the selected one, supplies the values.
        FormHost.selectRows(view, ENTRY, 0);
        FormHost.clickRow(view, ENTRY, 1);
        assertTrue(FormHost.clickItem(view, "tbmain", "repeatproblem"));
        ReportShowParameter report = view.getShownForms().get(0);
        assertEquals("qcqi_repeatproblemrpt", report.getFormId());
        assertEquals(List.of(3L, 2L, 12L), List.of(report.getCustomParam("org"),
                report.getCustomParam("materialid"), report.getCustomParam("unquaproblem")));
    }

    @Test
    void lookupsCellsAndEntryMovesNeedTheirData() {
        BillView view = FormHost.openNew(NOTICE);
        BillModel model = view.getModel();
        model.createNewEntryRow(ENTRY);
        model.createNewEntryRow(ENTRY);
        FormHost.clickRow(view, ENTRY, 1);
        // Three lookups and two cell clicks on a row without material or bill type leave four
        // tips: one asking for the material and three for the bill type.
        assertTrue(FormHost.openF7(view, "measureunitid").isCancel());
        assertTrue(FormHost.openF7(view, "materialcfgid").isCancel());
        assertTrue(FormHost.openF7(view, "unquaproblem").isCancel());
        FormHost.clickCell(view, ENTRY, "details", 1);
        FormHost.clickCell(view, ENTRY, "handler", 1);
        assertEquals(List.of("请先选择物料。", PICK_TYPE, PICK_TYPE, PICK_TYPE), view.getTips());

        // Unit 101 is stored as an extra unit of material 1, so the unit lookup filter admits base
        // unit 100 and unit 101 but not 102.
        store("bd_multimeasureunit", "id", 30L, "materialid", 1L, "measureunitid", 101L);
        model.setValue("materialid", bill("bd_material", "id", 1L, "baseunit", bill("bd_measureunit", "id", 100L)), 1);
        model.setValue("billtype", bill("bos_billtype", "id", 9L));
        BeforeF7SelectEvent unitLookup = FormHost.openF7(view, "measureunitid");
        assertFalse(unitLookup.isCancel());
        QFilter units = unitLookup.getCustomQFilters().get(0);
        assertTrue(units.test(Map.of("id", 100L)) && units.test(Map.of("id", 101L)));
        assertFalse(units.test(Map.of("id", 102L)));
        assertFalse(FormHost.openF7(view, "unquaproblem").isCancel());
        // Once material and bill type are set, the cell click adds no tip, leaving the count at
        // four.
        FormHost.clickCell(view, ENTRY, "materialqty", 1);
        assertEquals(4, view.getTips().size());

        // Only the previous move with row 0 selected and the next move with row 1 selected are
        // expected to give tips, in that order.
        FormHost.selectRows(view, ENTRY, 0);
        FormHost.runOperation(view, "nextentry");
        FormHost.runOperation(view, "previousentry");
        FormHost.selectRows(view, ENTRY, 1);
        FormHost.runOperation(view, "previousentry");
        FormHost.runOperation(view, "nextentry");
        assertEquals(List.of("当前数据已是第一行。", "当前数据已是最后一行。"), view.getTips().subList(4, 6));
    }
}
