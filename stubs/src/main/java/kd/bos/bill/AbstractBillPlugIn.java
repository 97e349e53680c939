/*
 * Stand-in for the host platform's AbstractBillPlugIn: the base of a bill form's plug-ins, over the
 * view and model of the opened bill, with empty event methods.
 */
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public abstract class AbstractBillPlugIn implements ItemClickListener {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }

    /** Registers this plug-in for the item clicks of the named toolbars. */
    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            Toolbar toolbar = view.getControl(key);
            toolbar.addItemClickListener(this);
        }
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void afterCopyData(EventObject e) {
    }

    public void afterImportData(ImportDataEventArgs e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }
}
