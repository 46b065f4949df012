package weblogic.wsee.databinding.internal.toplinkjaxb;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A pool of instances, safe for several threads.
 */
abstract class ObjectPool<T> {

    private ConcurrentLinkedQueue<T> pool = new ConcurrentLinkedQueue<T>();

    /**
     * @return a pooled instance, else a new one
     */
    public T allocate() {

        // poll gives null on an empty queue, and a new instance is made in that case.
        T t = pool.poll();
        return (t != null) ? t : newInstance();
    }

    /**
     * Puts an instance back into the pool.
     */
    public void replace(T t) {

        // Nothing caps the pool's size, and a null throws NullPointerException from the queue.
        pool.offer(t);
    }

    protected abstract T newInstance();
}
