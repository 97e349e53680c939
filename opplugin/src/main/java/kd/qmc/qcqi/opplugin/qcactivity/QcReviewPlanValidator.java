/*
 * Rejects operations on QC review plan bills by users who are not an active administrator of the
 * bill's review committee, and checks the reviewer entries on submit. For delete, submit,
 * unsubmit, audit, unaudit and save, each bill's committee entries are scanned for the current
 * user. Every failed check adds a message to that bill and the loop goes on to the next one. Save
 * also requires a committee, and submit requires at least one reviewer row and no reviewer listed
 * twice.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.qmc.qcbd.common.util.DynamicObjUtil;

/**
 * QC评审计划操作校验器
 */
public class QcReviewPlanValidator extends AbstractValidator {

    @Override
    public void validate() {
        String operate = this.getOperateKey();
        ExtendedDataEntity[] dataEntity = this.getDataEntities();
        // Holds the first row of a duplicate group only while its message is built.
        DynamicObject objTemp = null;
        // 删除/提交/撤销/审核/反审核/保存
        if (  ("delete".equals(operate))  //删除
        || ("submit".equals(operate))  //提交
        || ("unsubmit".equals(operate)) //撤销
        || ("audit".equals(operate))  //审核
        || ("unaudit".equals(operate))  //反审核
        || ("save".equals(operate))) { //保存
            for (final ExtendedDataEntity rowDataEntity : dataEntity) {
                // A bill without a committee skips the administrator check; only save reports that
                // as an error, and the other listed operations let it pass.
                if (rowDataEntity.getValue("reviewcommit") != null) {
                    DynamicObject reviewcommit = (DynamicObject) rowDataEntity.getValue("reviewcommit"); // 评审委员会
                    boolean isTeamUser = false;
                    // 判断当前用户是否为评审委员会中未失效的管理员，否则阻止该单据的操作。
                    String userId = RequestContext.get().getUserId();
                    DynamicObjectCollection reviewcommitentryentity = (DynamicObjectCollection)reviewcommit.get("entryentity");
                    for (DynamicObject data : reviewcommitentryentity) {
                        // Rows marked ispersonfail are skipped before isadmin is read, so a lapsed
                        // administrator never counts; the loop stops at the first matching row.
                        if(data.getBoolean("ispersonfail"))//人员失效则跳过
                            continue;
                        if(data.getBoolean("isadmin")){
                            DynamicObject user = (DynamicObject)data.get("userid");
                            // The user reference's primary key is compared as text with the user
                            // id of the current request.
                            if(user != null && userId.equals(user.getPkValue().toString())){
                                isTeamUser = true;
                                break;
                            }
                        }
                    }

                    if (!isTeamUser) {
                        String errMessage = ResManager.loadKDString("用户非单据所属的评审委员会的管理员，无权进行该单据的操作。", "QcReviewPlanValidator_0",
                                "qmc-qcqi-opplugin", new Object[0]);
                        this.addErrorMessage(rowDataEntity, errMessage);
                    }
                // 保存时如果评审委员会为空，提示用户
                }else if("save".equals(operate)){
                    String errMessage = ResManager.loadKDString("“评审委员会”不能为空。", "QcReviewPlanValidator_1",
                                "qmc-qcqi-opplugin", new Object[0]);
                        this.addErrorMessage(rowDataEntity, errMessage);
                }
                //提交操作的录入信息校验
                if ("submit".equals(operate)) {
                    // Submit checks run whether or not the committee check passed, so one bill can
                    // carry several messages.
                    DynamicObjectCollection colls = (DynamicObjectCollection)rowDataEntity.getValue("reviewentry");
                    // 评审人员未录入，不允许提交
                    if(colls.isEmpty()){
                        String errMessage = ResManager.loadKDString("评审员 “姓名”未录入，不允许提交。", "QcReviewPlanValidator_2",
                        "qmc-qcqi-opplugin", new Object[0]);
                        this.addErrorMessage(rowDataEntity, errMessage);
                    }
                    // 评审人员重复校验，提交时提示重复的评审人员
                    final Map<String, List<DynamicObject>> userOnlyMap = DynamicObjUtil.getOnlyObjMap(colls, new String[] { "userid" });
                    for (final Map.Entry<String, List<DynamicObject>> entry : userOnlyMap.entrySet()) {
                        final List<DynamicObject> userOnlyEntrys = entry.getValue();
                        if (userOnlyEntrys.size() > 1) {
                            objTemp = userOnlyEntrys.get(0);
                            DynamicObject userObj = objTemp.getDynamicObject("userid");
                            // A duplicate group whose first row has no user produces no message.
                            if(userObj != null){
                                final String errMessage = String.format(
                                    ResManager.loadKDString("评审员 “姓名” %s 存在重复，不允许提交。", "QcReviewPlanValidator_3",
                                            "qmc-qcqi-opplugin", new Object[0]),
                                    userObj.getString("name"));
                                this.addErrorMessage(rowDataEntity, errMessage);
                            }
                            
                        }
                    }
                }
            }
        }
    }

}
