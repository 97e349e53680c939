/*
 * Drives the QC bills' operation plug-ins: activity, award, online score, review plan, topic and
 * review report. Errors are asserted word for word, and statuses are checked both on the bill and
 * up its source chain. Several tests build a topic, review plan and review report linked by
 * srcbillentity and srcbillid, plus an online score pointing at a report row. This lets an
 * operation on a downstream bill be checked on each upstream bill. The user chosen with signIn
 * decides whether the committee-admin and team-member checks pass.
 */
package kd.qmc.qcqi.opplugin;

import static kd.qmc.qcqi.opplugin.Bills.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

class QcActivityOpTest {
    private static final String TOPIC = "qcqi_qctopicmanage";
    private static final String PLAN = "qcqi_qcreviewplan";
    private static final String REPORT = "qcqi_qcountscore";
    /**
     * Only the first error is compared with this text, since other errors may follow it.
     */
    private static final String NOT_ADMIN = "用户非单据所属的评审委员会的管理员，无权进行该操作。";

    @BeforeEach
    void setUp() {
        reset();
    }

    /** A committee (or team) whose rows are {userId, isadmin, ispersonfail}. */
    private static DynamicObject members(long[]... rows) {
        // One qcqi_group bill serves as both committee and team; r[1] and r[2] of 1 mean true, so
        // {12, 1, 1} is an admin with ispersonfail set.
        DynamicObject group = bill("qcqi_group");
        for (long[] r : rows) {
            row(group, "entryentity", "userid", user(r[0], "u" + r[0]), "isadmin", r[1] == 1, "ispersonfail", r[2] == 1);
        }
        return group;
    }

    @Test
    void activityTeamDatesMembersAndAuditStatus() {
        DynamicObject act = bill("qcqi_qcactpromanage", "qcteam", members(new long[]{11, 0, 0}, new long[]{12, 0, 1}));
        // With no dates and no team rows, save reports three errors in this order: planned
        // completion date, topic start date, QC team members.
        assertEquals(List.of("计划完成日期不能为空。", "课题开始日期不能为空。", "QC小组成员不能为空。"), errors("save", act));
        set(act, "activitycomp", day(-1), "activitystart", day(-9));
        // An empty member row satisfies the team check but fails for its missing name.
        DynamicObject member = row(act, "qcteamentry");
        assertEquals(List.of("姓名不能为空。"), errors("save", act));
        member.set("userid", user(11, "u11"));
        // each bill of a batch is checked for its own team
        DynamicObject noTeam = bill("qcqi_qcactpromanage", "activitycomp", day(1), "activitystart", day(-1));
        // Saving both bills together returns only the second bill's error, since act now has dates
        // and a named member.
        assertEquals(List.of("QC小组成员不能为空。"), errors("save", act, noTeam));
        assertTrue(run("save", act).isSuccess());

        // User 12 is in the qcteam group with ispersonfail set and has no qcteamentry row, and is
        // refused; user 11 then submits.
        signIn(12);
        assertEquals(List.of("用户非单据所属的QC小组成员，无权进行该单据的操作。"), errors("submit", act));
        signIn(11);
        assertTrue(run("submit", act).isSuccess());

        // Auditing with planned completion yesterday gives topic status E, an actual date and
        // progress C; unaudit turns C into B.
        assertTrue(run("audit", act).isSuccess());
        assertEquals("E", stored(act).getString("topicstatus"));
        assertNotNull(stored(act).getDate("activityactual"));
        assertEquals("C", stored(act).getString("activityprog"));
        assertTrue(run("unaudit", act).isSuccess());
        assertEquals("B", stored(act).getString("activityprog"));

        // With planned completion tomorrow, audit gives D and unaudit turns it into A, so the
        // codes pair C/B for past-due and D/A otherwise.
        act.set("activitycomp", day(1));
        assertTrue(run("audit", act).isSuccess());
        assertEquals("D", stored(act).getString("activityprog"));
        assertTrue(run("unaudit", act).isSuccess());
        assertEquals("A", stored(act).getString("activityprog"));
    }

