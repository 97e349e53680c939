/*
 * Replacement for the quality base data app's DynamicObjDataUtil (called members only).
 */
package kd.qmc.qcbd.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;

public class DynamicObjDataUtil {
    /** The model's reference under the key; an empty object (id 0) when none is set. */
    public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String key) {
        Object value = model.getValue(key);
        return value instanceof DynamicObject ? (DynamicObject) value : new DynamicObject(new DynamicObjectType(key));
    }
}
