/*
 * Runs a problem notice through its life once from main, printing each result. It stores base data
 * and fills a new notice form so the severity score and level are computed. It then saves and
 * audits the notice and pushes two purchasing notices through the convert plug-in. Next it writes
 * a supplier's feedback back through the feedback service. Finally it runs the award upgrade,
 * which cuts topic close dates to the start of the day. bill, fill and save build and store bills
 * from flat key/value pairs.
 */
package kd.qmc.qcqi.example;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.form.BillView;
import kd.bos.form.FormHost;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.qmc.qcqi.formplugin.botp.ProblemNoticeWithSrmBotp;
import kd.qmc.qcqi.mservice.upgrade.QcAwardManageUpgradeServiceImpl;

/**
 * The start: takes the host platform's part once for each kind of entry point, on the in-memory
 * stand-in in stubs/, and prints what the app's code computed from the data stored here.
 */
public class Example {
    private static final String NOTICE = "qcqi_problemnotice";

    public static void main(String[] args) throws Exception {
        // A user signs in; a little base data is stored.
        RequestContext.get().setUserId(11L);
        DynamicObject handler = save(bill("bos_user", "id", 12L, "name", "Han Meimei"));
        DynamicObject material = save(bill("bd_material", "id", 1L, "number", "M-001", "enablelot", true));
        DynamicObject billType = save(bill("bos_billtype", "id", 1449229810269209600L));
        DynamicObject supplier = save(bill("bd_supplier", "id", 8L, "issuppcolla", true,
                "bizpartner", save(bill("bd_bizpartner", "id", 9L))));
        // Business partner 9 ties this enabled admin user to the supplier above. The convert test
        // expects such a user to become the pushed bill's contact.
        save(bill("pur_supuser", "id", 20L, "name", "supplier admin", "bizpartner", 9L, "isadmin", true, "enable", true));
        // Each of the three scores is capped at 10. The two bands split the product of the scores
        // into 0 to 100 and 100 to 1000.
        DynamicObject scheme = bill("qcqi_seriouslevelscheme", "id", 5L, "seriousmax", 10, "happenratemax", 10, "searchdeepmax", 10);
        DynamicObjectCollection bands = scheme.getDynamicObjectCollection("eavschemeentry");
        fill(bands.addNew(), "levelstart", 0, "levelend", 100, "seriouslevel_s", bill("qcqi_seriouslevel", "id", 21L, "name", "minor"));
        fill(bands.addNew(), "levelstart", 100, "levelend", 1000, "seriouslevel_s", bill("qcqi_seriouslevel", "id", 22L, "name", "major"));
        save(scheme);

        // A new problem notice form: a row with a scheme and three scores.
        BillView view = FormHost.openNew(NOTICE);
        BillModel model = view.getModel();
        model.setValue("billno", "QN-0001");
        model.setValue("billtype", billType);
        int row = model.createNewEntryRow("entryentity");
        // Clicking the row makes it the focused row, whose evaluation subentry receives the scores
        // below. The score fields use row 0 of that subentry.
        FormHost.clickRow(view, "entryentity", row);
        model.setValue("materialid", material, row);
        model.setValue("handler", handler, row);
        model.setValue("supplierid", supplier, row);
        model.setValue("seriouslevelscheme", scheme, row);
        // Scores 5, 4 and 6 multiply to 120, which falls in the 100 to 1000 band, so the printed
        // level is the second band's.
        model.setValue("seriousscore", new BigDecimal(5), 0);
        model.setValue("happenratescore", new BigDecimal(4), 0);
        model.setValue("searchdeepscore", new BigDecimal(6), 0);
        DynamicObject evaluation = model.getEntryRowEntity("subentryentity", 0);
        System.out.println("severity score: " + evaluation.getBigDecimal("seriouslevelscore")
                + ", level: " + evaluation.getDynamicObject("seriouslevel").getString("name"));

        // Save and audit from the form.
        System.out.println("save: " + FormHost.runOperation(view, "save").isSuccess()
                + ", audit: " + FormHost.runOperation(view, "audit").isSuccess());
        // Index 0 assumes save or audit sent at least one message; with none, get throws.
        System.out.println("message sent: " + MessageCenterServiceHelper.getSentMessages().get(0));

        // Two purchasing bills pushed from the notice, handed to the convert plug-in.
        DynamicObject notice = model.getDataEntity();
        DynamicObject noticeRow = notice.getDynamicObjectCollection("entryentity").get(0);
        ExtendedDataEntitySet pushed = new ExtendedDataEntitySet();
        for (int i = 0; i < 2; i++) {
            // Each purchasing bill starts with the notice's number and one material row linked
            // back to the notice row by entity, bill id and entry id. The convert test shows
            // same-numbered bills getting numeric suffixes.
            DynamicObject pur = bill("pur_problemnotice", "billno", notice.getString("billno"), "supplier", supplier);
            fill(pur.getDynamicObjectCollection("materialentry").addNew(), "srcbillentity", NOTICE,
                    "srcbillid", notice.getPkValue(), "srcbillentryid", noticeRow.getPkValue());
            pushed.add(new ExtendedDataEntity(pur));
        }
        new ProblemNoticeWithSrmBotp().afterConvert(new AfterConvertEventArgs(pushed));
        for (ExtendedDataEntity pur : pushed.FindByEntityKey("pur_problemnotice")) {
            System.out.println("purchasing notice " + pur.getDataEntity().getString("billno")
                    + ", contact: " + pur.getDataEntity().getDynamicObject("contacter").getString("name"));
        }

        // The supplier answers on the first purchasing bill; purchasing sends the feedback back.
        DynamicObject pur = pushed.FindByEntityKey("pur_problemnotice")[0].getDataEntity();
        // The description and status B on the first material row are the values the service should
        // copy onto the notice row.
        fill(pur.getDynamicObjectCollection("materialentry").get(0), "feedbackdesc", "lot replaced", "feedbackstatus", "B");
        save(pur);
        // The service is reached by app, module, service and method name, with an array of
        // purchasing bill ids. Its result map carries issuccess.
        Map<?, ?> result = (Map<?, ?>) DispatchServiceHelper.invokeBizService("qmc", "qcqi",
                "ProblemNoticeFeedBackService", "feeedBack", new Object[]{new Long[]{pur.getLong("id")}});
        // The notice is reloaded from storage, so the print shows what the service saved, not the
        // form's copy.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(notice.getPkValue(), NOTICE)
                .getDynamicObjectCollection("entryentity").get(0);
        System.out.println("feedback written back: " + result.get("issuccess") + ", row feedback: "
                + stored.getString("feedbackdesc") + " (status " + stored.getString("feedbackstatus") + ")");

        // The upgrade cuts award topic close dates to the start of their day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DynamicObject award = bill("qcqi_qcawardmanage");
        // The stored time carries hours, minutes and seconds, so the print shows the upgrade
        // cutting it to midnight.
        award.getDynamicObjectCollection("qcteamentry").addNew().set("topiccomp", format.parse("2026-03-05 14:25:10"));
        save(award);
        new QcAwardManageUpgradeServiceImpl().beforeExecuteSqlWithResult("1.0", "1", "qmc", "qcqi");
        System.out.println("award topic close date 2026-03-05 14:25:10 became " + format.format(
                BusinessDataServiceHelper.loadSingle(award.getPkValue(), "qcqi_qcawardmanage")
                        .getDynamicObjectCollection("qcteamentry").get(0).getDate("topiccomp")));
    }

    /**
     * Creates an unsaved bill of the entity's type. Pairs alternate field name and value, and a
     * value may be another DynamicObject for a reference field.
     */
    private static DynamicObject bill(String entity, Object... pairs) {
        return fill(new DynamicObject(MetadataServiceHelper.getDataEntityType(entity)), pairs);
    }

    private static DynamicObject fill(DynamicObject obj, Object... pairs) {
        // An odd number of pairs throws ArrayIndexOutOfBoundsException on the last name, and a
        // non-String name fails the cast.
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
        return obj;
    }

    private static DynamicObject save(DynamicObject obj) {
        // Returns the same object, so a saved bill can be used inline, as with the supplier's
        // business partner.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
