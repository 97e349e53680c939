/*
 * Stand-in for the host platform's operation service: the host entry point that runs a bill
 * operation through the operation plug-ins registered for the entity (opplugins, then
 * opplugins.<op>): validators, standard status, transaction events, store, after events.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.MetadataServiceHelper;

public class OperationServiceHelper {
    private static final Map<String, String> NAMES = Map.of("save", "保存", "submit", "提交", "unsubmit", "撤销",
            "audit", "审核", "unaudit", "反审核", "delete", "删除");

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] bills) {
        OperationResult result = new OperationResult();
        List<String> classes = MetadataServiceHelper.getPlugInClasses(entity, "opplugins");
        classes.addAll(MetadataServiceHelper.getPlugInClasses(entity, "opplugins." + opKey));
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String name : classes) {
            try {
                plugIns.add((AbstractOperationServicePlugIn) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            plugIns.get(plugIns.size() - 1).setOperateMeta(new HashMap<>(Map.of("type", opKey)));
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepare));
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        plugIns.forEach(plugIn -> plugIn.onAddValidators(addValidators));

        // Every validator sees every bill; a bill with an error drops out.
        ExtendedDataEntity[] entities = Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        Set<DynamicObject> failed = new HashSet<>();
        for (AbstractValidator validator : addValidators.getValidators()) {
            validator.initialize(opKey, NAMES.getOrDefault(opKey, opKey), entities);
            validator.validate();
            validator.getErrors().forEach((bill, messages) -> {
                failed.add(bill.getDataEntity());
                result.getErrorMessages().addAll(messages);
            });
        }
        DynamicObject[] data = Arrays.stream(bills).filter(bill -> !failed.contains(bill)).toArray(DynamicObject[]::new);
        if (data.length == 0) {
            return result;
        }
        for (DynamicObject bill : data) {
            if ("submit".equals(opKey)) {
                bill.set("billstatus", "B");
            } else if ("audit".equals(opKey)) {
                bill.set("billstatus", "C");
                bill.set("auditdate", KDDateUtils.now());
            } else if ("unaudit".equals(opKey) || "unsubmit".equals(opKey)) {
                bill.set("billstatus", "A");
            }
        }
        BeforeOperationArgs before = new BeforeOperationArgs(opKey, data);
        plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(before));
        BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(opKey, data);
        plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(begin));
        data = begin.getDataEntities();
        if ("delete".equals(opKey)) {
            Object[] ids = Arrays.stream(data).map(DynamicObject::getPkValue).toArray();
            DeleteServiceHelper.delete(entity, new QFilter("id", "in", ids).toArray());
        } else {
            SaveServiceHelper.save(data);
        }
        // Nothing here runs inside a transaction. If a plug-in throws from this point on, the
        // bills saved or deleted above stay that way, unlike the platform, which rolls the
        // operation back.
        EndOperationTransactionArgs end = new EndOperationTransactionArgs();
        plugIns.forEach(plugIn -> plugIn.endOperationTransaction(end));
        AfterOperationArgs after = new AfterOperationArgs(opKey, data);
        plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(after));
        return result;
    }
}
