/*
 * Free-list node that returns itself to the ObjectPool which built it.
 */
package valrarix.canabalt.engine;

public class PoolEntry {
    PoolEntry next;
    ObjectPool owner;

    public void recycle() {
        owner.release(this);
    }
}