    @Test
    void awardCloseDatesInRangeAndNoRepeatedTopicOnSubmit() {
        // The allowed range runs from 2024-01-01 to 2024-01-31 inclusive: 01-31 passes, 02-01
        // fails on row 2, and 01-01 passes after the change.
        DynamicObject award = bill("qcqi_qcawardmanage", "enddate_startdate", date("2024-01-01"), "enddate_enddate", date("2024-01-31"));
        row(award, "qcteamentry", "topicbillno", "T1", "topiccomp", date("2024-01-31"));
        DynamicObject second = row(award, "qcteamentry", "topicbillno", "T1", "topiccomp", date("2024-02-01"));
        assertEquals(List.of("获奖信息第2行分录的课题关闭日期不在评奖课题关闭日期范围内。"), errors("save", award));
        second.set("topiccomp", date("2024-01-01"));
        assertTrue(run("save", award).isSuccess());
        // A repeated topic number passes save and is rejected only at submit.
        assertEquals(List.of("课题编号“T1”已存在，一张单据中不允许重复选择同一课题。"), errors("submit", award));
        second.set("topicbillno", "T2");
        assertTrue(run("submit", award).isSuccess());
        assertEquals("B", stored(award).getString("billstatus"));
    }

    /** Topic, then review plan, then report pushed along (the report's one reviewer row: scoreava A). */
    private static DynamicObject[] chain(DynamicObject notice) {
        // The topic starts at E; the tests expect C once reviewing starts, D after the report is
        // audited, and E again after the report is deleted.
        DynamicObject topic = bill(TOPIC, "topicstatus", "E");
        // With a null notice no source row is added, so the topic links to nothing.
        if (notice != null) {
            row(topic, "qcteamentry", "srcbillentity", NOTICE, "srcbillid", notice.getPkValue(),
                    "srcbillentryid", notice.getDynamicObjectCollection("entryentity").get(0).getLong("id"));
        }
        save(topic);
        DynamicObject plan = save(bill(PLAN, "srcbillentity", TOPIC, "srcbillid", topic.getPkValue(), "reviewstatus", "A"));
        // The report starts at status A with scoretype B, and its committee makes user 11 admin,
        // so the default signed-in user may operate on it.
        DynamicObject report = bill(REPORT, "srcbillentity", PLAN, "srcbillid", plan.getPkValue(), "billstatus", "A",
                "scoretype", "B", "reviewcommit", members(new long[]{11, 1, 0}));
        row(report, "reviewentry", "userid", user(21, "张三"), "scoreava", "A", "qcreviewstatus", "A");
        return new DynamicObject[]{topic, plan, save(report)};
    }

    private static DynamicObject onlineScore(DynamicObject report) {
        // Points the score at the report's first reviewer row by its id, which exists only because
        // chain saved the report.
        return save(bill("qcqi_qconlinescore", "srcbillentity", REPORT, "srcbillid", report.getPkValue(),
                "srcbillentryid", report.getDynamicObjectCollection("reviewentry").get(0).getLong("id")));
    }

