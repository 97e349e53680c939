/*
 * Stand-in for the host platform's BasedataProp: a field referencing another entity's bills.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.servicehelper.MetadataServiceHelper;

public class BasedataProp extends DynamicProperty {
    private final String baseEntity;

    public BasedataProp(String name, String baseEntity) {
        super(name);
        this.baseEntity = baseEntity;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return MetadataServiceHelper.getDataEntityType(baseEntity);
    }
}
