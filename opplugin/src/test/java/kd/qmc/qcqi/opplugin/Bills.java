/*
 * Gives the opplugin tests a shared fixture. reset wipes the store, clears the sent-message list
 * and signs in user 11. The other helpers build bills from metadata with name/value pairs, save
 * them, reload stored copies, run named operations and read back messages. Keys are taken from a
 * bill only after save, which helpers such as notice and stored depend on.
 */
package kd.qmc.qcqi.opplugin;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/** Test support: an empty store, user 11 signed in, and short ways to build, store and run bills. */
final class Bills {
    static final String NOTICE = "qcqi_problemnotice";

    static void reset() {
        DB.reset();
        // Sent messages pile up across operations until cleared, so each test's message counts
        // start from zero.
        sent().clear();
        signIn(11);
    }

    static void signIn(long userId) {
        RequestContext.get().setUserId(userId);
    }

    static DynamicObject bill(String entity, Object... keyValues) {
        return set(new DynamicObject(MetadataServiceHelper.getDataEntityType(entity)), keyValues);
    }

    static DynamicObject set(DynamicObject obj, Object... keyValues) {
        // keyValues alternates field name and value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    static DynamicObject row(DynamicObject bill, String entry, Object... keyValues) {
        return set(bill.getDynamicObjectCollection(entry).addNew(), keyValues);
    }

    static DynamicObject user(long id, String name) {
        return bill("bos_user", "id", id, "name", name);
    }

    /** A stored problem notice with one entry row per handler. */
    static DynamicObject notice(long... handlers) {
        // Each handler row holds a user object named "u" plus the id; for example, handler 12
        // gives u12.
        DynamicObject notice = bill(NOTICE, "billtype", bill("bos_billtype", "id", 1L));
        for (long handler : handlers) {
            row(notice, "entryentity", "handler", user(handler, "u" + handler));
        }
        return save(notice);
    }

    static DynamicObject save(DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    static DynamicObject stored(DynamicObject bill) {
        // Reloads by key and entity name, so changes made to the in-memory bill but never saved
        // are not seen.
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDynamicObjectType().getName());
    }

    static DynamicObject storedRow(DynamicObject bill, String entry, int index) {
        return stored(bill).getDynamicObjectCollection(entry).get(index);
    }

    static OperationResult run(String opKey, DynamicObject... bills) {
        // The entity name comes from the first bill, so at least one bill must be passed and all
        // must share that entity.
        return OperationServiceHelper.executeOperate(opKey, bills[0].getDynamicObjectType().getName(), bills);
    }

    static List<String> errors(String opKey, DynamicObject... bills) {
        return run(opKey, bills).getErrorMessages();
    }

    static List<MessageInfo> sent() {
        return MessageCenterServiceHelper.getSentMessages();
    }

    static Date day(int plusDays) {
        // Start of the local day plusDays from today; day(0) is today at 00:00 in the system zone,
        // so it equals a date cut to the day.
        return Date.from(LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    static Date date(String text) {
        // Expects ISO yyyy-MM-dd text; anything else throws DateTimeParseException.
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private Bills() {
    }
}
