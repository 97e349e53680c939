/*
 * Stand-in for the host platform's AbstractValidator: checks the bills of an operation and
 * collects error messages by bill.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private String operationName;
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    public abstract void validate();

    /** Set by the host before validate. */
    public void initialize(String operateKey, String operationName, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(message);
    }

    /** The messages added, by bill. */
    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }
}
