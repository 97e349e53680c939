/*
 * Blocks unaudit of a bill that has downstream bills of any type other than problem notices; every
 * other operation passes untouched.
 */
package kd.qmc.qcqi.opplugin.validator;

import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class ProblemNoticeValidator extends AbstractValidator {

    @Override
    public void validate() {

        String operate = this.getOperateKey();

        if(!"unaudit".equals(operate)){
            return;
        }

        ExtendedDataEntity[] dataEntity = this.getDataEntities();
        for (ExtendedDataEntity rowDataEntity : dataEntity) {
            Long id = rowDataEntity.getDataEntity().getLong("id");
            String billType = rowDataEntity.getDataEntity().getDynamicObjectType().getName();
            Map<String, HashSet<Long>> pushedBills = BFTrackerServiceHelper.findTargetBills(billType, new Long[]{id});
            // Removing problem notices first means they alone never block. Example: targets
            // {pur_problemnotice, X} become {X}, so the error is added; {pur_problemnotice} alone
            // becomes empty and the bill passes.
            pushedBills.remove("pur_problemnotice");//排除下游问题通知单
            if (!CollectionUtils.isEmpty(pushedBills)) {
                //存在其他下游单据，不允许反审核
                String errMessage = ResManager.loadKDString("存在下游单据，不能反审核。", "ProblemNoticeValidator_0",
                        "qmc-qcqi-opplugin", new Object[0]);
                this.addErrorMessage(rowDataEntity, errMessage);
            }
        }
    }
}
