/*
 * Stand-in for the host platform's database access: an in-memory store of bills by entity and
 * id, one per JVM, with fresh ids and a reset for tests.
 */
package kd.bos.db;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class DB {
    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000L);
    private static final Map<String, Map<Long, DynamicObject>> BILLS = new ConcurrentHashMap<>();

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = NEXT_ID.incrementAndGet();
        }
        return ids;
    }

    /** The stored bills of an entity by id, in the order they were first stored. */
    public static Map<Long, DynamicObject> getBills(String entity) {
        return BILLS.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    /** The entities that have had bills stored. */
    public static Set<String> getEntityNames() {
        return BILLS.keySet();
    }

    /** Empties the store. */
    public static void reset() {
        BILLS.clear();
    }
}
