/*
 * Replacement for the quality base data app's ControlUtil (called members only).
 */
package kd.qmc.qcbd.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ControlUtil {
    /** Unit lookup: without a material a tip and cancel; else only the material's base unit and its bd_multimeasureunit units. */
    public static void unitCheck(BeforeF7SelectEvent e, IFormView view, DynamicObject material) {
        if (material == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择物料。", "ControlUtil_0", "qmc-qcbd-common"));
            e.setCancel(true);
            return;
        }
        List<Object> unitIds = new ArrayList<>();
        DynamicObject baseUnit = material.getDynamicObject("baseunit");
        if (baseUnit != null) {
            unitIds.add(baseUnit.getPkValue());
        }
        QueryServiceHelper.query("bd_multimeasureunit", "measureunitid",
                new QFilter("materialid", "=", material.getPkValue()).toArray())
                .forEach(row -> unitIds.add(row.get("measureunitid")));
        e.addCustomQFilter(new QFilter("id", "in", unitIds));
    }
}
