/*
 * Stand-in for the host platform's view of an opened bill: its model, its form plug-ins and its
 * controls (a grid for each entry the metadata knows, an editor for each entry field, a toolbar for
 * any other key). It draws nothing; it records the tip notifications, the forms shown and the
 * per-row enable states, where the example and tests read them.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.report.ReportShowParameter;

public class BillView implements IFormView {
    private final String entity;
    private final List<AbstractBillPlugIn> plugIns = new ArrayList<>();
    private final BillModel model;
    private final Map<String, Object> controls = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<ReportShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Boolean> enables = new HashMap<>();

    public BillView(String entity, DynamicObject bill) {
        this.entity = entity;
        this.model = new BillModel(bill, plugIns);
    }

    public String getEntityId() {
        return entity;
    }

    public List<AbstractBillPlugIn> getPlugIns() {
        return plugIns;
    }

    @Override
    public BillModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> model.isEntry(k) ? new EntryGrid()
                : model.isEntryField(k) ? new BasedataEdit() : new Toolbar());
    }

    @Override
    public void showTipNotification(String tip) {
        tips.add(tip);
    }

    @Override
    public void showForm(ReportShowParameter parameter) {
        shownForms.add(parameter);
    }

    /** Nothing is drawn, so there is nothing to refresh. */
    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enables.put(key + "#" + row, enable);
        }
    }

    public List<String> getTips() {
        return tips;
    }

    public List<ReportShowParameter> getShownForms() {
        return shownForms;
    }

    /** The enable state last set on a row's field, null when none was set. */
    public Boolean getEnable(String key, int row) {
        return enables.get(key + "#" + row);
    }
}
