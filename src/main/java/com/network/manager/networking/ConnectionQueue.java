package com.network.manager.networking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * A ConnectionQueue queues up multiple HTTP operations of type {@link com.network.manager.networking.NetworkOperation}
 *  and controls their throughput. Each queue is associated with an android.content.Context and keeps one
 *  HttpContext per thread; at most that many operations run at the same time, the rest wait.
 *
 */
class ConnectionQueue {

	private static final String LOG_TAG = ConnectionQueue.class.getSimpleName();

	/** Context associated with queue. */
	private Context context;

	/** Maximum number of threads. */
	private int maxThreads;

	/** Queue thread priority. */
	private int queuePriority = Thread.NORM_PRIORITY;

	/** Name of queue. */
	private String queueName;

	/** Active network operations. */
	private ArrayList<NetworkOperation> active;

	/** Network operations waiting for execution. */
	private ArrayList<NetworkOperation> waiting;

	/** Observers registered to each NetworkOperation or Object receiver. */
	private HashMap<Object, List<NetworkCallback>> receiverObservers;

	/** Observers registered to each operation by tag string. */
	private HashMap<String, List<NetworkCallback>> tagObservers;

	/** Tags associated with an operation that is being put on hold. */
	private HashMap<String, HeldOperations> heldOperations;

	/** Reusable HTTP contexts, one per thread. */
	private LinkedList<HttpContext> contexts;

	/**
	 * Construct a ConnectionQueue with given name, thread count, and
	 *  Context.
	 * @param ctx the associated Context
	 * @param threads the number of simultaneous request threads
	 * @param name a name for the queue, which might appear in debugging output
	 * @throws IllegalArgumentException thrown if threads number is less than 1
	 */
	public ConnectionQueue(Context ctx, int threads, String name) throws IllegalArgumentException {
		// Each running operation needs one pooled context, so with zero threads no operation could
		// ever start.
		if (threads <= 0) {
			throw new IllegalArgumentException("specify positive number of threads");
		}
		this.active = new ArrayList<NetworkOperation>();
		this.waiting = new ArrayList<NetworkOperation>();
		this.heldOperations = new HashMap<String, HeldOperations>();

		this.context = ctx;
		this.maxThreads = threads;
		this.queueName = name;
		receiverObservers = new HashMap<Object, List<NetworkCallback>>();
		tagObservers = new HashMap<String, List<NetworkCallback>>();
		contexts = new LinkedList<HttpContext>();
		// The pool starts with one context per thread. Contexts in the pool plus active operations
		// stay at maxThreads.
		for (int i = 0; i < threads; i++) {
			contexts.add(new BasicHttpContext());
		}
	}

	/**
	 * Get associated {@link android.content.Context}.
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Get queue's name.
	 * @return
	 */
	public String getQueueName() {
		return queueName;
	}

	/**
	 * Set the queue's thread priority. See {@link java.lang.Thread#setPriority(int)}.
	 * @param priority
	 */
	public void setPriority(int priority) {
		// Out-of-range values are ignored without error, and a new priority only affects threads
		// started after this call.
		if (priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY) {
			queuePriority = priority;
		}
	}


	///////////////////////////
	// QUEUE MANAGEMENT
	///////////////////////////

	/**
	 * Add a new NetworkOperation to the queue, or if queue is full
	 *  put on waiting queue.
	 * @param op NetworkOperation to be queued or executed
	 */
	void addOperation(final NetworkOperation op) {
		synchronized (this) {
			// The back-reference is set before the operation can run, so it can report to this
			// queue.
			op.queue = this;
			// Operations join the tail and startNext takes the head, so they start in submission
			// order.
			waiting.add(op);
			// At most one operation starts per add. When all threads are busy, the new one waits
			// for a completion to free a slot.
			if (active.size() < maxThreads) {
				startNext();
			}
		}
	}

	/**
	 * The caller must hold this queue's monitor. This moves the head of waiting into active, gives
	 * it a pooled context, and starts it on a fresh thread at the queue priority. It does nothing
	 * when waiting is empty.
	 */
	private void startNext() {
		if (!waiting.isEmpty()) {
			NetworkOperation op = waiting.remove(0);
			active.add(op);
			// The pool is never empty here: callers reach this with fewer than maxThreads
			// operations active, and each active operation holds exactly one context.
			op.httpContext = contexts.removeLast();
			Thread thread = new Thread(op);
			thread.setPriority(queuePriority);
			op.thread = thread;
			// The start time is set before the thread starts, so the thread never runs before it
			// is recorded.
			op.api.setStartTime();

			thread.start();
		}
	}

