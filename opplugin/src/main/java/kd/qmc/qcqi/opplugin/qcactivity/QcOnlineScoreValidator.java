/*
 * Checks QC online score bills before an operation against the QC review report they came from.
 * For each bill with a source entry id, it copies that report entry's scoreava onto the bill and,
 * unless the operation is save, rejects the bill when scoreava is B. Unaudit and unsubmit are also
 * rejected while the source report's billstatus is B or C.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class QcOnlineScoreValidator extends AbstractValidator {
    @Override
    public void validate() {
        String operate = this.getOperateKey();
        ExtendedDataEntity[] dataEntity = this.getDataEntities();
        for (final ExtendedDataEntity rowDataEntity : dataEntity) {
            // Bills not created from a report entry skip the validity check.
            if(rowDataEntity.getValue("srcbillentryid") == null){
                continue;
            }
            final long srcbillentryid = (long) rowDataEntity.getValue("srcbillentryid");
            // The entry id filter matches at most one report row; a null result means nothing is
            // copied or checked for this bill.
            DynamicObject reportEntry = QueryServiceHelper.queryOne("qcqi_qcountscore", "reviewentry.scoreava", new QFilter[] {
                            new QFilter("reviewentry.id", "=", Long.valueOf(srcbillentryid))
                    });
            if(reportEntry != null) {
                // The copy happens for every operation, save included, so the bill carries the
                // report's current validity.
                rowDataEntity.setValue("scoreava", reportEntry.getString("reviewentry.scoreava"));
                // Save is the only operation still allowed on a score whose validity is B.
                if("B".equals(reportEntry.getString("reviewentry.scoreava")) && !"save".equals(operate)) {
                    String errMessage = String.format(
                            ResManager.loadKDString("QC在线评分的评分有效性为失效状态，无法进行 “%s”操作。", "QcOnlineScoreValidator_0",
                                    "qmc-qcqi-opplugin", new Object[0]),
                            this.getOperationName());
                    this.addErrorMessage(rowDataEntity, errMessage);
                }
            }
        }
        // The billstatus checks run after the validity loop, each only for its own key, so one
        // bill can collect messages from both passes.
        if("unaudit".equals(operate)){
            for (final ExtendedDataEntity rowDataEntity : dataEntity) {
                if(rowDataEntity.getValue("srcbillid") == null){
                    continue;
                }
                final long srcbillid = (long) rowDataEntity.getValue("srcbillid");
                // The whole report is loaded by source bill id only to read billstatus; when no
                // report is found, no error is added.
                DynamicObject report = BusinessDataServiceHelper.loadSingle(srcbillid, "qcqi_qcountscore");
                if(report != null && ("C".equals(report.getString("billstatus")) || "B".equals(report.getString("billstatus")))){
                    String errMessage = ResManager.loadKDString("QC评审报告为\"已提交\"或\"已审核\"状态时，QC在线评分无法进行反审核操作。", "QcOnlineScoreValidator_1","qmc-qcqi-opplugin", new Object[0]);
                    this.addErrorMessage(rowDataEntity, errMessage);
                }
            }
        }
        if("unsubmit".equals(operate)){
            for (final ExtendedDataEntity rowDataEntity : dataEntity) {
                if(rowDataEntity.getValue("srcbillid") == null){
                    continue;
                }
                final long srcbillid = (long) rowDataEntity.getValue("srcbillid");
                DynamicObject report = BusinessDataServiceHelper.loadSingle(srcbillid, "qcqi_qcountscore");
                if(report != null && ("B".equals(report.getString("billstatus")) || "C".equals(report.getString("billstatus")))){
                    String errMessage = ResManager.loadKDString("QC评审报告为\"已提交\"或\"已审核\"状态时，QC在线评分无法进行撤销操作。", "QcOnlineScoreValidator_2","qmc-qcqi-opplugin", new Object[0]);
                    this.addErrorMessage(rowDataEntity, errMessage);
                }
            }
        }
    }
}
