/*
 * Stand-in for the host platform's ExtendedDataEntitySet: the bills a conversion produced.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class ExtendedDataEntitySet {
    private final List<ExtendedDataEntity> entities = new ArrayList<>();

    public void add(ExtendedDataEntity entity) {
        entities.add(entity);
    }

    public ExtendedDataEntity[] FindByEntityKey(String entity) {
        return entities.stream()
                .filter(e -> entity.equals(e.getDataEntity().getDynamicObjectType().getName()))
                .toArray(ExtendedDataEntity[]::new);
    }
}
