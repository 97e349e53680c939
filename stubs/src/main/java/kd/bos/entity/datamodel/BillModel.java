/*
 * Stand-in for the host platform's data model of an opened bill: it holds one bill. Entry and
 * sub-entry fields are found through the entity's metadata; an entry field read without a row uses
 * the entry's focused row (first row until one is focused), and a sub-entry is the one under its
 * parent's focused row, or under the parent row given. A setValue that changes a value fires
 * propertyChanged to the form's plug-ins, except between beginInit and endInit.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class BillModel implements IDataModel {
    private final DynamicObject bill;
    private final List<AbstractBillPlugIn> plugIns;
    private final Map<String, Integer> focus = new HashMap<>();
    private boolean init;

    public BillModel(DynamicObject bill, List<AbstractBillPlugIn> plugIns) {
        this.bill = bill;
        this.plugIns = plugIns;
    }

    @Override
    public DynamicObject getDataEntity() {
        return bill;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return bill;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row, -1);
        return owner == null ? null : owner.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        setValue(key, value, row, -1);
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        DynamicObjectType entry = declaring(key, false);
        DynamicObjectType parent = entry == null ? null : declaring(entry.getName(), true);
        int parentIndex = parent == null || parentRow >= 0 ? parentRow : getEntryCurrentRowIndex(parent.getName());
        int index = entry == null || row >= 0 ? row : getEntryCurrentRowIndex(entry.getName());
        DynamicObject owner = owner(key, index, parentIndex);
        if (owner == null || same(owner.get(key), value)) {
            return;
        }
        Object old = owner.get(key);
        owner.set(key, value);
        if (!init) {
            PropertyChangedArgs args = new PropertyChangedArgs(getProperty(key),
                    new ChangeData[]{new ChangeData(index, parentIndex, old, value)});
            plugIns.forEach(plugIn -> plugIn.propertyChanged(args));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey, -1);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return at(getEntryEntity(entryKey), row);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return focus.getOrDefault(entryKey, 0);
    }

    /** Focuses a row of an entry (the host, on a row click). */
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        focus.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
    }

    /** The model holds the rows themselves, so there is no cache to refresh. */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    /** The field as the metadata declares it, else a bare property of that name. */
    public DynamicProperty getProperty(String key) {
        DynamicObjectType entry = declaring(key, false);
        DynamicProperty property = (entry == null ? bill.getDynamicObjectType() : entry).getProperty(key);
        return property == null ? new DynamicProperty(key) : property;
    }

    /** Whether the metadata declares the key as an entry or a sub-entry. */
    public boolean isEntry(String key) {
        return bill.getDynamicObjectType().getEntryTypes().containsKey(key) || declaring(key, true) != null;
    }

    /** Whether the metadata declares the key as a field of an entry or a sub-entry. */
    public boolean isEntryField(String key) {
        return declaring(key, false) != null;
    }

    /** The object holding a key: the bill, or the row of its entry (row and parent row: -1 for the focused one). */
    private DynamicObject owner(String key, int row, int parentRow) {
        DynamicObjectType entry = declaring(key, false);
        if (entry == null) {
            return bill;
        }
        DynamicObjectCollection rows = rows(entry.getName(), parentRow);
        return at(rows, row >= 0 ? row : getEntryCurrentRowIndex(entry.getName()));
    }

    /** An entry's rows; a sub-entry's are those under the parent row given (-1: the focused one). */
    private DynamicObjectCollection rows(String entryKey, int parentRow) {
        DynamicObjectType parent = declaring(entryKey, true);
        if (parent == null) {
            return bill.getDynamicObjectCollection(entryKey);
        }
        String parentKey = parent.getName();
        DynamicObject parentObj = at(bill.getDynamicObjectCollection(parentKey),
                parentRow >= 0 ? parentRow : getEntryCurrentRowIndex(parentKey));
        return parentObj == null ? new DynamicObjectCollection(parent.getEntryType(entryKey))
                : parentObj.getDynamicObjectCollection(entryKey);
    }

    /** The entry type declaring a field, or (entry true) declaring an entry as its sub-entry; null when none. */
    private DynamicObjectType declaring(String key, boolean entry) {
        for (DynamicObjectType type : bill.getDynamicObjectType().getEntryTypes().values()) {
            if (entry ? type.getEntryTypes().containsKey(key) : type.getProperty(key) != null) {
                return type;
            }
            for (DynamicObjectType sub : type.getEntryTypes().values()) {
                if (!entry && sub.getProperty(key) != null) {
                    return sub;
                }
            }
        }
        return null;
    }

    private static DynamicObject at(DynamicObjectCollection rows, int row) {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    /** References are the same by id, decimals by value. */
    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject && ((DynamicObject) a).getPkValue() != null) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }
}
