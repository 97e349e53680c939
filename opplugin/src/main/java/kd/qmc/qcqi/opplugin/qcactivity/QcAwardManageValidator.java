/*
 * Validates QC award bills. On every operation, each qcteamentry row's topiccomp must lie between
 * the bill's enddate_startdate and enddate_enddate, bounds included. On submit, no topicbillno may
 * appear on more than one row. Errors are attached to the bill and name the row number or the
 * topic number.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.qmc.qcbd.common.util.DynamicObjUtil;

/**
 *  QC活动管理
 * 评奖单据校验
 */
public class QcAwardManageValidator extends AbstractValidator {
    @Override
    public void validate() {
        String operate = this.getOperateKey();
        ExtendedDataEntity[] dataEntity = this.getDataEntities();
        String errMessage = "";
        DynamicObject objTemp = null;
        // The pattern is zero-padded and puts the year first, so comparing the strings orders them
        // the same way as the times they represent. An earlier instant always gives a smaller
        // string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (int i = 0; i < dataEntity.length; i++) {
            ExtendedDataEntity rowDataEntity = dataEntity[i];
            DynamicObject bill = dataEntity[i].getDataEntity();

            Date startDate = bill.getDate("enddate_startdate");
            Date endDate = bill.getDate("enddate_enddate");
            String start = formatter.format(startDate);
            String end = formatter.format(endDate);

            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("qcteamentry");
            for (int j = 0; j < entrys.size(); j++) {
                DynamicObject entryObj = entrys.get(j);
                Date topicComp = entryObj.getDate("topiccomp");
                String topicCompDate = formatter.format(topicComp);
                // A close time equal to either bound passes; only a time strictly outside the
                // bounds is an error.
                if (topicCompDate.compareTo(start) < 0 || topicCompDate.compareTo(end) > 0) {
                    errMessage = String.format(ResManager
                            .loadKDString("获奖信息第%s行分录的课题关闭日期不在评奖课题关闭日期范围内。",
                                    "QcAwardManageValidator_1", "qmc-qcqi-opplugin"), j + 1);
                    this.addErrorMessage(rowDataEntity, errMessage);
                }
            }
            // 单据提交时校验课题是否重复
            if ("submit".equals(operate)) {
                // Each map value is treated as the rows that share one topicbillno. A group with
                // more than one row is reported once, using the topic number of its first row.
                Map<String, List<DynamicObject>> topicOnlyMap = DynamicObjUtil.getOnlyObjMap(entrys,
                        new String[]{"topicbillno"});
                for (Map.Entry<String, List<DynamicObject>> entry : topicOnlyMap.entrySet()) {

                    List<DynamicObject> topicOnlyEntrys = entry.getValue();
                    if (topicOnlyEntrys.size() > 1) {
                        objTemp = topicOnlyEntrys.get(0);
                        String topicBillNo = objTemp.getString("topicbillno");

                        // A group whose topicbillno is null produces no message.
                        if (topicBillNo != null) {
                            errMessage = String.format(ResManager.loadKDString(
                                            "课题编号“%s”已存在，一张单据中不允许重复选择同一课题。",
                                            "QcAwardManageValidator_0", "qmc-qcqi-opplugin"),
                                    topicBillNo);
                            this.addErrorMessage(rowDataEntity, errMessage);
                        }

                    }
                }
            }
        }


    }
}
