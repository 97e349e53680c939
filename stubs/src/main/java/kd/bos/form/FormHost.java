/*
 * The host platform's entry points for bill forms: the user's gestures. Opening a bill (new, stored
 * or copied) creates its view with the form plug-ins its metadata registers; every other gesture
 * reaches the plug-ins only through the listeners they registered.
 */
package kd.bos.form;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormHost {
    /** Operations on the stored bill, run by the operation service; the others belong to the form alone. */
    private static final Set<String> BILL_OPERATIONS = Set.of("save", "submit", "unsubmit", "audit", "unaudit", "delete");

    /** Opens a new, empty bill. */
    public static BillView openNew(String entity) {
        return open(entity, new DynamicObject(MetadataServiceHelper.getDataEntityType(entity)), false);
    }

    /** Opens a stored bill. */
    public static BillView open(String entity, Object pk) {
        return open(entity, BusinessDataServiceHelper.loadSingle(pk, entity), false);
    }

    /** Opens a new bill copied from a stored one: its values without the ids. */
    public static BillView copy(String entity, Object pk) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(pk, entity);
        dropIds(bill);
        return open(entity, bill, true);
    }

    /** Fills the opened bill from the source (an entry: a list of row maps), then afterImportData; the caller reads the cancel. */
    public static ImportDataEventArgs importData(BillView view, Map<String, Object> source) {
        fill(view.getModel().getDataEntity(), source);
        ImportDataEventArgs args = new ImportDataEventArgs(view, source);
        view.getPlugIns().forEach(plugIn -> plugIn.afterImportData(args));
        return args;
    }

    /** Clicks a toolbar item: beforeItemClick, then itemClick unless cancelled; whether it went ahead. */
    public static boolean clickItem(BillView view, String toolbarKey, String itemKey) {
        Toolbar toolbar = view.getControl(toolbarKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey);
        toolbar.getItemClickListeners().forEach(listener -> listener.beforeItemClick(before));
        if (before.isCancel()) {
            return false;
        }
        ItemClickEvent click = new ItemClickEvent(toolbar, itemKey);
        toolbar.getItemClickListeners().forEach(listener -> listener.itemClick(click));
        return true;
    }

    public static void selectRows(BillView view, String entryKey, int... rows) {
        view.<EntryGrid>getControl(entryKey).selectRows(rows);
    }

    /** Clicks a grid row: it gets the focus, then entryRowClick. */
    public static void clickRow(BillView view, String entryKey, int row) {
        view.getModel().setEntryCurrentRowIndex(entryKey, row);
        EntryGrid grid = view.getControl(entryKey);
        RowClickEvent event = new RowClickEvent(grid, row);
        grid.getRowClickListeners().forEach(listener -> listener.entryRowClick(event));
    }

    /** Clicks a grid cell: its row gets the focus, then cellClick. */
    public static void clickCell(BillView view, String entryKey, String fieldKey, int row) {
        view.getModel().setEntryCurrentRowIndex(entryKey, row);
        EntryGrid grid = view.getControl(entryKey);
        CellClickEvent event = new CellClickEvent(grid, fieldKey);
        grid.getCellClickListeners().forEach(listener -> listener.cellClick(event));
    }

    /** Opens a field's F7 lookup (on the focused row); the caller reads the cancel and the filters. */
    public static BeforeF7SelectEvent openF7(BillView view, String fieldKey) {
        BasedataEdit edit = view.getControl(fieldKey);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, view.getModel().getProperty(fieldKey));
        edit.getBeforeF7SelectListeners().forEach(listener -> listener.beforeF7Select(event));
        return event;
    }

    /** Runs a form operation: beforeDoOperation, then the bill operation unless cancelled (null when none ran). */
    public static OperationResult runOperation(BillView view, String opKey) {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new AbstractOperate(opKey) { });
        view.getPlugIns().forEach(plugIn -> plugIn.beforeDoOperation(args));
        if (args.isCancel() || !BILL_OPERATIONS.contains(opKey)) {
            return null;
        }
        return OperationServiceHelper.executeOperate(opKey, view.getEntityId(),
                new DynamicObject[]{view.getModel().getDataEntity()});
    }

    private static BillView open(String entity, DynamicObject bill, boolean copied) {
        BillView view = new BillView(entity, bill);
        for (String name : MetadataServiceHelper.getPlugInClasses(entity, "formplugins")) {
            try {
                AbstractBillPlugIn plugIn = (AbstractBillPlugIn) Class.forName(name).getDeclaredConstructor().newInstance();
                plugIn.setView(view);
                view.getPlugIns().add(plugIn);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        EventObject event = new EventObject(view);
        view.getPlugIns().forEach(AbstractBillPlugIn::initialize);
        view.getPlugIns().forEach(plugIn -> plugIn.registerListener(event));
        if (copied) {
            view.getPlugIns().forEach(plugIn -> plugIn.afterCopyData(event));
        }
        view.getPlugIns().forEach(plugIn -> plugIn.afterBindData(event));
        for (String entryKey : bill.getDynamicObjectType().getEntryTypes().keySet()) {
            EntryGrid grid = view.getControl(entryKey);
            EntryGridBindDataEvent bind = new EntryGridBindDataEvent(grid, view.getModel().getEntryEntity(entryKey));
            grid.getDataBindListeners().forEach(listener -> listener.entryGridBindData(bind));
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject obj, Map<String, Object> values) {
        values.forEach((key, value) -> {
            if (value instanceof List) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                ((List<Map<String, Object>>) value).forEach(row -> fill(rows.addNew(), row));
            } else {
                obj.set(key, value);
            }
        });
    }

    private static void dropIds(DynamicObject obj) {
        obj.getValues().remove("id");
        obj.getValues().values().stream().filter(DynamicObjectCollection.class::isInstance)
                .forEach(rows -> ((DynamicObjectCollection) rows).forEach(FormHost::dropIds));
    }
}
