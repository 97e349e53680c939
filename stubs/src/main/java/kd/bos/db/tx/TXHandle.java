/*
 * Stand-in for the host platform's transaction handle; there are no real transactions.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
