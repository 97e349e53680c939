/*
 * Validates QC activity bills. On delete, submit and unsubmit, a bill that has a qcteam may only
 * be handled by a current user who is an active member in that team's entryentity. On save and
 * submit, every bill needs activitycomp and activitystart, and its qcteamentry rows must exist and
 * each row must name a user.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * QC活动管理
 *  单据操作校验
 */
public class QcActManageValidator extends AbstractValidator {
    @Override
    public void validate() {
        String operate = getOperateKey();
        ExtendedDataEntity[] dataEntity = getDataEntities();

        // ---- start 判断用户是否有权限修改整张单据。主要逻辑是非 QC 小组成员不能修改单据内容。
        if ("delete".equals(operate) || "submit".equals(operate) || "unsubmit".equals(operate)) {
            // The user id is compared as a string with each member's primary key string.
            String userId = RequestContext.get().getUserId();
            for (ExtendedDataEntity rowDataEntity : dataEntity) {
                // 未选择QC小组，则所有人有权限
                if (rowDataEntity.getValue("qcteam") != null) {
                    DynamicObject qcteam = (DynamicObject) rowDataEntity.getValue("qcteam");
                    boolean isTeamUser = false;
                    DynamicObjectCollection qcteamentryentity = (DynamicObjectCollection) qcteam.get("entryentity");
                    for (DynamicObject data : qcteamentryentity) {
                        // 人员无效不纳入统计
                        if (data.getBoolean("ispersonfail")) {
                            continue;
                        }

                        DynamicObject user = (DynamicObject) data.get("userid");
                        if (userId.equals(user.getPkValue().toString())) {
                            isTeamUser = true;
                            // One matching active member is enough.
                            break;
                        }
                    }

                    if (!isTeamUser) {
                        // 用户非QC小组成员，无权操作
                        String errMessage = ResManager.loadKDString("用户非单据所属的QC小组成员，无权进行该单据的操作。",
                                "QcActManageValidator_0", "qmc-qcqi-opplugin");
                        // The error is attached to this bill only; other bills in the batch are
                        // judged separately.
                        addErrorMessage(rowDataEntity, errMessage);
                    }
                }
            }
        }
        // ---- end ----


        if ("save".equals(operate) || "submit".equals(operate)) {
            for (ExtendedDataEntity rowDataEntity : dataEntity) {
                // The two dates are checked separately, so a bill missing both gets two messages.
                if (rowDataEntity.getValue("activitycomp") == null) {
                    String errMessage = ResManager
                            .loadKDString("计划完成日期不能为空。", "QcActManageValidator_1", "qmc-qcqi-opplugin");
                    addErrorMessage(rowDataEntity, errMessage);
                }
                if (rowDataEntity.getValue("activitystart") == null) {
                    String errMessage = ResManager
                            .loadKDString("课题开始日期不能为空。", "QcActManageValidator_2", "qmc-qcqi-opplugin");
                    addErrorMessage(rowDataEntity, errMessage);
                }

                // Reads qcteamentry from this bill and attaches its errors to it.
                DynamicObjectCollection colls = (DynamicObjectCollection) rowDataEntity.getValue("qcteamentry");
                if (colls != null && colls.size() > 0) {
                    for (DynamicObject coll : colls) {
                        // Each row without a userid gets its own message.
                        if (coll.get("userid") == null) {
                            String errMessage = ResManager
                                    .loadKDString("姓名不能为空。", "QcActManageValidator_4", "qmc-qcqi-opplugin");
                            addErrorMessage(rowDataEntity, errMessage);
                        }
                    }
                } else {
                    String errMessage = ResManager
                            .loadKDString("QC小组成员不能为空。", "QcActManageValidator_3", "qmc-qcqi-opplugin");
                    addErrorMessage(rowDataEntity, errMessage);
                }
            }
        }
    }
}
