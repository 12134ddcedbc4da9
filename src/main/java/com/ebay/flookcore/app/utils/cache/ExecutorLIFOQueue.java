/*
 * Makes offer insert at the deque's head, so consumers taking from the head get the newest element
 * first.
 */
package com.ebay.flookcore.app.utils.cache;

import com.ebay.flookcore.app.utils.cache.deque.LinkedBlockingDeque;

public class ExecutorLIFOQueue<T> extends LinkedBlockingDeque<T> {
    @Override
    public boolean offer(T e) {
        return super.offerFirst(e);
    }
}
