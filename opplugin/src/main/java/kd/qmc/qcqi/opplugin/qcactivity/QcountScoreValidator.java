/*
 * Checks score bills before delete, submit, unsubmit, audit, unaudit and rowreviewin, adding
 * errors per bill, so one bill can collect several messages. For a bill with a review committee,
 * the current user must be one of the committee's admins who has not left. On unaudit, a pushed
 * award management bill blocks the operation. On submit, unless scoretype is "A", every reviewer
 * row marked valid must have a finished review status.
 */
package kd.qmc.qcqi.opplugin.qcactivity;

import java.util.HashSet;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class QcountScoreValidator extends AbstractValidator {


    @Override
    public void validate() {
        String operate = this.getOperateKey();
        ExtendedDataEntity[] dataEntity = this.getDataEntities();
        if ("delete".equals(operate) || "submit".equals(operate) || "unsubmit".equals(operate)
                || "audit".equals(operate) || "unaudit".equals(operate) || "rowreviewin".equals(operate)) {
            for (ExtendedDataEntity rowDataEntity : dataEntity) {
                //校验当前用户是否为评审委员会的管理员
                if (rowDataEntity.getValue("reviewcommit") != null) {
                    DynamicObject reviewcommit = (DynamicObject) rowDataEntity.getValue("reviewcommit");
                    boolean isTeamUser = false;
                    // The user id is compared as a string with each member's primary key value.
                    String userId = RequestContext.get().getUserId();
                    //评审委员会
                    DynamicObjectCollection reviewcommitentryentity = (DynamicObjectCollection) reviewcommit.get("entryentity");
                    // A member only counts if not marked as left and marked admin; the first
                    // matching admin ends the search.
                    for (DynamicObject data : reviewcommitentryentity) {
                        //排除离岗人员
                        if (data.getBoolean("ispersonfail")) {
                            continue;
                        }
                        //判断是不是管理员
                        if (!data.getBoolean("isadmin")) {
                            continue;
                        }
                        //是否当前用户
                        DynamicObject user = (DynamicObject) data.get("userid");
                        if (userId.equals(user.getPkValue().toString())) {
                            isTeamUser = true;
                            break;
                        }
                    }
                    // Example: a committee whose only admin has ispersonfail set leaves isTeamUser
                    // false, so the bill gets the permission error.
                    if (!isTeamUser) {
                        String errMessage = ResManager.loadKDString("用户非单据所属的评审委员会的管理员，无权进行该操作。", "QcountScoreValidator_0",
                                "qmc-qcqi-opplugin", new Object[0]);
                        this.addErrorMessage(rowDataEntity, errMessage);
                    }
                }
                //反审核时，如果存在下游的QC获奖管理单据，则对单据进行校验
                if ("unaudit".equals(operate)) {
                    Long id = rowDataEntity.getDataEntity().getLong("id");
                    String billType = rowDataEntity.getDataEntity().getDynamicObjectType().getName();
                    Map<String, HashSet<Long>> pushedBills = BFTrackerServiceHelper.findTargetBills(billType, new Long[]{id});
                    // Leaving the iteration here skips nothing else, since the submit check below
                    // cannot apply to an unaudit.
                    if (pushedBills == null || pushedBills.isEmpty()) {
                        continue;
                    }
                    //存在下游的QC获奖管理单据，不允许反审核
                    if (pushedBills.containsKey("qcqi_qcawardmanage")) {
                        String errMessage = ResManager.loadKDString("存在下游QC获奖管理单据，不能反审核。", "QcountScoreValidator_1",
                                "qmc-qcqi-opplugin", new Object[0]);
                        this.addErrorMessage(rowDataEntity, errMessage);
                    }
                }
                //校验评分提交时，评审委员会的人员合评分的有效性按照状态去校验-----评审进行中，A-有效，B-失效
                if ("submit".equals(operate)) {
                    DynamicObjectCollection colls = (DynamicObjectCollection) rowDataEntity.getValue("reviewentry");
                    if (colls.isEmpty()) {
                        continue;
                    }
                    // With scoretype "A" no reviewer row is checked, so such bills always pass
                    // this part.
                    if (!"A".equals(rowDataEntity.getValue("scoretype"))) {
                        for (DynamicObject coll : colls) {
                            // Rows marked "B" (invalid) are skipped; only "A" rows are checked,
                            // and rows with any other value pass unchecked.
                            if ("B".equals(coll.getString("scoreava"))) {
                                continue;
                            }
                            if ("A".equals(coll.getString("scoreava"))) {
                                if (!"C".equals(coll.getString("qcreviewstatus"))) {
                                    // One error per unfinished valid reviewer, naming that
                                    // reviewer, so a maintainer sees each offending row.
                                    String errMessage = String.format(ResManager.loadKDString("评审员 “%s” QC在线评审状态=未开始/评审中，需完成评分，或者将评分有效性标记为失效状态。",
                                            "QcountScoreValidator_2", "qmc-qcqi-opplugin", new Object[0]),
                                            coll.getDynamicObject("userid").get("name"));
                                    this.addErrorMessage(rowDataEntity, errMessage);
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}
