/*
 * Stand-in for the host platform's IFormView: the view of an opened bill.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.report.ReportShowParameter;

public interface IFormView {
    IDataModel getModel();

    <T> T getControl(String key);

    void showTipNotification(String tip);

    void showForm(ReportShowParameter parameter);

    void updateView(String key, int row);

    void setEnable(Boolean enable, int row, String... keys);
}
