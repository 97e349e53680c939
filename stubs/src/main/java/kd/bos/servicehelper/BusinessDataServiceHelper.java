/*
 * Stand-in for the host platform's business data service: deep copies of whole stored bills.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * The fields argument is ignored. Each match comes back as a deep copy of the whole stored
     * bill, whereas the platform loads only the named fields.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> bills = new ArrayList<>();
        for (DynamicObject bill : DB.getBills(entity).values()) {
            if (QueryServiceHelper.matches(bill, filters)) {
                bills.add(bill.copy());
            }
        }
        return bills.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> bills = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject bill = loadSingle(pk, type.getName());
            if (bill != null) {
                bills.add(bill);
            }
        }
        return bills.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject bill = pk == null ? null : DB.getBills(entity).get(Long.valueOf(pk.toString()));
        return bill == null ? null : bill.copy();
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return loadSingle(pk, type.getName());
    }
}
