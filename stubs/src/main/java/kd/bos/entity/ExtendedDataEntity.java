/*
 * Stand-in for the host platform's ExtendedDataEntity: a bill handed to validators and convert
 * plug-ins.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }
}
