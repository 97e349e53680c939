/*
 * Replacement for the quality base data app's LotNumberHelper (called members only).
 */
package kd.qmc.qcbd.business.commonmodel.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.EntryGridBindDataEvent;

public class LotNumberHelper {
    /** The row's lotnumber is editable only when the material manages lots; on a material change it is cleared too. */
    public static void lotnumberEnable(IDataModel model, IFormView view, DynamicObject material, int row, boolean materialChanged) {
        view.setEnable(material != null && material.getBoolean("enablelot"), row, "lotnumber");
        if (materialChanged) {
            model.setValue("lotnumber", "", row);
        }
    }

    /** The same lock for each entry row the grid binds. */
    public static void lotnumberEntryGridBind(IDataModel model, IFormView view, EntryGridBindDataEvent e, String entryKey, String materialKey) {
        DynamicObjectCollection entry = model.getEntryEntity(entryKey);
        for (DynamicObject row : e.getRowData()) {
            lotnumberEnable(model, view, row.getDynamicObject(materialKey), entry.indexOf(row), false);
        }
    }
}
