package com.ebay.flookcore.app.utils.cache.deque;

/**
 * The JDK's blocking deque under the name the executor queue extends.
 */
public class LinkedBlockingDeque<E> extends java.util.concurrent.LinkedBlockingDeque<E> {
}