    @Test
    void onlineScoreValidityReportStatusAndReviewStatusUpstream() {
        DynamicObject[] chain = chain(null);
        DynamicObject score = onlineScore(chain[2]);
        // Submitting the score sets B on itself, its report row, the report and the plan, and C on
        // the topic, moving status up every link.
        assertTrue(run("submit", score).isSuccess());
        assertEquals("B", stored(score).getString("reviewstatus"));
        assertEquals("B", storedRow(chain[2], "reviewentry", 0).getString("qcreviewstatus"));
        assertEquals("B", stored(chain[2]).getString("reviewstatus"));
        assertEquals("B", stored(chain[1]).getString("reviewstatus"));
        assertEquals("C", stored(chain[0]).getString("topicstatus"));
        // Audit moves both the score and its report row to C, and unaudit returns both to B.
        assertTrue(run("audit", score).isSuccess());
        assertEquals("C", stored(score).getString("reviewstatus"));
        assertEquals("C", storedRow(chain[2], "reviewentry", 0).getString("qcreviewstatus"));
        assertTrue(run("unaudit", score).isSuccess());
        assertEquals("B", stored(score).getString("reviewstatus"));
        assertEquals("B", storedRow(chain[2], "reviewentry", 0).getString("qcreviewstatus"));

        // With the stored report saved as B, both unaudit and unsubmit of the score are refused.
        DynamicObject report = save(set(stored(chain[2]), "billstatus", "B"));
        assertEquals(List.of("QC评审报告为\"已提交\"或\"已审核\"状态时，QC在线评分无法进行反审核操作。"), errors("unaudit", score));
        assertEquals(List.of("QC评审报告为\"已提交\"或\"已审核\"状态时，QC在线评分无法进行撤销操作。"), errors("unsubmit", score));

        report.set("billstatus", "A");
        // Setting scoreava B on the reviewer row blocks the score's submit, while save still
        // succeeds and carries B onto the score.
        report.getDynamicObjectCollection("reviewentry").get(0).set("scoreava", "B");
        save(report);
        assertEquals(List.of("QC在线评分的评分有效性为失效状态，无法进行 “提交”操作。"), errors("submit", score));
        assertTrue(run("save", score).isSuccess());
        assertEquals("B", stored(score).getString("scoreava"));
    }

    @Test
    void reviewPlanCommitteeAdminAndReviewers() {
        DynamicObject plan = bill(PLAN);
        assertEquals(List.of("“评审委员会”不能为空。"), errors("save", plan));
        // Users 11 and 12 are admins but 12 has ispersonfail set, and 13 is not an admin; only 11
        // may save.
        plan.set("reviewcommit", members(new long[]{11, 1, 0}, new long[]{12, 1, 1}, new long[]{13, 0, 0}));
        String notAdmin = "用户非单据所属的评审委员会的管理员，无权进行该单据的操作。";
        signIn(12);
        assertEquals(List.of(notAdmin), errors("save", plan));
        signIn(13);
        assertEquals(List.of(notAdmin), errors("save", plan));
        signIn(11);
        assertTrue(run("save", plan).isSuccess());

        assertEquals(List.of("评审员 “姓名”未录入，不允许提交。"), errors("submit", plan));
        // A failed submit leaves the stored status unchanged.
        assertNotEquals("B", stored(plan).getString("billstatus"));
        row(plan, "reviewentry", "userid", user(21, "张三"));
        // The same user 21 twice gives the duplicate error, and switching the second row to user
        // 22 clears it.
        DynamicObject second = row(plan, "reviewentry", "userid", user(21, "张三"));
        assertEquals(List.of("评审员 “姓名” 张三 存在重复，不允许提交。"), errors("submit", plan));
        second.set("userid", user(22, "李四"));
        assertTrue(run("submit", plan).isSuccess());
    }

    @Test
    void topicRepeatedSourceRowsAndLinkedNoticeRows() {
        DynamicObject notice = notice(11, 12);
        DynamicObject topic = bill(TOPIC, "billno", "QT-1");
        // Both rows carry entry seq 1, number PN-1 and type NOTICE. The second row's repeat of
        // that triple is the error, and changing its seq to 2 is enough.
        for (DynamicObject source : notice.getDynamicObjectCollection("entryentity")) {
            row(topic, "qcteamentry", "srcordernum", "PN-1", "srcbillentryseq", 1, "srcbilltype", NOTICE,
                    "srcbillentity", NOTICE, "srcbillid", notice.getPkValue(), "srcbillentryid", source.getLong("id"));
        }
        assertEquals(List.of("来源单据页签第2行“来源单据分录序号”、“来源单据编号”、“来源单据类型”的组合值重复，请至少修改一项。"),
                errors("save", topic));
        topic.getDynamicObjectCollection("qcteamentry").get(1).set("srcbillentryseq", 2);
        assertTrue(run("save", topic).isSuccess());
        // Saving writes QT-1 into both linked notice rows, and deleting clears both.
        assertEquals("QT-1", storedRow(notice, "entryentity", 0).getString("taskbillno"));
        assertEquals("QT-1", storedRow(notice, "entryentity", 1).getString("taskbillno"));

        assertTrue(run("delete", topic).isSuccess());
        assertTrue(DB.getBills(TOPIC).isEmpty());
        assertNull(storedRow(notice, "entryentity", 0).get("taskbillno"));
        assertNull(storedRow(notice, "entryentity", 1).get("taskbillno"));
    }

