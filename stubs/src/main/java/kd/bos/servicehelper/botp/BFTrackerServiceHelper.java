/*
 * Stand-in for the host platform's link tracker: a bill pushed from another carries srcbillentity
 * and srcbillid on its header or entry rows; those links are followed along the whole chain.
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;

public class BFTrackerServiceHelper {

    /** The bills upstream of the given ones, by entity. */
    public static Map<String, HashSet<Long>> findSourceBills(String entity, Long[] ids) {
        return follow(entity, ids, 1, 0);
    }

    /** The bills downstream of the given ones, by entity. */
    public static Map<String, HashSet<Long>> findTargetBills(String entity, Long[] ids) {
        return follow(entity, ids, 0, 1);
    }

    /** Walks the links ("entity#id" source, target) from one end to the other. */
    private static Map<String, HashSet<Long>> follow(String entity, Long[] ids, int from, int to) {
        List<String[]> links = links();
        Map<String, HashSet<Long>> found = new LinkedHashMap<>();
        Set<String> visited = new HashSet<>();
        Deque<String> todo = new ArrayDeque<>();
        for (Long id : ids) {
            visited.add(entity + "#" + id);
            todo.add(entity + "#" + id);
        }
        while (!todo.isEmpty()) {
            String node = todo.poll();
            for (String[] link : links) {
                if (link[from].equals(node) && visited.add(link[to])) {
                    todo.add(link[to]);
                    String[] next = link[to].split("#");
                    found.computeIfAbsent(next[0], key -> new HashSet<>()).add(Long.valueOf(next[1]));
                }
            }
        }
        return found;
    }

    private static List<String[]> links() {
        List<String[]> links = new ArrayList<>();
        for (String entity : DB.getEntityNames()) {
            for (DynamicObject bill : DB.getBills(entity).values()) {
                List<DynamicObject> carriers = new ArrayList<>(List.of(bill));
                bill.getValues().values().stream().filter(DynamicObjectCollection.class::isInstance)
                        .forEach(rows -> carriers.addAll((DynamicObjectCollection) rows));
                for (DynamicObject carrier : carriers) {
                    if (carrier.get("srcbillentity") != null && carrier.getLong("srcbillid") != 0) {
                        links.add(new String[]{carrier.getString("srcbillentity") + "#" + carrier.getLong("srcbillid"),
                                entity + "#" + bill.getLong("id")});
                    }
                }
            }
        }
        return links;
    }
}
