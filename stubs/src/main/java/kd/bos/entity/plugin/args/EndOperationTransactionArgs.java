/*
 * Stand-in for the host platform's EndOperationTransactionArgs; the code reads none of it.
 */
package kd.bos.entity.plugin.args;

public class EndOperationTransactionArgs {
}
