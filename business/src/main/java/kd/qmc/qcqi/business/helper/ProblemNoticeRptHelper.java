/*
 * Backs the repeat-problem report button. showTips cancels the click with a tip unless exactly one
 * entry row is selected. showRepeatRpt builds the report's show parameter from the bill's org and
 * from one row's material and problem ids. Both are static and keep no state.
 */
package kd.qmc.qcqi.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.report.ReportShowParameter;

/**
 * 质量问题联络单重复问题报表
 */
public class ProblemNoticeRptHelper {
    /** 重复问题报表 */
    private static final String REPEAT_PROBLEM_RPT = "qcqi_repeatproblemrpt";

    /**
     * 选中行数不是一行时提示并取消点击
     */
    public static void showTips(BeforeItemClickEvent evt, IFormView view, int selectedRows) {
        // Zero rows and two or more rows both fail. Only exactly one passes, and then the event is
        // left uncancelled.
        if (selectedRows != 1) {
            view.showTipNotification(ResManager.loadKDString("请选择一行分录数据查询重复问题。", "ProblemNoticeRptHelper_0", "qmc-qcqi-business", new Object[0]));
            evt.setCancel(true);
        }
    }

    /**
     * 重复问题报表参数：单据的组织，分录行的物料和不合格问题
     */
    public static ReportShowParameter showRepeatRpt(DynamicObject bill, DynamicObject row) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(REPEAT_PROBLEM_RPT);
        // The org comes from the bill header, while material and problem come from the given row,
        // so the report matches on all three.
        parameter.setCustomParam("org", bill.getLong("org"));
        parameter.setCustomParam("materialid", row.getLong("materialid"));
        parameter.setCustomParam("unquaproblem", row.getLong("unquaproblem"));
        return parameter;
    }
}
