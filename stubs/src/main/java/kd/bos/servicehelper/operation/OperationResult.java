/*
 * Stand-in for the host platform's operation result: success and the error messages.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<String> errorMessages = new ArrayList<>();

    public boolean isSuccess() {
        return errorMessages.isEmpty();
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
