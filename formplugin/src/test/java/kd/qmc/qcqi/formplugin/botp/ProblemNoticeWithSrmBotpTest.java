/*
 * Checks that the convert plug-in, given three pushed purchasing notices, numbers them apart,
 * fills receipt data from the chain behind the source notice row, and picks the supplier's
 * contact. The stored bills form that chain: notice row 401 points at bad-deal row 501, whose
 * inspection object 600 names receipt 700 and its entry 701.
 */
package kd.qmc.qcqi.formplugin.botp;

import static kd.qmc.qcqi.formplugin.Bills.bill;
import static kd.qmc.qcqi.formplugin.Bills.row;
import static kd.qmc.qcqi.formplugin.Bills.rows;
import static kd.qmc.qcqi.formplugin.Bills.store;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

class ProblemNoticeWithSrmBotpTest {

    @BeforeEach
    void reset() {
        DB.reset();
    }

    @Test
    void pushedBillsGetNumbersReceiptDataAndContact() {
        store("bos_org", "id", 81L);
        store("bos_org", "id", 82L);
        store("bd_currency", "id", 91L);
        store("im_purreceivebill", "id", 700L, "billno", "RC-1", "org", 81L, "settlecurrency", 91L,
                "billentry", rows(row("id", 701L, "entrysettleorg", 82L)));
        store("qcbd_insobj_qcp", "id", 600L, "srcentitynumber", "im_purreceivebill", "srcbillid", 700L, "srcentryid", 701L,
                "entryentity", rows(row("id", 601L, "ass_billentryid", "501"), row("id", 602L, "ass_billentryid", "502")));
        store("qcp_baddeal", "id", 500L, "materialentry", rows(row("id", 501L, "chkobjid", 600L), row("id", 502L, "chkobjid", 600L)));
        store("qcqi_problemnotice", "id", 400L, "entryentity", rows(row("id", 401L, "srcbillid", 500L, "srcbillentryid", 501L)));
        // admin and enabled: 30 and 20; 10 disabled, 5 no admin
        for (long[] user : new long[][]{{30, 1, 1}, {20, 1, 1}, {10, 1, 0}, {5, 0, 1}}) {
            store("pur_supuser", "id", user[0], "bizpartner", 9L, "isadmin", user[1] == 1, "enable", user[2] == 1);
        }
        ExtendedDataEntitySet pushed = new ExtendedDataEntitySet();
        for (int i = 0; i < 3; i++) {
            pushed.add(new ExtendedDataEntity(bill("pur_problemnotice", "billno", "N",
                    "supplier", bill("bd_supplier", "id", 8L, "bizpartner", bill("bd_bizpartner", "id", 9L)),
                    "materialentry", rows(row("srcbillid", 400L, "srcbillentryid", 401L)))));
        }

        new ProblemNoticeWithSrmBotp().afterConvert(new AfterConvertEventArgs(pushed));
        ExtendedDataEntity[] bills = pushed.FindByEntityKey("pur_problemnotice");
        // Three bills that share the number N get the suffixes _1, _2 and _3 in push order.
        assertEquals(List.of("N_1", "N_2", "N_3"), Arrays.stream(bills).map(b -> b.getDataEntity().getString("billno")).toList());
        DynamicObject bill = bills[0].getDataEntity();
        DynamicObject entry = bill.getDynamicObjectCollection("materialentry").get(0);
        // The receiving org is the receipt header's org 81, while the settle org is the receipt
        // entry's 82, so the two come from different levels of the receipt.
        assertEquals(List.of("RC-1", 700L, 81L, 82L, 91L), List.of(entry.get("receiptbillno"), entry.get("receiptbillid"),
                entry.getLong("entryrcvorg"), entry.getLong("entrysettleorg"), entry.getLong("curr")));
        // Both the contact reference and its id field are expected to hold user 20.
        assertEquals(List.of(20L, 20L), List.of(bill.getLong("contacter"), bill.getLong("contacter_id")));
    }
}
