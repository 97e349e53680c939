/*
 * Prepares the audit of a corrective and preventive action bill. For each bill in the transaction
 * it first fills an empty infactclosetime from the audit date. It then recomputes progress from
 * billstatus, planclosetime and infactclosetime through CorrectAndPrevenUtil.
 */
package kd.qmc.qcqi.opplugin.corandpre;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.qmc.qcqi.common.utils.CorrectAndPrevenUtil;

/**
 * @Description 纠正措施及预防措施的审核操作，处理“实际关闭时间”和“进度状态”赋值
 */
public class CorAndPreAuditOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // beginOperationTransaction reads and writes these five keys, so they must be loaded; a
        // key left out here is not present on the entities.
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("auditdate");
        e.getFieldKeys().add("planclosetime");
        e.getFieldKeys().add("infactclosetime");
        e.getFieldKeys().add("progress");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject billObj : dataEntities) {
            // 审核前设置：实际关闭时间
            if (Objects.isNull(billObj.get("infactclosetime"))) {
                // Only hours, minutes and seconds are zeroed, in the default time zone. For
                // example, an audit at 14:25:10 gives 00:00:00 of the same day.
                Date auditDate = billObj.getDate("auditdate");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(auditDate);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                billObj.set("infactclosetime", calendar.getTime());
            }

            String status = billObj.getString("billstatus");
            Date planClose = billObj.getDate("planclosetime");
            // Read after the fill-in above, so a bill that had no close time gets its progress
            // from the audit-day value.
            Date infactClose = billObj.getDate("infactclosetime");
            // 设置进度
            String progress = CorrectAndPrevenUtil.computeProgress(status, planClose, infactClose);
            billObj.set("progress", progress);
        }
        e.setDataEntities(dataEntities);
    }
}
