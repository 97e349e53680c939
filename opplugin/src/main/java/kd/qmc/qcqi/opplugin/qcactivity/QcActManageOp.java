/*
 * Sets QC activity topic fields before the audit and unaudit transactions. Audit marks each bill's
 * topicstatus "E" and fills an empty activityactual. It then sets activityprog to "D" or "C" by
 * comparing activitycomp with activityactual as day-level strings. Unaudit sets topicstatus to "B"
 * and moves activityprog from "C" back to "B" and from "D" back to "A". QcActManageValidator is
 * attached to every operation of this plugin.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.qmc.qcqi.common.utils.CommonUtil;

/**
 * 按钮校验
 */
public class QcActManageOp extends AbstractOperationServicePlugIn {

    /**
     * 重写属性赋值，获取表的字段
     *
     * @param e 属性赋值事件args
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("srcbillid");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("activityactual");
        e.getFieldKeys().add("activitycomp");
        e.getFieldKeys().add("activityprog");
        e.getFieldKeys().add("qcteam");
        e.getFieldKeys().add("topicstatus");
    }

    //重写校验器
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new QcActManageValidator());
    }

    //重写事务外操作
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        String operate = e.getOperationKey();
        // Operations other than audit and unaudit leave the bills untouched.
        switch (operate) {
            case "audit":
                setActivityProg(dataEntities);
                break;
            case "unaudit":
                for (DynamicObject dataEntity : dataEntities) {
                    // Any activityprog value other than "C" or "D" is kept as it is.
                    dataEntity.set("topicstatus", "B");
                    if ("C".equals(dataEntity.get("activityprog"))) {
                        dataEntity.set("activityprog", "B");
                    } else if ("D".equals(dataEntity.get("activityprog"))) {
                        dataEntity.set("activityprog", "A");
                    }
                }
                break;
            default:
                break;
        }
    }

    //执行题目状态逻辑
    public static void setActivityProg(DynamicObject[] dataEntities) {
        //时间转换工具
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // The formatter keeps only year, month and day, so the time of day plays no part in the
        // comparison.
        for (DynamicObject dataEntity : dataEntities) {

            // Set for every audited bill, whatever the date comparison gives.
            dataEntity.set("topicstatus", "E");

            //实际完成日期
            if (dataEntity.get("activityactual") == null) {
                dataEntity.set("activityactual", new Date());
            } else {
                dataEntity.set("activityactual", dataEntity.get("activityactual"));
            }

            //时间转换
            Date activityactual = (Date) dataEntity.get("activityactual");
            String activityactualString = formatter.format(activityactual);
            //时间转换
            Date activitycomp = (Date) dataEntity.get("activitycomp");
            // activitycomp must be present; the validator requires it on save and submit.
            String activitycompString = formatter.format(activitycomp);

            // Planned date goes first and actual date second. A timeCompare result of zero or more
            // gives "D", and anything lower gives "C".
            if (CommonUtil.timeCompare(activitycompString, activityactualString) >= 0) {
                //明细状态
                dataEntity.set("activityprog", "D");
            } else {
                dataEntity.set("activityprog", "C");
            }
        }
    }
}
