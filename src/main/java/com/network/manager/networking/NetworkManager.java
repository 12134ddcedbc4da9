package com.network.manager.networking;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * A queuing network manager.
 * This will allow you to synchronously or asynchronously issue an HTTP request based on a passed in {@link ClassifiedsApi}<p>
 * Just add an instance of NetworkManager to your global object, or pass it around your application in which ever manner is
 * the easiest for your requirements. This allows for multiple queues in operation in parallel.<p>
 */
public class NetworkManager {
	/**
	 * How many requests to allow for at once by default
	 */
	private static final int            DefaultQueueSize = 5;
	/**
	 * Set by the first createSharedInstance call and never replaced or cleared afterwards.
	 */
	private static NetworkManager       sharedInstance = null;

	/**
	 * The service that actually does everything
	 */
	private NetworkService              mNetworkService;

	/**
	 * The request Stack
	 */
	private ConnectionQueue             queue;

	/**
	 * The Apache HTTP Processing context
	 */
	private HttpContext                 httpContext;

	/**
	 * Create a network manager with its own connection queue
	 */
	public NetworkManager(Context context, String queueName, int numConnections) {
		// Start the NetworkService or restart it and keep it running whilst the app is alive
		Intent i = new Intent(context, NetworkService.class);

		// Start it
		context.startService(i);
		// Bind to it
		context.bindService(i, new ServiceConnection() {
			// The bind flags are 0, so binding never creates the service; it connects only because
			// startService ran first. This callback arrives asynchronously, so mNetworkService is
			// null until it runs.
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				// The cast holds only if NetworkService hands out a NetworkServiceBinder. Any
				// other binder throws ClassCastException here.
				NetworkService.NetworkServiceBinder binder = (NetworkService.NetworkServiceBinder) service;
				mNetworkService = binder.getNetworkService();
				// Gives the service a reference back to this manager once binding completes.
				mNetworkService.setNetworkManager(NetworkManager.this);
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
			}
		}, 0);

		// This is the one and only connection queue
		queue = new ConnectionQueue(context, numConnections, queueName);

