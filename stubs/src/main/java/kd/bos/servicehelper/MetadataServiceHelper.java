/*
 * Stand-in for the host platform's metadata service: an entity's type is read from
 * metadata/<entity>.properties on the class path (entries, sub-entries, references and the
 * plug-ins registered for it), or is a bare type of that name.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class MetadataServiceHelper {
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, Properties> FILES = new ConcurrentHashMap<>();

    public static DynamicObjectType getDataEntityType(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            type = readType(entity);
            TYPES.put(entity, type);
        }
        return type;
    }

    /** The plug-in classes registered under a key (formplugins, opplugins, opplugins.op). */
    public static List<String> getPlugInClasses(String entity, String key) {
        String value = readFile(entity).getProperty(key, "").trim();
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\\s*,\\s*")));
    }

    private static DynamicObjectType readType(String entity) {
        DynamicObjectType type = new DynamicObjectType(entity);
        Properties file = readFile(entity);
        // Shorter keys first, so an entry exists before its sub-entries are added under it.
        file.stringPropertyNames().stream().sorted((a, b) -> a.length() - b.length()).forEach(key -> {
            String[] path = key.split("\\.");
            if ("entry".equals(path[0])) {
                DynamicObjectType parent = type;
                for (int i = 1; i < path.length - 1; i++) {
                    parent = parent.getEntryType(path[i]);
                }
                DynamicObjectType entryType = new DynamicObjectType(path[path.length - 1]);
                for (String field : file.getProperty(key).split("\\s*,\\s*")) {
                    entryType.addProperty(new DynamicProperty(field));
                }
                parent.getEntryTypes().put(entryType.getName(), entryType);
            } else if ("basedata".equals(path[0])) {
                type.addProperty(new BasedataProp(path[1], file.getProperty(key).trim()));
            }
        });
        return type;
    }

    private static Properties readFile(String entity) {
        return FILES.computeIfAbsent(entity, name -> {
            Properties file = new Properties();
            try (InputStream in = MetadataServiceHelper.class.getClassLoader()
                    .getResourceAsStream("metadata/" + name + ".properties")) {
                if (in != null) {
                    file.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return file;
        });
    }
}
