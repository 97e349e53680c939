/*
 * Stand-in for the host platform's ReportShowParameter: the report form to show and its custom
 * parameters.
 */
package kd.bos.report;

import java.util.HashMap;
import java.util.Map;

public class ReportShowParameter {
    private final Map<String, Object> customParams = new HashMap<>();
    private String formId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }
}
