/*
 * Runs a data repair as an upgrade step before SQL scripts execute. Every qcqi_qcawardmanage bill
 * with a team entry completion date is reloaded and its dates are reset to the start of the day,
 * then saved. The work runs in a new transaction that is marked for rollback when the repair
 * throws, and the outcome is reported through the returned UpgradeResult.
 */
package kd.qmc.qcqi.mservice.upgrade;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcbd.common.util.AverageAssignUtil;
import kd.qmc.qcbd.common.util.DateUtil;
import kd.qmc.qcbd.common.util.DynamicObjUtil;

public class QcAwardManageUpgradeServiceImpl implements IUpgradeService {
    private static final Log logger = LogFactory.getLog(QcAwardManageUpgradeServiceImpl.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String qmcRouteKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // requiresNew keeps the repair apart from any outer transaction, so marking rollback here
        // undoes only this repair's saves.
        try (TXHandle handle = TX.requiresNew()) {
            try {
                repairDatas();
            } catch (Exception ex) {
                // An error is logged and fails the result, which rolls the repair back.
                logger.info(ex.getMessage());
                result.setSuccess(false);
            } finally {
                if (!result.isSuccess()) {
                    handle.markRollback();
                }
            }
        }
        return result;
    }

    // Truncates every team entry's topic completion date to the start of its day, in batches.
    private void repairDatas() {
        QFilter[] qFilters= {new QFilter("qcteamentry.topiccomp","!=",null)};
        // Only ids are queried up front, so full entries can be loaded in groups of at most 10000
        // bills, which bounds how much is held at once; 25000 ids need at least three groups.
        DynamicObjectCollection colls= QueryServiceHelper.query("qcqi_qcawardmanage", "id", qFilters);
        List<Long> ids=DynamicObjUtil.getIDs(colls);
        List<List<Long>> idGrpList=AverageAssignUtil.getAssignListByMaxSize(ids,10000);
        for (List<Long> idGrp:idGrpList) {
            DynamicObject[] awards=BusinessDataServiceHelper.load("qcqi_qcawardmanage","id,qcteamentry.topiccomp",new QFilter[]{new QFilter("id","in",idGrp)});
            for (DynamicObject dynObj:awards) {
                DynamicObjectCollection qcteamentry = dynObj.getDynamicObjectCollection("qcteamentry");
                for (DynamicObject dyn:qcteamentry) {
                    Date topiccomp = dyn.getDate("topiccomp");
                    Date startOfDay = DateUtil.getStartOfDay(topiccomp);
                    dyn.set("topiccomp",startOfDay);
                }
            }
            // Each group is saved before the next one loads, all inside the transaction opened by
            // beforeExecuteSqlWithResult, so a failure in a later group also rolls back the groups
            // already saved.
            SaveServiceHelper.save(awards);
        }
    }
}
