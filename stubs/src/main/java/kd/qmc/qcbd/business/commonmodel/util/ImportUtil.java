/*
 * Replacement for the quality base data app's ImportUtil (called members only).
 */
package kd.qmc.qcbd.business.commonmodel.util;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ImportUtil {
    /** Whether the stored department (bos_org) is sealed. */
    public static boolean unitOrgIsFreeze(long deptId) {
        DynamicObject dept = BusinessDataServiceHelper.loadSingle(deptId, "bos_org");
        return dept != null && dept.getBoolean("isfreeze");
    }

    /**
     * Writes the quantity in the material's base unit to the key: unchanged in the base unit, else by
     * the unit's stored rate (bd_multimeasureunit converrate), cached by material and unit.
     */
    public static void countBaseQty(DynamicObject entry, DynamicObject material, DynamicObject unit, BigDecimal qty,
                                    String key, Map<String, DynamicObject> unitCacheMap) {
        if (unit.getLong("id") == material.getLong("baseunit")) {
            entry.set(key, qty);
            return;
        }
        DynamicObject rate = unitCacheMap.computeIfAbsent(material.getPkValue() + "_" + unit.getPkValue(),
                k -> QueryServiceHelper.queryOne("bd_multimeasureunit", "converrate",
                        new QFilter("materialid", "=", material.getPkValue())
                                .and(new QFilter("measureunitid", "=", unit.getPkValue())).toArray()));
        if (rate != null) {
            entry.set(key, qty.multiply(rate.getBigDecimal("converrate")));
        }
    }
}