	/**
	 * Called when an operation has finished; frees its slot and starts the next waiting one.
	 * @param op
	 */
	public void didComplete(NetworkOperation op) {
		synchronized (this) {
			_didComplete(op);
		}
	}

	/**
	 * The caller must hold the monitor, as didComplete does. This frees the finished operation's
	 * slot and context, then starts at most one waiting operation in its place.
	 */
	public void _didComplete(NetworkOperation op) {

		op.api.setCompletionTime();

		active.remove(op);
		// The context must go back before startNext, because the next waiting operation takes its
		// context from this pool.
		contexts.add(op.httpContext);

		// The pool can only grow past maxThreads if more contexts come back than were handed out,
		// as when one operation completes twice.
		if (contexts.size() > maxThreads) {
			Log.e(getClass().getSimpleName(), "Connection queue contexts size is greater than max threads!");
		}

		this.startNext();
	}

	///////////////////////////
	// CANCEL REQUESTS
	///////////////////////////

	/**
	 * Cancel all network operations currently queued.
	 */
	public void cancelAllRequests() {
		synchronized (this) {
			Log.w(getClass().getSimpleName(), "cancelAllRequests: cancelling " + active.size() + " requests");

			Iterator<NetworkOperation> iter = active.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				if (op != null) {
					Log.w(getClass().getSimpleName(), "cancelAllRequests: interrupt(" + op.api.apiName + "): " + op.api.getURLString());
					// An interrupted operation stays in active and keeps its thread slot until it
					// reports through didComplete.
					op.interrupt();
				}
			}

			Log.d(getClass().getSimpleName(), "cancelAllRequests: clear waiting queue (length " + waiting.size() + ")");
			// Waiting operations are dropped without any callback or notification.
			waiting.clear();

			Log.d(getClass().getSimpleName(), "cancelAllRequests: clear held operations");
			// Held responses and requests for every tag are discarded, and every tag stops being
			// paused.
			heldOperations.clear();
		}
	}

	/**
	 * Cancel a specific network request.
	 * @param api
	 */
	public void cancelRequest(ClassifiedsApi<?> api) {
		synchronized (this) {
			Log.w(getClass().getSimpleName(), "cancelRequest( " + api.apiName + "): " + api.getURLString());
			Iterator<NetworkOperation> iter = active.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				// Matching is by identity. Only the first match is cancelled, and active
				// operations are searched before waiting ones.
				if (op != null && op.api == api) {
					Log.w(getClass().getSimpleName(), "cancelRequest: interrupt(" + api.apiName + "): " + api.getURLString());
					op.interrupt();
					return;
				}
			}
			iter = waiting.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				if (op != null && op.api == api) {
					Log.w(getClass().getSimpleName(), "cancelRequest: removeWaiting(" + api.apiName + "): " + api.getURLString());
					iter.remove();
					return;
				}
			}
		}
	}

	/**
	 * Cancel all requests for a specific object. You will also need to removeAllObservers(receiver)
	 *  to prevent memory leaks, however.
	 * @param receiver
	 */
	public void cancelRequestsForReceiver(Object receiver) {
		synchronized (this) {
			Log.w(getClass().getSimpleName(), "cancelRequestsForReceiver: " + receiver);
			Iterator<NetworkOperation> iter = active.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				// Unlike cancelRequest, this cancels every operation whose receiver is the same
				// object.
				if (op != null && op.receiver == receiver) {
					Log.w(getClass().getSimpleName(), "cancelRequestsForReceiver: interrupt(" + receiver + "): " + op.api.getURLString());
					op.interrupt();
				}
			}
			
			iter = waiting.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				if (op != null && op.receiver == receiver) {
					Log.w(getClass().getSimpleName(), "cancelRequestsForReceiver: removeWaiting(" + receiver + "): " + op.api.getURLString());
					iter.remove();
				}
			}
		}
	}

	/**
	 * Cancel all requests for a given tag. Use the optional <tt>tag</tt> parameter when you
	 *  create a NetworkOperation to associate it with some tag string. You can then cancel
	 *  all operations for that tag. Note that you should also removeAllObservers(String tag)
	 *  for the tag you're cancelling to prevent memory leaks, if you no longer hold a pointer
	 *  to the objects implementing the NetworkCallback interface.
	 * @param tag
	 */
	public void cancelRequestsForTag(String tag) {
		synchronized (this) {
			Log.w(getClass().getSimpleName(), "cancelRequestsForTag: '" + tag + "'");
			Iterator<NetworkOperation> iter = active.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				if (op != null) {
					// A null tag never matches here, so operations without a tag are left alone.
					if (op.api.tag != null && op.api.tag.equals(tag)) {
						Log.w(getClass().getSimpleName(), "cancelRequestsForTag: interrupt(" + tag + "): " + op.api.getURLString());
						op.interrupt();
					}
				}
			}

			iter = waiting.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				if (op != null) {
					if (op.api.tag != null && op.api.tag.equals(tag)) {
						Log.w(getClass().getSimpleName(), "cancelRequestsForTag: removeWaiting(" + tag + "): " + op.api.getURLString());
						iter.remove();
					}
				}
			}

			// The held lists are emptied but the tag stays paused, so later responses for it are
			// still held until resumeNetwork.
			if (heldOperations.containsKey(tag)) {
				cancelHeldOperationsForTag(tag);
			}
		}
	}
	
	/**
	 * The caller must hold the monitor and must make sure the tag is paused. Both held lists are
	 * emptied without delivering or resubmitting anything.
	 */
	private void cancelHeldOperationsForTag(String tag) {
		
		ArrayList<NetworkOperation> responses = heldOperations.get(tag).responses;
		if (responses != null) {
			Iterator<NetworkOperation> iter = responses.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				if (op != null) {
					if (op.api.logActivity()) Log.d(LOG_TAG, "Cancel Held Delivery: " + op.api.apiName + " redelivery: '" + op.api.getURLString() + "'");
				}
				// Null entries are removed as well.
				iter.remove();
			}
		}

		ArrayList<NetworkOperation> queued = heldOperations.get(tag).queued;
		if (queued != null) {
			Iterator<NetworkOperation> iter = queued.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				if (op != null) {
					if (op.api.logActivity()) Log.d(LOG_TAG, "Cancel Held Delivery: " + op.api.apiName + " resubmit: '" + op.api.getURLString() + "'");
				}
				iter.remove();
			}
		}


	}

	/**
	 * Add a NetworkCallback object to be notified for operations associated with a specific receiver object.
	 * Observers stay registered until removed via removeObserver or a related method. Careful: if more than
	 *  one NetworkCallback object is submitted for a given receiver, each of them is notified.
	 * @param receiver
	 * @param observer
	 */
	public void addObserver(Object receiver, NetworkCallback observer) {
		synchronized (this) {
			List<NetworkCallback> observerList = receiverObservers.get(receiver);
			if (observerList == null) {
				observerList = Collections.synchronizedList(new ArrayList<NetworkCallback>());
				observerList.add(observer);
				receiverObservers.put(receiver, observerList);
			} else {
				// Unlike the tag variant, there is no duplicate check. Adding the same observer
				// twice for one receiver means it is notified twice for each result.
				observerList.add(observer);
			}
		}
	}

	/**
	 * PERMANENT SUBSCRIPTION NOTIFICATION! Use when you want to subscribe to a given tag string and
	 *  want to keep receiving notifications of every request for that tag. None of these observers
	 *  are automatically removed, and must be removed via removeObserver or related method.
	 * @param tag
	 * @param observer
	 */
    public void addObserver(String tag, NetworkCallback observer) {
        synchronized (this) {
            List<NetworkCallback> observerList = tagObservers.get(tag);
            if (observerList == null) {
                observerList = Collections.synchronizedList(new ArrayList<NetworkCallback>());
                observerList.add(observer);
                tagObservers.put(tag, observerList);
            } else if (!observerList.contains(observer)) {
                observerList.add(observer);
            }
        }
    }

	/**
	 * Remove an observer from all receivers and all tag strings. Closures and nested classes can easily
	 *  cause leaks; so make sure you remove observers you no longer want to notify.
	 * @param observer
	 */
	public void removeObserver(NetworkCallback observer) {
		synchronized (this) {
			_removeReceiverObserver(observer);
			_removeTagObserver(observer);
		}
	}

	/**
	 * Remove an observer from all receivers. Use the tag removal method to remove from
	 *  tag observers.
	 * @param observer
	 */
	public void removeReceiverObserver(NetworkCallback observer) {
		synchronized (this) {
			_removeReceiverObserver(observer);
		}
	}

	/**
	 * The caller must hold the monitor. The observer and any null entries are removed from every
	 * receiver list. Lists left empty are dropped, so their receivers are no longer kept as map
	 * keys.
	 */
	private void _removeReceiverObserver(NetworkCallback observer) {
		Iterator<Map.Entry<Object, List<NetworkCallback>>> listIter = receiverObservers.entrySet().iterator();
		while (listIter.hasNext()) {
			Map.Entry<Object, List<NetworkCallback>> receiverEntry = listIter.next();
			List<NetworkCallback> observerList = receiverEntry.getValue();
			Iterator<NetworkCallback> iter = observerList.iterator();
			while (iter.hasNext()) {
				NetworkCallback obs = iter.next();
				if (obs == null || obs == observer) {
					iter.remove();
				}
			}
			if (observerList.isEmpty()) {
				listIter.remove();
			}
		}
	}

	/**
	 * Remove an observer from all tag strings. Use receiver removal method to remove
	 *  from all receiver observers.
	 * @param observer
	 */
	public void removeTagObserver(NetworkCallback observer) {
		synchronized (this) {
			_removeTagObserver(observer);
		}
	}

	private void _removeTagObserver(NetworkCallback observer) {
		Iterator<Map.Entry<String, List<NetworkCallback>>> listIter = tagObservers.entrySet().iterator();
		while (listIter.hasNext()) {
			Map.Entry<String, List<NetworkCallback>> tagEntry = listIter.next();
			List<NetworkCallback> observerList = tagEntry.getValue();
			Iterator<NetworkCallback> iter = observerList.iterator();
			while (iter.hasNext()) {
				NetworkCallback obs = iter.next();
				if (obs == null || obs == observer) {
					iter.remove();
				}
			}
			if (observerList.isEmpty()) {
				listIter.remove();
			}
		}
	}

	/**
	 * Remove all observers for a specific receiver, applied via addObserver(Object, NetworkCallback).
	 * @param receiver
	 */
	public void removeAllObservers(Object receiver) {
		synchronized (this) {
			// This does not cancel the receiver's operations; use cancelRequestsForReceiver for
			// that.
			receiverObservers.remove(receiver);
		}
	}

	/**
	 * Remove notifications for an explicit tag string.
	 * @param tag
	 */
	public void removeAllObservers(String tag) {
		synchronized (this) {
			tagObservers.remove(tag);
		}
	}

	/**
	 * Remove all receiver and tag observers associated with queue.
	 */
	public void removeAllObservers() {
		synchronized (this) {
			receiverObservers.clear();
			tagObservers.clear();
		}
	}

	/**
	 * Remove notifications all receiver observers from queue.
	 */
	public void removeAllReceiverObservers() {
		synchronized (this) {
			receiverObservers.clear();
		}
	}

	/**
	 * Remove all tag observers by tag string
	 */
	public void removeAllTagObservers() {
		synchronized (this) {
			tagObservers.clear();
		}
	}

	/**
	 * Post an operation's result to the observers of its receiver, and to the observers
	 *  of its tag unless responses for that tag are currently held.
	 * @param op
	 */
	public void notify(NetworkOperation op) {
		synchronized (this) {
			_notify(op);
		}
	}

	/**
	 * The caller must hold the monitor. Receiver observers always hear the result. Tag observers
	 * hear it now only when the tag is not paused; otherwise they hear it at resumeNetwork.
	 */
	void _notify(NetworkOperation op) {
		notifyReceiverObservers(op.api, op.receiver);
		// This call has a side effect. When it returns true it has already stored op as a held
		// response, so calling it twice would hold the response twice.
		if (!_shouldHoldResponses(op)) {
			notifyTagObservers(op.api);
		}
	}

	private void notifyReceiverObservers(ClassifiedsApi<?> api, Object receiver) {
		if (receiver != null) {
			List<NetworkCallback> observers = receiverObservers.get(receiver);
			if (observers != null) {
				Iterator<NetworkCallback> iter = new ArrayList<NetworkCallback>(observers).iterator();
				while (iter.hasNext()) {
					NetworkCallback observer = iter.next();
					if (observer != null) {
						Log.d(LOG_TAG, "notifyReceiverObservers: " + api.apiName + " notifies " + observer);
						// An interrupted operation is reported as an error even when it has no
						// error of its own.
						if (api.hasError() || api.interrupted) {
							observer.onError(api);
						} else {
							observer.onSuccess(api);
						}
					}
				}
			}
		}

	}

	private void notifyTagObservers(ClassifiedsApi<?> api) {
		if (api.tag != null) {
            List<NetworkCallback> observers = tagObservers.get(api.tag);
            if (observers != null) {
                // A copy: an observer may stop observing (e.g. its fragment is removed) while notified.
                Iterator<NetworkCallback> iter = new ArrayList<NetworkCallback>(observers).iterator();
                while (iter.hasNext()) {
                    NetworkCallback observer = iter.next();
                    if (observer != null) {
                        Log.d(LOG_TAG, "notifyTagObservers: " + api.apiName + " notifies " + observer);
                        if (api.hasError() || api.interrupted) {
                            observer.onError(api);
                        } else {
                            observer.onSuccess(api);
                        }
                    }
                }
            }
        }
	}

	///////////////////////////
	// NETWORK SUSPEND/PAUSE
	///////////////////////////

	/**
	 * Pause network, add tag to heldOperations for resume use later. See resumeNetwork.
	 * @param tag
	 */
	public void pauseNetwork(String tag) {
		synchronized (this) {
			Log.d(LOG_TAG, "pausing network operations for tag '" + tag + "'");
			HeldOperations held = new HeldOperations();
			// put replaces any earlier hold record for the tag. Pausing an already paused tag
			// therefore drops the responses and requests held so far.
			heldOperations.put(tag, held);
			int queuedCount = 0;
			ArrayList<NetworkOperation> queued = null;
			Iterator<NetworkOperation> iter = waiting.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				if (op != null && op.api.tag != null && op.api.tag.equals(tag)) {
					if (queued == null) {
						queued = new ArrayList<NetworkOperation>();
					}
					queued.add(op);
					iter.remove();
					queuedCount += 1;
				}
			}

			// only waiting operations are held; active ones keep running
			held.queued = queued;
			Log.d(LOG_TAG, "pausing " + queuedCount + " waiting operations for tag '" + tag + "'");
		}
	}

	/**
	 * Resume network, re-publishes any API responses received since pauseNetwork was
	 *  called, and processes any API requests since pauseNetwork was called.
	 * @param tag tag for the operation to be resumed
	 * @param deliverResponses true to redeliver responses to receivers
	 * @param resubmitQueued true to resubmit all requests in queue
	 * @param callback any redelivered responses without their own receivers, and all resubmitted requests, report here
	 */
	public void resumeNetwork(String tag, boolean deliverResponses, boolean resubmitQueued, NetworkCallback callback) {
		synchronized (this) {
			Log.d(LOG_TAG, "resuming network operations for tag '" + tag + "'");

			// Resuming a tag that is not paused does nothing, and the callback is not used.
			if (heldOperations.containsKey(tag)) {

				// handle responses
				ArrayList<NetworkOperation> responses = heldOperations.get(tag).responses;
				if (deliverResponses && responses != null) {
					Log.d(LOG_TAG, "Held Delivery: found " + responses.size() + " operations for redelivery");
					int deliveryCount = 0;
					Iterator<NetworkOperation> iter = responses.iterator();
					while (iter.hasNext()) {
						NetworkOperation op = iter.next();
						op.api.setResponseOnHold(true);
						if (op != null) {
							if (op.api.logActivity()) Log.d(LOG_TAG, "Held Delivery: " + op.api.apiName + " redelivery: '" + op.api.getURLString() + "'");
							// An operation with its own receiver and method name gets its response
							// by a call of that method, with the api as the only argument. Errors
							// and interruptions go to the receiver's onError instead. The callback
							// is used only for operations without a receiver.
							if (op.receiver != null && op.methodName != null) {

								try {
									Object[] args = new Object[] { op.api };
									if (op.api.hasError() || op.api.interrupted) {
										NetworkUtils.executeCallback(op, op.receiver, "onError", args, new Class<?>[] { op.api.getClass() }, null);
									} else {
										NetworkUtils.executeCallback(op, op.receiver, op.methodName, args, new Class<?>[] { op.api.getClass() }, null);
									}
								} catch (Exception ex) {
									// failures of the receiver's callback are ignored
								}
							} else if (callback != null) {
								if (op.api.hasError() || op.api.interrupted) {
									callback.onError(op.api);
								} else {
									callback.onSuccess(op.api);
								}
							}
							
							// Tag observers get every redelivered response, including those also
							// sent to a receiver.
							this.notifyTagObservers(op.api);
							deliveryCount += 1;
						}
						iter.remove();
					}
					Log.d(LOG_TAG, "Held Delivery: redelivered " + deliveryCount + " replies for tag '" + tag + "'");
				}
				// With deliverResponses false, held responses are discarded rather than kept,
				// since the whole hold record is removed below.
				heldOperations.get(tag).responses = null;
				
				// handle submitted requests
				ArrayList<NetworkOperation> queued = heldOperations.get(tag).queued;
				// With resubmitQueued false, the held requests are likewise dropped.
				if (resubmitQueued && queued != null) {
					Log.d(LOG_TAG, "Held Delivery: found " + queued.size() + " operations for resubmit");
					int resubmitCount = 0;
					Iterator<NetworkOperation> iter = queued.iterator();
					while (iter.hasNext()) {
						NetworkOperation op = iter.next();
						if (op != null) {
							if (op.api.logActivity()) Log.d(LOG_TAG, "Held Delivery: " + op.api.apiName + " resubmit: '" + op.api.getURLString() + "'");
							op.receiver = null; // NO RECEIVER!
							op.methodName = null; // NO RECEIVER!
							op.callback = callback; // results go to the given callback
							// addOperation takes this monitor again, which does not block because
							// Java monitors are reentrant. Resubmitted requests join the end of
							// waiting and start as threads free up.
							this.addOperation(op);

							resubmitCount += 1;
						}
						iter.remove();
					}
					Log.d(LOG_TAG, "Held Delivery: resubmitted " + resubmitCount + " requests for tag '" + tag + "'");
				}
				heldOperations.get(tag).queued = null;
				// The tag is no longer paused, so responses that arrive from now on go straight to
				// tag observers.
				heldOperations.remove(tag);
			}
		}
	}

	/**
	 * This is the hold record for one paused tag. Each list stays null until something is stored
	 * in it.
	 */
	private class HeldOperations {
		public ArrayList<NetworkOperation> responses;
		public ArrayList<NetworkOperation> queued;
	}

	/**
	 * Return held requests, if any, for a given tag. Do not modify directly!
	 *  use resumeNetwork to resubmit these requests
	 * @param tag
	 * @return
	 */
	public ArrayList<NetworkOperation> heldOperations(String tag) {
		synchronized (this) {
			return _heldOperations(tag);
		}
	}

	/**
	 * This returns the held request list itself, not a copy. It is null when the tag is paused but
	 * nothing was waiting for it. A tag that is not paused gets a new empty list.
	 */
	private ArrayList<NetworkOperation> _heldOperations(String tag) {
		if (!heldOperations.containsKey(tag)) {
			return new ArrayList<NetworkOperation>();
		} else {
			return heldOperations.get(tag).queued;
		}
	}

	/**
	 * Returns true if any held responses OR any held requests are pending
	 *  for given tag.
	 * @param tag
	 * @return
	 */
	public boolean hasHeldOperations(String tag) {
		synchronized (this) {
			return _hasHeldResponses(tag) || _hasHeldRequests(tag);
		}
	}

	/**
	 * Return held responses, if any, for a given tag. Do not modify directly!
	 *  use resumeNetwork to deliver these responses
	 * @param tag
	 * @return
	 */
	public ArrayList<NetworkOperation> heldResponses(String tag) {
		synchronized (this) {
			return _heldResponses(tag);
		}
	}

	/**
	 * This returns the held response list itself. It is null until a response is held for a paused
	 * tag, and a tag that is not paused gets a new empty list.
	 */
	private ArrayList<NetworkOperation> _heldResponses(String tag) {
		if (!heldOperations.containsKey(tag)) {
			return new ArrayList<NetworkOperation>();
		} else {
			return heldOperations.get(tag).responses;
		}
	}

	public boolean hasHeldResponses(String tag) {
		synchronized (this) {
			return _hasHeldResponses(tag);
		}
	}

	private boolean _hasHeldResponses(String tag) {
		boolean b = false;
		if (heldOperations.containsKey(tag)) {
			ArrayList<NetworkOperation> responses = heldOperations.get(tag).responses;
			b = responses != null && responses.size() > 0;
		}
		return b;
	}

	public boolean hasHeldRequests(String tag) {
		synchronized (this) {
			return _hasHeldRequests(tag);
		}
	}

	private boolean _hasHeldRequests(String tag) {
		boolean b = false;
		if (heldOperations.containsKey(tag)) {
			ArrayList<NetworkOperation> queue = heldOperations.get(tag).queued;
			b = queue != null && queue.size() > 0;
		}
		return b;
	}

	public boolean shouldHoldResponses(NetworkOperation op) {
		synchronized (this) {
			return _shouldHoldResponses(op);
		}
	}

	/**
	 * If the operation's tag is paused, store the operation as a held response
	 *  and return true; otherwise return false.
	 * @param op
	 * @return
	 */
	boolean _shouldHoldResponses(NetworkOperation op) {
		// A null op, or an op with a null tag, is never held.
		boolean shouldHold = false;
		if (op != null) {
			ClassifiedsApi<?> result = op.api;
			String tag = result.tag;
			if (tag != null && heldOperations.containsKey(tag)) {
				if (heldOperations.get(tag).responses == null) {
					heldOperations.get(tag).responses = new ArrayList<NetworkOperation>();
				}
				heldOperations.get(tag).responses.add(op);
				if (result.logActivity()) Log.w(LOG_TAG, "Held Delivery: " + result.apiName + " holding(" + tag + "): '" + result.getURLString() + "'");
				shouldHold = true;
			}
		}
		return shouldHold;
	}

	///////////////////////////
	// QUEUE MANAGEMENT
	///////////////////////////

	private ArrayList<ClassifiedsApi<?>> queueToArrayList(ArrayList<NetworkOperation> queue, String tag, Class<?>[] checkClasses, boolean skipInterrupts) {
		ArrayList<ClassifiedsApi<?>> result = new ArrayList<ClassifiedsApi<?>>();
		if (queue != null) {
			Iterator<NetworkOperation> iter = queue.iterator();
			while (iter.hasNext()) {
				NetworkOperation op = iter.next();
				if (op != null) {
					Log.d(this.getClass().getSimpleName(), "queueToArrayList(" + tag + "): " + op.api.apiName + "(" + op.api.tag + ")");
					if (tag == null || (tag != null && op.api.tag != null && op.api.tag.equals(tag))) {
						if (checkClasses != null) {
							boolean match = false;
							for (Class<?> checkClass : checkClasses) {
								if (checkClass.isInstance(op.api)) {
									match = true;
									break;
								}
							}
							if (!match) {
								continue;
							}
						}
						if (skipInterrupts) {
							if (!op.api.interrupted) {
								Log.d(this.getClass().getSimpleName(), "queueToArrayList(" + tag + "): adding " + op.api.apiName + " to result");
								result.add(op.api);
							}
						} else {
							Log.d(this.getClass().getSimpleName(), "queueToArrayList(" + tag + "): adding " + op.api.apiName + " to result");
							result.add(op.api);
						}
					}
				}
			}
		}
		return result;
	}

	private Object[] _allOperationsForTag(String tag, Class<?>[] checkClasses, boolean skipInterrupts) {
		// The waiting list and the held responses are always filtered with skipInterrupts false,
		// whatever the caller passes.
		return new Object[] {
			queueToArrayList(active, tag, checkClasses, skipInterrupts),
			queueToArrayList(waiting, tag, checkClasses, false),
			queueToArrayList(_heldOperations(tag), tag, checkClasses, skipInterrupts),
			queueToArrayList(_heldResponses(tag), tag, checkClasses, false),
		};
	}

	/**
	 * Get all operations, regardless of active, held, in queue status, for given tag.
	 * <ul>
	 * <li>Object[0] = active
	 * <li>Object[1] = waiting
	 * <li>Object[2] = holding
	 * <li>Object[3] = redelivery
	 * </ul>
	 * @param tag
	 * @return
	 */
	public Object[] allOperationsForTag(String tag, Class<?>[] checkClasses, boolean skipInterrupts) {
		synchronized (this) {
			return _allOperationsForTag(tag, checkClasses, skipInterrupts);
		}
	}

	public ArrayList<ClassifiedsApi<?>> activeOperationsForTag(String tag, Class<?>[] checkClasses, boolean skipInterrupts) {
		synchronized (this) {
			return queueToArrayList(active, tag, checkClasses, skipInterrupts);
		}
	}

	public ArrayList<ClassifiedsApi<?>> waitingOperationsForTag(String tag, Class<?>[] checkClasses) {
		synchronized (this) {
			return queueToArrayList(waiting, tag, checkClasses, false);
		}
	}

	public ArrayList<ClassifiedsApi<?>> heldOperationsForTag(String tag, Class<?>[] checkClasses) {
		synchronized (this) {
			return queueToArrayList(_heldOperations(tag), tag, checkClasses, false);
		}
	}

	public ArrayList<ClassifiedsApi<?>> heldResponsesForTag(String tag, Class<?>[] checkClasses, boolean skipInterrupts) {
		synchronized (this) {
			return queueToArrayList(_heldResponses(tag), tag, checkClasses, skipInterrupts);
		}
	}

	public int countAllOperationsForTag(String tag) {
		return countAllOperationsForTag(tag, null, false);
	}

	public int countAllOperationsForTag(String tag, Class<?>[] checkClasses) {
		return countAllOperationsForTag(tag, checkClasses, false);
	}

	public int countAllOperationsForTag(String tag, Class<?>[] checkClasses, boolean skipInterrupts) {
		synchronized (this) {
			Object[] result = _allOperationsForTag(tag, checkClasses, skipInterrupts);
			// For example, 2 active, 3 waiting, 1 held request and 0 held responses for the tag
			// add up to 6.
			int activeCount = ((ArrayList<?>) result[0]).size();
			int waitingCount = ((ArrayList<?>) result[1]).size();
			int heldCount = ((ArrayList<?>) result[2]).size();
			int redeliveryCount = ((ArrayList<?>) result[3]).size();
			return activeCount + waitingCount + heldCount + redeliveryCount;
		}
	}

	/**
	 * The count helpers below lock only inside the method they call.
	 */
	public int countAllActiveForTag(String tag, Class<?>[] checkClasses, boolean skipInterrupts) {
		ArrayList<ClassifiedsApi<?>> result = activeOperationsForTag(tag, checkClasses, skipInterrupts);
		return result.size();
	}

	public int countAllWaitingForTag(String tag, Class<?>[] checkClasses) {
		ArrayList<ClassifiedsApi<?>> result = waitingOperationsForTag(tag, checkClasses);
		return result.size();
	}

	public int countHeldResponsesForTag(String tag, Class<?>[] checkClasses, boolean skipInterrupts) {
		ArrayList<ClassifiedsApi<?>> result = heldResponsesForTag(tag, checkClasses, skipInterrupts);
		return result.size();
	}

	public int countHeldRequestsForTag(String tag, Class<?>[] checkClasses) {
		ArrayList<ClassifiedsApi<?>> result = heldOperationsForTag(tag, checkClasses);
		return result.size();
	}

	public boolean hasActiveRequestsOrHeldResponses(String tag, Class<?>[] checkClasses, boolean skipInterrupts) {
		synchronized (this) {
			Object[] result = _allOperationsForTag(tag, checkClasses, skipInterrupts);
			int activeCount = ((ArrayList<?>) result[0]).size();
			int heldCount = ((ArrayList<?>) result[3]).size();
			Log.i(this.getClass().getSimpleName(), "active " + activeCount + " held " + heldCount);
			return (activeCount + heldCount) > 0;
		}
	}

	public boolean hasWaitingOrHeldRequests(String tag, Class<?>[] checkClasses) {
		synchronized (this) {
			Object[] result = _allOperationsForTag(tag, checkClasses, false);
			int waitingCount = ((ArrayList<?>) result[1]).size();
			int heldCount = ((ArrayList<?>) result[2]).size();
			return (waitingCount + heldCount) > 0;
		}
	}

}
