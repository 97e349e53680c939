/*
 * Stand-in for the host platform's DynamicObjectType: an entity (or entry) name, its known
 * properties and the types of its entries, as read from the metadata file.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private final Map<String, DynamicObjectType> entryTypes = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }

    /** The entries declared under this type, by key. */
    public Map<String, DynamicObjectType> getEntryTypes() {
        return entryTypes;
    }

    /** The declared row type of an entry, or a bare type of that name. */
    public DynamicObjectType getEntryType(String key) {
        DynamicObjectType entryType = entryTypes.get(key);
        return entryType == null ? new DynamicObjectType(key) : entryType;
    }
}
