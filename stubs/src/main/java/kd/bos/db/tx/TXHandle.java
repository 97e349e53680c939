/*
 * Stand-in for the host platform's transaction handle; there are no real transactions.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
    }
}
