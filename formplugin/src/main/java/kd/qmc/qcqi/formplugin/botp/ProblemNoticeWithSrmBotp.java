/*
 * Fills in the target bills of a conversion from problem notices. After the conversion,
 * afterConvert first makes repeated bill numbers unique. It then traces each target material entry
 * back through its source notice entry, bad-deal entry and inspection object to a purchase receipt
 * entry, and copies that receipt's number, id, organisations and settlement currency onto the
 * entry. Last, it sets the supplier contact. Each step works only on the pur_problemnotice bills
 * found in the event's target set.
 */
package kd.qmc.qcqi.formplugin.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 问题通知单下推问题联络单：重复单号加序号，带出收货单信息及供应商联系人
 * */
@SuppressWarnings("all")
public class ProblemNoticeWithSrmBotp extends AbstractConvertPlugIn {

    private final static String PUR_PROBLEMNOTICE = "pur_problemnotice";
    private final static String IM_PURRECEIVEBILL = "im_purreceivebill";
    private final static String QCP_BADDEAL = "qcp_baddeal";
    private final static String QCBD_INSOBJ_QCP = "qcbd_insobj_qcp";
    private final static String BOS_ORG = "bos_org";
    private final static String BD_CURRENCY = "bd_currency";

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // Only target bills with this entity key are handled; any other entities in the set are
        // left untouched.
        ExtendedDataEntity[] entities = entitySet.FindByEntityKey(PUR_PROBLEMNOTICE);
        dealBillno(entities);
        dealReceiptInfo(entities);
        // Writes the first enabled admin supplier user of each bill's business partner into
        // contacter and contacter_id; a bill with no partner or no such user keeps its values.
        PurSupplierContacterUtils.setSupplierContacter(entities,"contacter","contacter_id");
    }

    private void dealReceiptInfo(ExtendedDataEntity[] entities){
        Set<Long> noticeIds = new HashSet<>(16);
        // Each target entry's srcbillid is a source notice id, and the set drops duplicates, so
        // each notice is queried once.
        Arrays.stream(entities).forEach(
                bill -> bill.getDataEntity().getDynamicObjectCollection("materialentry").forEach(
                        entry -> noticeIds.add(entry.getLong("srcbillid"))
                )
        );
        String selectFields = "entryentity.id entryid,entryentity.srcbillid srcbillid,entryentity.srcbillentryid srcbillentryid";
        // The query returns one row per notice entry, and the map keys each notice entry id to the
        // bad-deal entry it came from.
        DynamicObjectCollection noticeDyos = QueryServiceHelper.query("qcqi_problemnotice",
                selectFields, new QFilter("id","in",noticeIds).toArray());
        Map<Long, Long> noticeBadDealEntryIdMap = new HashMap<>(16);
        noticeBadDealEntryIdMap.putAll(noticeDyos.stream().collect(
                Collectors.toMap(o -> o.getLong("entryid"), o -> o.getLong("srcbillentryid"))
        ));
        // Loads the entries of the bad-deal bills the notices came from, and keys each entry id to
        // its inspection object id.
        DynamicObjectCollection badDealDyos = QueryServiceHelper.query(QCP_BADDEAL,
                "materialentry.id entryid,materialentry.chkobjid chkobjid",
                new QFilter("id","in",noticeDyos.stream().map(o->o.getLong("srcbillid")).collect(Collectors.toSet())).toArray());
        Map<Long,Long> badDealInspobjIdMap = new HashMap<>(16);
        badDealInspobjIdMap.putAll(badDealDyos.stream().collect(
                Collectors.toMap(o -> o.getLong("entryid"), o -> o.getLong("chkobjid"))
        ));
        // Finds inspection objects whose entries point back to those bad-deal entries; the entry
        // ids are passed here as strings.
        QFilter qFilter = new QFilter("entryentity.ass_billentryid","in",
                badDealDyos.stream().map(o->o.getString("entryid")).collect(Collectors.toSet()));
        DynamicObjectCollection inspObjs = QueryServiceHelper.query(QCBD_INSOBJ_QCP,
                "id,srcentitynumber,srcbillid,srcentryid,entryentity.ass_billentryid ass_billentryid",
                qFilter.toArray());
        // The inspection objects' source bill ids are purchase receipt ids, and their srcentryid
        // is the receipt entry.
        Set<Long> receiveBillIds = inspObjs.stream().map(o->o.getLong("srcbillid")).collect(Collectors.toSet());
        Map<Long,Long> inspobjRecbillIdMap = new HashMap<>(16);
        // One row per matching inspection-object entry: an object may come more than once, always
        // with the same source entry.
        inspobjRecbillIdMap.putAll(inspObjs.stream().collect(
                Collectors.toMap(o->o.getLong("id"),o->o.getLong("srcentryid"),(first,same)->first)
        ));
        // When no receipts are found, no target entry is changed.
        if (!CollectionUtils.isEmpty(receiveBillIds)){
            selectFields = "id,billno,org,settlecurrency,billentry.id entryid,billentry.entrysettleorg entrysettleorg";
            // The query returns one row per receipt entry with the header fields repeated, so rows
            // are keyed by receipt entry id.
            Map<Long,DynamicObject> entryIdMyselfMap = QueryServiceHelper.query(IM_PURRECEIVEBILL, selectFields,
                    new QFilter("id","in",receiveBillIds).toArray()).stream().collect(
                            Collectors.toMap(o1 -> o1.getLong("entryid"),o2 -> o2));
            for (ExtendedDataEntity entity: entities){
                DynamicObject dataEntity = entity.getDataEntity();
                DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("materialentry");
                for (DynamicObject entry : entrys) {
                    // Walks notice entry to bad-deal entry to inspection object to receipt entry,
                    // for example 11 to 21 to 31 to 41 to a receipt row. If a link is missing,
                    // that lookup gives null, every later lookup also gives null, and the entry is
                    // skipped.
                    long noticeEntryId = entry.getLong("srcbillentryid");
                    Long badDealEntryId = noticeBadDealEntryIdMap.get(noticeEntryId);
                    Long inspObjId = badDealInspobjIdMap.get(badDealEntryId);
                    Long recBillEntryId = inspobjRecbillIdMap.get(inspObjId);
                    DynamicObject receiveBill = entryIdMyselfMap.get(recBillEntryId);
                    if (Objects.nonNull(receiveBill)){
                        entry.set("receiptbillno",receiveBill.get("billno"));
                        entry.set("receiptbillid",receiveBill.get("id"));
                        // Receiving org, settlement org and currency are reference fields, so the
                        // full objects are loaded by id instead of setting bare ids.
                        entry.set("entryrcvorg",getDynamicObjectById(BOS_ORG,receiveBill.getLong("org")));
                        entry.set("entrysettleorg",getDynamicObjectById(BOS_ORG,receiveBill.getLong("entrysettleorg")));
                        entry.set("curr",getDynamicObjectById(BD_CURRENCY,receiveBill.getLong("settlecurrency")));
                    }
                }
            }
        }
    }

    /**
     * Groups target bills by billno. A number shared by several bills gets a 1-based suffix in
     * list order, so three bills numbered PN001 become PN001_1, PN001_2 and PN001_3. A number used
     * only once is left as it is.
     */
    private void dealBillno(ExtendedDataEntity[] entities) {
        Map<String, List<ExtendedDataEntity>> dataEntityGroupByBillNo=Arrays.stream(entities).collect(Collectors.groupingBy(o -> o.getDataEntity().getString("billno")));
        for (Map.Entry<String, List<ExtendedDataEntity>> billNoDataEntityMap : dataEntityGroupByBillNo.entrySet()) {
            String billNo = billNoDataEntityMap.getKey();
            List<ExtendedDataEntity> extendedDataEntityList = billNoDataEntityMap.getValue();
            int size = extendedDataEntityList.size();
            if (size>1){
                for (int i = 0; i < size; i++) {
                    extendedDataEntityList.get(i).getDataEntity().set("billno",billNo+"_"+(i+1));
                }
            }
        }
    }

    /**
     * Loads the object of the given entity by id through the business-data cache.
     */
    private Object getDynamicObjectById(String entityName,long id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, entityName);
    }
}
