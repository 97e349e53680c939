/*
 * Imports two corrective-action bills through the form's import event and checks what the plug-in
 * rejects and fills. The first import breaks several rules and expects cancel messages under keys
 * 0 to 2: header problems under 0 and bad-info row problems under their row index. The second
 * import passes and expects the base quantity converted and the progress code derived.
 */
package kd.qmc.qcqi.formplugin.correctactandpreven;

import static kd.qmc.qcqi.formplugin.Bills.bill;
import static kd.qmc.qcqi.formplugin.Bills.date;
import static kd.qmc.qcqi.formplugin.Bills.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.form.BillView;
import kd.bos.form.FormHost;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;

class CapImportPluginTest {
    private static final String CAPA = "qcqi_corandpre";

    @BeforeEach
    void reset() {
        DB.reset();
    }

    @Test
    void importChecksDepartmentDatesStepsUnitsAndQuantities() {
        DynamicObject org = bill("bos_org", "id", 1L);
        // Org 2 is frozen and has no delegation from org 1, so it fails on both counts. Org 3 is
        // the administrative org that org 1 delegates to, which the second import uses.
        store("bos_org", "id", 2L, "isfreeze", true);
        store("bos_org_delegation", "id", 4L, "fromorg", 1L, "toorg", 3L,
                "fromviewtype", OrgViewTypeEnum.IS_ORGUNIT.getViewType(), "toviewtype", OrgViewTypeEnum.IS_ADMINISTRATIVE.getViewType());
        // Material 50 may use unit 101 at rate 12 besides its base unit 100. Unit 102 has no row,
        // so row 1 is refused.
        store("bd_multimeasureunit", "id", 60L, "materialid", 50L, "measureunitid", 101L, "converrate", 12);
        DynamicObject material = bill("bd_materialcfg", "id", 51L,
                "masterid", bill("bd_material", "id", 50L, "baseunit", bill("bd_measureunit", "id", 100L)));

        ImportDataEventArgs faulty = FormHost.importData(FormHost.openNew(CAPA), Map.of("org", org,
                "initiatedpt", bill("bos_org", "id", 2L), "initialdate", date(1899, 12, 31),
                "templet", bill("qcqi_templet", "id", 70L, "number", "T1", "selectedstep", "1,2"),
                "entry_step3", List.of(Map.of("time", date(2020, 1, 1))),
                "badinfoentry", List.of(Map.of("materialid", material, "unit", bill("bd_measureunit", "id", 101L), "unqualiqty", 2),
                        Map.of("materialid", material, "unit", bill("bd_measureunit", "id", 102L), "unqualiqty", 1),
                        Map.of("materialid", material, "unit", bill("bd_measureunit", "id", 100L), "unqualiqty", -1))));
        assertTrue(faulty.isCancel());
        assertEquals(Map.of(
                0, List.of("发起部门已封存", "发起部门非发起组织委托的行政组织", "发起时间超出范围",
                        "引入的报告模板不包含步骤：\"描述问题\"，请清除这些步骤内容，或选用其它匹配的模板"),
                1, List.of("物料无法选择该单位"),
                2, List.of("异常信息反馈数量不能小于0")), faulty.getCancelMessages());

        BillView view = FormHost.openNew(CAPA);
        ImportDataEventArgs clean = FormHost.importData(view, Map.of("org", org, "initiatedpt", bill("bos_org", "id", 3L),
                "planclosetime", date(2000, 1, 1),
                "badinfoentry", List.of(Map.of("materialid", material, "unit", bill("bd_measureunit", "id", 101L), "unqualiqty", 2))));
        assertFalse(clean.isCancel());
        assertTrue(clean.getCancelMessages().isEmpty());
        // Two of unit 101 at rate 12 give 24 in the base unit.
        assertEquals(0, new BigDecimal(24).compareTo(view.getModel().getEntryRowEntity("badinfoentry", 0).getBigDecimal("baseunqualiqty")));
        // A planned close date in the past with no actual close gives B, the overdue code that
        // computeProgress returns for an open bill.
        assertEquals("B", view.getModel().getValue("progress"));
    }
}
