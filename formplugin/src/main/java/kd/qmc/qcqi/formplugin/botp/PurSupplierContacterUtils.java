/*
 * Sets a supplier contact on bills from the admin users of each bill's business partner.
 * setSupplierContacter first resolves a business partner id for each bill and keys it by bill id.
 * It then makes one query for the enabled admin supplier users of all those partners. Finally it
 * writes the first user of each bill's partner into the named reference field and its id field.
 */
package kd.qmc.qcqi.formplugin.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 根据供应商获取默认管理员帐号
 * */
public class PurSupplierContacterUtils {

    /**
     * property names a basedata reference field and property_id names its id field. The field's
     * type is read from the first bill's type and is then used to load the user object.
     */
    public static void setSupplierContacter(ExtendedDataEntity[] entities, String property, String property_id) {
        // 业务单据id, 业务伙伴id
        Map<Long, Long> billIdofBizpartnerMap = new HashMap<>(entities.length);
        DynamicProperty supplierlinkPro = null;
        // One global id is reserved per bill up front, so a bill at index i that has no id can
        // take genGlobalLongIds[i].
        long[] genGlobalLongIds = DB.genGlobalLongIds(entities.length);
        for (int i = 0; i < entities.length; i++) {
            DynamicObject dataEntity = entities[i].getDataEntity();
            if (supplierlinkPro == null) {
                supplierlinkPro = dataEntity.getDynamicObjectType().getProperty(property);
            }
            // The partner is taken from the bill's own bizpartner. Failing that, it comes from the
            // supplier's bizpartner, and failing that, from the supplier reloaded out of the
            // bd_supplier cache.
            Long bizpartnerid = null;
            DynamicObject bizpartner = dataEntity.getDynamicObject("bizpartner");
            if (bizpartner != null) {
                bizpartnerid = bizpartner.getLong("id");
            } else {
                DynamicObject supplier = dataEntity.getDynamicObject("supplier");
                if (supplier != null) {
                    bizpartner = supplier.getDynamicObject("bizpartner");
                    if (bizpartner != null) {
                        bizpartnerid = bizpartner.getLong("id");
                    } else {
                        //供应商上没有业务伙伴时，从缓存加载供应商再取
                        DynamicObject singleFromCache = BusinessDataServiceHelper.loadSingleFromCache(supplier.getLong("id"), "bd_supplier");
                        bizpartner = singleFromCache.getDynamicObject("bizpartner");
                        if (bizpartner != null) {
                            bizpartnerid = bizpartner.getLong("id");
                        }
                    }
                }
            }
            // A bill with no partner is left out of the map and so gets no contact.
            if (bizpartnerid == null) {
                continue;
            }
            long id = dataEntity.getLong("id");
            // An unsaved bill has id 0. Giving it a real id lets the map tell bills apart and lets
            // the second loop find the bill again.
            if (id == 0) {
                dataEntity.set("id", genGlobalLongIds[i]);
            }
            billIdofBizpartnerMap.put(dataEntity.getLong("id"), bizpartnerid);
        }
        // Partner ids are deduplicated in the set, so each partner is queried once.
        Map<Long, List<Long>> adminSupUserId = getEnableAdminSupplierUserIdsMapByBizPartner(new HashSet<>(billIdofBizpartnerMap.values()));
        if (adminSupUserId.isEmpty()) {
            return;
        }
        for (ExtendedDataEntity extendedDataEntity : entities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            if (supplierlinkPro == null) {
                supplierlinkPro = dataEntity.getDynamicObjectType().getProperty(property);
            }
            // A bill missing from the map gives a null partner, which finds no users, so the bill
            // is skipped.
            Long bizpartnerid = billIdofBizpartnerMap.get(dataEntity.getLong("id"));
            List<Long> supplierUserIds = adminSupUserId.get(bizpartnerid);
            if (CollectionUtils.isEmpty(supplierUserIds)) {
                continue;
            }
            // Users come back ordered by id, so the first one has the lowest id. Both the id field
            // and the loaded reference object are set.
            dataEntity.set(property_id, supplierUserIds.get(0));
            dataEntity.set(property, BusinessDataServiceHelper.loadSingleFromCache(supplierUserIds.get(0),
                    ((BasedataProp)supplierlinkPro).getDynamicComplexPropertyType()));
        }
    }

    /**
     * Returns a map from business partner id to the ids of its pur_supuser rows that are both
     * admin and enabled, each list in ascending id order. Partners with no such user get no key.
     */
    public static Map<Long, List<Long>> getEnableAdminSupplierUserIdsMapByBizPartner(Set<Long> bizpartnerIdSet) {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("isadmin", "=", "1").and(new QFilter("bizpartner", "in", bizpartnerIdSet))
                        .and(new QFilter("enable", "=", "1"))
        };
        HashMap<Long, List<Long>> bizUserPksMap = new HashMap<>();
        // The try block closes the DataSet once all rows are read.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("BizPartnerUtil", "pur_supuser",
                "bizpartner,id",
                qFilters,
                "id")) {
            for (Row row : dataSet) {
                // Rows of the same partner append to one list, and a new list is created on that
                // partner's first row.
                List<Long> userPksList = bizUserPksMap.get(row.getLong("bizpartner"));
                if (userPksList == null) {
                    userPksList = new ArrayList<>();
                }
                userPksList.add(row.getLong("id"));
                bizUserPksMap.put(row.getLong("bizpartner"), userPksList);
            }
        }
        return bizUserPksMap;
    }

}
