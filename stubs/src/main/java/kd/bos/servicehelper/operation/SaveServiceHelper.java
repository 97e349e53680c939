/*
 * Stand-in for the host platform's save service: a bill and its rows without an id get a new one
 * (on the objects passed), and a deep copy is kept in the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            giveIds(bill);
            DB.getBills(bill.getDynamicObjectType().getName()).put(bill.getLong("id"), bill.copy());
        }
        return bills;
    }

    public static void update(DynamicObject[] bills) {
        save(bills);
    }

    private static void giveIds(DynamicObject obj) {
        if (obj.getLong("id") == 0) {
            obj.set("id", DB.genGlobalLongIds(1)[0]);
        }
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(SaveServiceHelper::giveIds);
            }
        }
    }
}