		// The Apache Request context
		httpContext = new BasicHttpContext();
	}

	/**
	 * Create the shared NetworkManager instance with a default queue size
	 * @param context must be the application context so that it lives forever
	 * @return a shared instance of the network manager
	 */
	public static NetworkManager createSharedInstance(Context context) {
		// A later call returns the existing instance and ignores its context. The queue keeps the
		// size chosen by the first call.
		if (sharedInstance == null) {
			sharedInstance = new NetworkManager(context, "SharedInstance", DefaultQueueSize);
		}

		return sharedInstance;
	}

	/**
	 * Create the shared NetworkManager with a custom queue size
	 * @param context - the App context
	 * @param queueSize - How many simultaneous connections to allow
	 * @return a shared NetworkManager instance
	 */
	public static NetworkManager createSharedInstance(Context context, int queueSize) {
		// If the shared instance already exists, queueSize is ignored. Creating with the default 5
		// and then asking for 10 still leaves 5 connections.
		if (sharedInstance == null) {
			sharedInstance = new NetworkManager(context, "SharedInstance", queueSize);
		}

		return sharedInstance;
	}

	/**
	 * Get the connection queue associated with this NetworkManager
	 * @return the ConnectionQueue in use
	 */
	public ConnectionQueue getQueue() {
		return queue;
	}

	/**
	 * Change the priority of the underlying connection queue
	 * @param priority the new Priority
	 */
	public void setQueuePriority(int priority) {
		queue.setPriority(priority);
	}

	/**
	 * Synchronously execute an operation on the current thread. <B>This will block the UI thread</B>.
	 * @param api the details of the request
	 * @param context to send broadcast on
	 * @return true if the operation worked, false if it failed
	 */
	public boolean execute(ClassifiedsApi<?> api, Context context) {
		// The synchronous path shares httpContext with every queued operation, so whatever the
		// context holds is shared between them.
		NetworkOperation operation = new NetworkOperation(api, httpContext);
		// The submit time is stamped here, as in the queued paths, before the request runs.
		api.setSubmitTime();
		// Runs on the caller's thread without passing through the queue or its connection limit.
		return operation.execute(context);
	}

	/**
	 * Add a request to the Queue and return immediately
	 * @param anApi the api and the lists of paramaters
	 * @param receiver the target for the callback method
	 * @param callbackMethod the named method to receive the success or failure callback on the receiver
	 */
	public void addRequest(ClassifiedsApi<?> anApi, Object receiver, String callbackMethod) {
		NetworkOperation operation = new NetworkOperation(anApi, receiver, callbackMethod, httpContext);
		// Generate the time stamp for logging purposes
		anApi.setSubmitTime();
		// The operation is fully built and stamped before it is queued, so it is complete whenever
		// the queue starts it.
		queue.addOperation(operation);
	}

	/**
	 * Add a request to the Queue and return immediately.
	 * @param anApi the api and the lists of paramaters
	 * @param callback the callback objects implementation to receive the end callback
	 */
	public void addRequest(ClassifiedsApi<?> anApi, NetworkCallback callback) {
		NetworkOperation operation = new NetworkOperation(anApi, callback, httpContext);
		// Generate the time stamp for logging purposes
		anApi.setSubmitTime();
		queue.addOperation(operation);
	}

	/**
	 * Add a request to the Queue and return immediately.
	 * @param anApi the api and the lists of paramaters
	 * @param tag specific identification for this request, to enable later tracking and cancelling
	 * @param callback the callback objects implementation to receive the end callback
	 */
	public void addRequest(ClassifiedsApi<?> anApi, String tag, NetworkCallback callback) {
		// The tag is set before queueing, so tag searches and cancels can find the operation from
		// the moment it is queued.
		NetworkOperation operation = new NetworkOperation(anApi, callback, httpContext);
		anApi.setTag(tag);
		anApi.setSubmitTime();
		queue.addOperation(operation);
	}

	/**
	 * Enqueue all of the messages in the group, and deliver the results as required.
	 * @param group the NetworkRequestGroup that does all the work of coordinating the requests
	 * @param tag the tag for all operations within this group
	 */
	public void addRequestGroup(NetworkRequestGroup group, String tag) {
		// The tag goes on the group before sendMessages, so it is in place while the messages are
		// sent.
		group.setTag(tag);
		group.sendMessages();
	}

	/**
	 * How many pending or active requests are there for this tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 * @param countAllMethods passed on to the queue's search
	 */
	public int countAllOperationsForTag(String receiverTag, Class<?>[] methods, boolean countAllMethods) {
		return queue.countAllOperationsForTag(receiverTag, methods, countAllMethods);
	}

	/**
	 * How many active requests are there for this tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 * @param countAllMethods passed on to the queue's search
	 */
	public int countAllActiveForTag(String receiverTag, Class<?>[] methods, boolean countAllMethods) {
		return queue.countAllActiveForTag(receiverTag, methods, countAllMethods);
	}

	/**
	 * How many waiting requests are there for this tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 */
	public int countAllWaitingForTag(String receiverTag, Class<?>[] methods) {
		return queue.countAllWaitingForTag(receiverTag, methods);
	}

	/**
	 * How many held responses are there for this tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 * @param countAllMethods passed on to the queue's search
	 */
	public int countHeldResponsesForTag(String receiverTag, Class<?>[] methods, boolean countAllMethods) {
		return queue.countHeldResponsesForTag(receiverTag, methods, countAllMethods);
	}

	/**
	 * Count the number of held requests with this tag
	 * @param receiverTag to search for
	 * @param methods classes to limit the search to
	 */
	public int countHeldRequestsForTag(String receiverTag, Class<?>[] methods) {
		return queue.countHeldRequestsForTag(receiverTag, methods);
	}

	/**
	 * Check if there are any requests in flight, or held responses, which have this tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 * @param countAllMethods passed on to the queue's search
	 * @return true if there are active operations or held responses with this tag
	 */
	public boolean hasActiveRequestsOrHeldResponses(String receiverTag, Class<?>[] methods, boolean countAllMethods) {
		return queue.hasActiveRequestsOrHeldResponses(receiverTag, methods, countAllMethods);
	}

	/**
	 * Check if there are any requests in waiting or being held for this tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 */
	public boolean hasWaitingOrHeldRequests(String receiverTag, Class<?>[] methods) {
		return queue.hasWaitingOrHeldRequests(receiverTag, methods);
	}

	/**
	 * Get pending or running operations that match the tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 * @param countAllMethods passed on to the queue's search
	 */
	public Object[] allOperationsForTag(String receiverTag, Class<?>[] methods, boolean countAllMethods) {
		return queue.allOperationsForTag(receiverTag, methods, countAllMethods);
	}

	/**
	 * Get pending or running operations that match the ID
	 * @param anId the ID to search for
	 * @param methods classes to limit the search to
	 * @param countAllMethods passed on to the queue's search
	 */
	public Object[] allOperationsForId(String anId, Class<?>[] methods, boolean countAllMethods) {
		// IDs go through the tag search, so an ID and a tag with the same string match the same
		// operations.
		return queue.allOperationsForTag(anId, methods, countAllMethods);
	}

	/**
	 * Get any active requests that match the tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 * @param countAllMethods passed on to the queue's search
	 * @return a list of matching APIs
	 */
	public ArrayList<ClassifiedsApi<?>> activeOperationsForTag(String receiverTag, Class<?>[] methods, boolean countAllMethods) {
		return queue.activeOperationsForTag(receiverTag, methods, countAllMethods);
	}

	/**
	 * Get any active requests that match the ID
	 * @param anId the ID to search for
	 * @param methods classes to limit the search to
	 * @param countAllMethods passed on to the queue's search
	 * @return a list of matching APIs
	 */
	public ArrayList<ClassifiedsApi<?>> activeOperationsForId(String anId, Class<?>[] methods, boolean countAllMethods) {
		// Same lookup as activeOperationsForTag; IDs and tags share one namespace.
		return queue.activeOperationsForTag(anId, methods, countAllMethods);
	}

	/**
	 * Get any operations waiting to start in the queue for the specified tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 * @return a list of matching APIs
	 */
	public ArrayList<ClassifiedsApi<?>> waitingOperationsForTag(String receiverTag, Class<?>[] methods) {
		return queue.waitingOperationsForTag(receiverTag, methods);
	}

	/**
	 * Get any operations waiting to start in the queue for the specified ID
	 * @param anId the ID to search for
	 * @param methods classes to limit the search to
	 * @return a list of matching APIs
	 */
	public ArrayList<ClassifiedsApi<?>> waitingOperationsForId(String anId, Class<?>[] methods) {
		// ID lookups reuse the tag search.
		return queue.waitingOperationsForTag(anId, methods);
	}

	/**
	 * Find the held (paused) requests in the queue for a matching tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 * @return an ArrayList of matching APIs
	 */
	public ArrayList<ClassifiedsApi<?>> heldOperationsForTag(String receiverTag, Class<?>[] methods) {
		return queue.heldOperationsForTag(receiverTag, methods);
	}

	/**
	 * Find the held (paused) requests in the queue for a matching ID
	 * @param anId to search for
	 * @param methods classes to limit the search to
	 * @return an ArrayList of matching APIs
	 */
	public ArrayList<ClassifiedsApi<?>> heldOperationsForId(String anId, Class<?>[] methods) {
		// ID lookups reuse the tag search.
		return queue.heldOperationsForTag(anId, methods);
	}

	/**
	 * Find any responses being held for a matching tag
	 * @param receiverTag the tag to search for
	 * @param methods classes to limit the search to
	 * @param countAllMethods passed on to the queue's search
	 * @return an ArrayList of matching APIs
	 */
	public ArrayList<ClassifiedsApi<?>> heldResponsesForTag(String receiverTag, Class<?>[] methods, boolean countAllMethods) {
		return queue.heldResponsesForTag(receiverTag, methods, countAllMethods);
	}

	/**
	 * Find any responses being held for a matching ID
	 * @param anId the ID to search for
	 * @param methods classes to limit the search to
	 * @param countAllMethods passed on to the queue's search
	 * @return an ArrayList of matching APIs
	 */
	public ArrayList<ClassifiedsApi<?>> heldResponsesForId(String anId, Class<?>[] methods, boolean countAllMethods) {
		// ID lookups reuse the tag search.
		return queue.heldResponsesForTag(anId, methods, countAllMethods);
	}

	/**
	 * Remove all pending and currently running requests from the queue
	 */
	public void cancelAllRequests() {
		queue.cancelAllRequests();
	}

	/**
	 * Remove request from the network queue
	 * @param anApi the operation to cancel
	 */
	public void cancelRequest(ClassifiedsApi<?> anApi) {
		queue.cancelRequest(anApi);
	}

	/**
	 * Cancel the requests for this Receiver
	 * @param receiver to remove
	 */
	public void cancelAllRequestsForReceiver(Object receiver) {
		queue.cancelRequestsForReceiver(receiver);
	}

	/**
	 * Cancel the requests for this tag
	 * @param receiverTag tag of the recipient
	 */
	public void cancelAllRequestsForTag(String receiverTag) {
		queue.cancelRequestsForTag(receiverTag);
	}

	/**
	 * Cancel the requests for this ID
	 * @param anId ID of the recipient
	 */
	public void cancelAllRequestsForId(String anId) {
		// Cancels by tag, so operations tagged with this string are cancelled too.
		queue.cancelRequestsForTag(anId);
	}

	/**
	 * Pause the network queue.
	 * @param tag the tag for this pause, used for resumption.
	 */
	public void pauseNetwork(String tag) {
		queue.pauseNetwork(tag);
	}

	/**
	 * Resume the network queue.
	 * @param tag to resume
	 * @param deliverHeldResponses whether held responses are delivered to their recipients
	 * @param resubmit whether held requests are resubmitted
	 * @param networkObserver the callback to notify on resume
	 */
	public void resumeNetwork(String tag, boolean deliverHeldResponses, boolean resubmit, NetworkCallback networkObserver) {
		queue.resumeNetwork(tag, deliverHeldResponses, resubmit, networkObserver);
	}

	/**
	 * Are there any held responses or held operations
	 * @param pauseTag the tag to check
	 */
	public boolean hasHeldOperations(String pauseTag) {
		return queue.hasHeldOperations(pauseTag);
	}

	/**
	 * Are there any held responses
	 * @param pauseTag the tag to check
	 */
	public boolean hasHeldResponses(String pauseTag) {
		return queue.hasHeldResponses(pauseTag);
	}

	/**
	 * Are there any held requests
	 * @param pauseTag the tag to check
	 */
	public boolean hasHeldRequests(String pauseTag) {
		return queue.hasHeldRequests(pauseTag);
	}

	/**
	 * Add an observer for any operations sent with this receiver.
	 * @param receiver to register for
	 * @param observer to notify
	 */
	public void addReceiverObserver(Object receiver, NetworkCallback observer) {
		// receiver is typed Object, so this call binds to the queue's Object overload at compile
		// time, even when the receiver is a String.
		queue.addObserver(receiver, observer);
	}

	/**
	 * Add an observer for any operations sent with this tag.
	 * @param tag to be notified about
	 * @param observer to notify
	 */
	public void addTagObserver(String tag, NetworkCallback observer) {
		// Tags and IDs both pass a String here, so they register identically.
		queue.addObserver(tag, observer);
	}

	/**
	 * Add an observer for any operations sent with this ID.
	 * @param id to be notified about
	 * @param observer to notify
	 */
	public void addIdObserver(String id, NetworkCallback observer) {
		// Registers exactly as addTagObserver does; an ID observer is a tag observer.
		queue.addObserver(id, observer);
	}

	/**
	 * Remove any reference to this observer from the queue. Call this when your Activity is destroyed.
	 * @param observer to remove
	 */
	public void removeReceiverObserver(NetworkCallback observer) {
		queue.removeReceiverObserver(observer);
	}

	/**
	 * Remove any reference to this observer from the queue. Call this when your Activity is destroyed.
	 * @param observer to remove
	 */
	public void removeTagObserver(NetworkCallback observer) {
		queue.removeTagObserver(observer);
	}

	/**
	 * Remove any reference to this observer from the queue. Call this when your Activity is destroyed.
	 * @param observer to remove
	 */
	public void removeIdObserver(NetworkCallback observer) {
		// Removes through the tag observer list, just like removeTagObserver.
		queue.removeTagObserver(observer);
	}

	/**
	 * Remove all observers registered for this receiver. Call this when your Activity is destroyed.
	 * @param receiver to remove
	 */
	public void removeAllReceiverObservers(Object receiver) {
		// receiver is typed Object, so this uses the Object overload even for a String receiver.
		queue.removeAllObservers(receiver);
	}

	/**
	 * Remove all observers registered for this tag. Call this when your Activity is destroyed.
	 * @param receiverTag to remove
	 */
	public void removeAllTagObservers(String receiverTag) {
		queue.removeAllObservers(receiverTag);
	}

	/**
	 * Remove all observers registered for this ID. Call this when your Activity is destroyed.
	 * @param anId to remove
	 */
	public void removeAllIdObservers(String anId) {
		// Same call as removeAllTagObservers(String).
		queue.removeAllObservers(anId);
	}

	/**
	 * Remove all references to all observers from the current queue.
	 */
	public void removeAllObservers() {
		queue.removeAllObservers();
	}

	/**
	 * Remove all receivers from the queue
	 */
	public void removeAllReceiverObservers() {
		queue.removeAllReceiverObservers();
	}

	/**
	 * Remove all tag observers from the queue
	 */
	public void removeAllTagObservers() {
		queue.removeAllTagObservers();
	}

	/**
	 * Remove all id observers from the queue
	 */
	public void removeAllIdObservers() {
		// ID observers are held as tag observers, so this clears every tag observer too.
		queue.removeAllTagObservers();
	}

	/**
	 * Do we currently have network access
	 * @param context the Application context
	 * @return true if a network is available, false otherwise
	 */
	public boolean networkAvailable(Context context) {
		return NetworkUtils.networkAvailable(context);
	}

	/**
	 * Get the shared instance of the network manager
	 * @return the singleton instance of NetworkManager, or null if none exists yet
	 */
	public static NetworkManager getSharedInstance() {
		// Returns null until createSharedInstance has run; no instance is created here.
		return sharedInstance;
	}
}
