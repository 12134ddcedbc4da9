/*
 * Sends a list of API requests, either all at once or one after another, and calls a single
 * completion callback once each request has reported success or error. Every request is sent with
 * the shared groupCallback, whose two methods feed processReply. processReply counts replies and
 * errors under the group's lock and, in serialized mode, sends the next pending request after each
 * reply. Results are then read back from each request in the original list order.
 */
package com.network.manager.networking;

import java.util.ArrayList;

// class to execute a group of requests call the completion callback after all results are in
public class NetworkRequestGroup {
    public interface RequestGroupCallback {
        void onCompletion(NetworkRequestGroup requestGroup);
    }

    private RequestGroupCallback callback;
    private ArrayList<ClassifiedsApi<?>> requests;
    private ArrayList<ClassifiedsApi<?>> serializedRequests;
    private boolean serialized;

    private int requestCount = 0;
    private int responseCount = 0;
    private int errorCount = 0;

    private NetworkCallback groupCallback = new NetworkCallback() {
        @Override
        public void onSuccess(ClassifiedsApi<?> api) {
            processReply(false);
        }

        @Override
        public void onError(ClassifiedsApi<?> api) {
            processReply(true);
        }
    };

    public NetworkRequestGroup(ArrayList<ClassifiedsApi<?>> requests, boolean serialized, RequestGroupCallback callback) {
        this.requests = requests;
        this.serialized = serialized;
        this.callback = callback;
        // The copy serves as the pending queue, so the original list stays intact for setTag and
        // getResponses.
        if (serialized)
            serializedRequests = new ArrayList<ClassifiedsApi<?>>(requests);

        // Fixed at construction. With an empty list, nothing is sent and the completion callback
        // never fires.
        requestCount = requests.size();
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setTag(String tag) {
        for (ClassifiedsApi<?> message : requests) {
            message.setTag(tag);
        }
    }

    public void sendMessages() {
        if (serialized && serializedRequests.size() > 0) {
            sendNextSerializedMessage();
        } else {
            for (ClassifiedsApi<?> request : requests) {
                request.sendMessage(groupCallback);
            }
        }
    }

    public ArrayList<Object> getResponses() {
        ArrayList<Object> responses = new ArrayList<Object>();

        for (ClassifiedsApi<?> request : requests)
            responses.add(request.result);

        return responses;
    }

    /**
     * The head is sent before it is removed from the pending list.
     */
    private void sendNextSerializedMessage() {
        ClassifiedsApi<?> api = serializedRequests.get(0);
        api.sendMessage(groupCallback);
        serializedRequests.remove(0);
    }

    private void processReply(boolean error) {
        synchronized (this) {
            responseCount++;

            if (error)
                errorCount++;

            // Example: three requests with one failure finish with responseCount 3 and errorCount
            // 1, and the callback runs once. An error does not stop the serialized chain.
            if (responseCount == requestCount) {
                if (callback != null)
                    callback.onCompletion(this);
            } else if (serialized && serializedRequests.size() > 0)
                sendNextSerializedMessage();
        }
    }
}
