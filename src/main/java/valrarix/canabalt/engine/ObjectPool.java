/*
 * Fixed-size pool of PoolEntry nodes, all built up front by the subclass's createNode and chained
 * into a free list; acquire pops the head and throws when none are left, and release pushes a node
 * back.
 */
package valrarix.canabalt.engine;

public abstract class ObjectPool {

    private PoolEntry freeHead;
    private final PoolEntry[] nodes;

    public ObjectPool(int maxCount) {
        nodes = new PoolEntry[maxCount];

        for (int i = 0; i < maxCount; ++i) {
            nodes[i] = createNode();
            nodes[i].owner = this;
            if (i > 0) {
                nodes[i-1].next = nodes[i];
            }
        }

        // A maxCount of zero makes this index throw.
        freeHead = nodes[0];
    }

    public synchronized PoolEntry acquire() {
        if (null==freeHead) {
            throw new RuntimeException(getClass().getName()+" overflow!");
        }

        PoolEntry head = freeHead;
        freeHead = head.next;
        return head;
    }

    public synchronized void release(PoolEntry node) {
        node.next = freeHead;
        freeHead = node;
    }

    protected abstract PoolEntry createNode();
}