    @Test
    void reviewReportChecksReviewStatusAndTopicCloseDate() {
        DynamicObject notice = notice(11, 12);
        DynamicObject[] chain = chain(notice);
        DynamicObject report = chain[2];
        // User 22 is still reviewing with scoreava A, and user 23 has not started but has scoreava
        // B. Submit lists 21 and 22 but not 23, so rows with scoreava B are exempt. After
        // scoretype is set to A, submit passes.
        row(report, "reviewentry", "userid", user(22, "李四"), "scoreava", "A", "qcreviewstatus", "B");
        row(report, "reviewentry", "userid", user(23, "王五"), "scoreava", "B", "qcreviewstatus", "A");
        signIn(12);
        assertEquals(NOT_ADMIN, errors("submit", report).get(0));
        signIn(11);
        assertEquals(List.of("评审员 “张三” QC在线评审状态=未开始/评审中，需完成评分，或者将评分有效性标记为失效状态。",
                "评审员 “李四” QC在线评审状态=未开始/评审中，需完成评分，或者将评分有效性标记为失效状态。"), errors("submit", report));
        report.set("scoretype", "A");
        assertTrue(run("submit", report).isSuccess());
        assertEquals("B", stored(chain[1]).getString("reviewstatus"));
        assertEquals("C", stored(chain[0]).getString("topicstatus"));

        assertTrue(run("audit", report).isSuccess());
        // Audit stamps today at 00:00 on the report and on the notice row the topic links to. The
        // unlinked second row stays null, and user 11 is messaged.
        assertEquals(day(0), stored(report).getDate("topiccomp"));
        assertEquals("C", stored(chain[1]).getString("reviewstatus"));
        assertEquals("D", stored(chain[0]).getString("topicstatus"));
        assertEquals(day(0), storedRow(notice, "entryentity", 0).getDate("topicclosedate"));
        assertNull(storedRow(notice, "entryentity", 1).get("topicclosedate"));
        assertEquals(List.of(11L), sent().get(0).getUserIds());

        DynamicObject award = save(bill("qcqi_qcawardmanage", "srcbillentity", REPORT, "srcbillid", report.getPkValue()));
        // A qcqi_qcawardmanage bill sourcing from the report blocks unaudit; removing it by id
        // from the live store lets unaudit through.
        assertEquals(List.of("存在下游QC获奖管理单据，不能反审核。"), errors("unaudit", report));
        DB.getBills("qcqi_qcawardmanage").remove(award.getLong("id"));
        assertTrue(run("unaudit", report).isSuccess());
        assertNull(storedRow(notice, "entryentity", 0).get("topicclosedate"));
        // Unaudit clears the notice row's close date and sends a second message.
        assertEquals(2, sent().size());

        onlineScore(report);
        // Deleting the report also deletes its online score and returns the plan to A and the
        // topic to E.
        assertTrue(run("delete", report).isSuccess());
        assertTrue(DB.getBills("qcqi_qconlinescore").isEmpty());
        assertEquals("A", stored(chain[1]).getString("reviewstatus"));
        assertEquals("E", stored(chain[0]).getString("topicstatus"));
    }
}
