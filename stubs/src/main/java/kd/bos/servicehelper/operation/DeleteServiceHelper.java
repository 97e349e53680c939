/*
 * Stand-in for the host platform's delete service, over the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int before = DB.getBills(entity).size();
        DB.getBills(entity).values().removeIf(bill -> QueryServiceHelper.matches(bill, filters));
        return before - DB.getBills(entity).size();
    }
}
