/*
 * Checks the source-bill rows (qcteamentry) of each topic bill for repeats of the combination of
 * source order number, source entry sequence and source bill type. Each row's combined key is
 * checked against the keys seen so far in the same bill, and each repeat adds one error naming
 * that row's seq.
 */
package kd.qmc.qcqi.opplugin.validator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.qmc.qcbd.common.util.DynamicObjUtil;

/**
 * 主题管理单页签校验
 */
public class QcTopicManageSaveValidator  extends AbstractValidator {

    public void validate() {
        for(ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject billObj = dataEntity.getDataEntity();
            DynamicObjectCollection srcEntrys = billObj.getDynamicObjectCollection("qcteamentry");
            //校验重复行
            this.checkRepetition(srcEntrys, dataEntity);
        }
    }

    /**
     * 校验重复行
     */
    private void checkRepetition(DynamicObjectCollection entryCollection, ExtendedDataEntity dataEntity) {
        // Keys of the rows seen so far in this bill; the first row with a key passes, and only
        // later rows with the same key are reported.
        Set<String> rowValueSet = new HashSet<>(16);
        List<String> valueList = new ArrayList<>(16);
        valueList.add("srcordernum");
        valueList.add("srcbillentryseq");
        valueList.add("srcbilltype");

        for (DynamicObject dynObj : entryCollection) {
            // Rows whose combined key from the three listed fields is equal count as duplicates.
            String onlyObjStr = DynamicObjUtil.getOnlyObjStr(dynObj, valueList);
            if (rowValueSet.contains(onlyObjStr)) {
                int rowIndex = dynObj.getInt("seq");
                // Example: rows with seq 1, 2 and 3 where rows 1 and 3 share all three values give
                // one error, for row 3.
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("来源单据页签第%s行“来源单据分录序号”、“来源单据编号”、“来源单据类型”的组合值重复，请至少修改一项。", "QcTopicManageSaveValidator_1", "qmc-qcqi-opplugin", new Object[0]), rowIndex));
            }

            // Adding after the check makes the first occurrence pass while every later repeat is
            // reported.
            rowValueSet.add(onlyObjStr);
        }
    }


}
