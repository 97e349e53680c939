/*
 * Stand-in for the host platform's operation service: the host entry point that runs a bill
 * operation through the operation plug-ins registered for the entity.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] bills) {
        throw new UnsupportedOperationException("not yet");
    }
}
