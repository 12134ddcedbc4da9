/*
 * Runs one API request, either on a connection queue's worker thread through run or on the calling
 * thread through execute. processRequestResponse checks connectivity, then takes a cached reply or
 * calls performHttpOperation. That method builds a fresh HTTP client for each attempt, applies
 * timeouts, credentials, headers, cookies and progress wrappers, and loops while the status
 * handler asks for a retry. The api object parses the returned stream, either as one reply that
 * may be cached or as a series of chunked replies, each reported as it arrives. For queued runs,
 * completion is posted to the main looper, which releases the queue entry, notifies the receiver
 * or callback, and lets the queue move on; interrupt shares the request field with the running
 * attempt so it can abort it.
 */
package com.network.manager.networking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.network.manager.networking.ApiCache.ApiCache;
import com.network.manager.networking.CacheConfiguration.CacheConfiguration;
import com.network.manager.networking.config.NetworkConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

class NetworkOperation implements Runnable {
    private static final java.lang.String TAG = "NetworkOperation";

    /**
     * Holds the request settings and also collects the outcome: status, headers, cookies, result,
     * error and the interrupted flag are all written back onto it.
     */
    ClassifiedsApi<?> api;

    /**
     * Completion is reported by reflection with the api as the only argument; when the api has an
     * error or was interrupted, a method named onError on the same receiver is called instead of
     * methodName. Both fields must be set for either call to happen.
     */
    Object receiver; // method to be invoked when queue entry is serviced
    String methodName;
    NetworkCallback callback; // callback to be invoked when queue entry is serviced

    /**
     * run and operationCompleted dereference this without a null check, so it must be assigned
     * before the operation is queued; execute does not use it.
     */
    ConnectionQueue queue; // maintain a pointer to the connection queue holding the entry so that the entry can be released after it is serviced
    /**
     * Set at the start of every attempt and cleared when the retry loop ends, so abortRequest only
     * has something to abort while an attempt is in flight.
     */
    HttpRequestBase request;
    /**
     * interrupt calls interrupt() on this unconditionally, so it must be assigned before interrupt
     * can be called.
     */
    Thread thread;

    /**
     * The same context is passed to every execute call and to addCredentials, so state kept in it
     * carries across retries.
     */
    HttpContext httpContext;
    /**
     * Bound to the main looper, so posting works from any thread; it is also handed to both
     * progress wrappers.
     */
    private Handler handler;

    /**
     * Builds an operation with no completion target; completion then only reaches the queue and
     * the log.
     */
    public NetworkOperation(ClassifiedsApi<?> api, HttpContext context) {
        this.api = api;
        this.httpContext = context;

        handler = new Handler(Looper.getMainLooper());
    }

    public NetworkOperation(ClassifiedsApi<?> api, Object receiver, String methodName, HttpContext context) {
        this(api, context);

        this.receiver = receiver;
        this.methodName = methodName;
    }

    public NetworkOperation(ClassifiedsApi<?> api, NetworkCallback callback, HttpContext context) {
        this(api, context);

        this.callback = callback;
    }

    /**
     * Makes a queue entry print as its request URL.
     */
    public java.lang.String toString() {
        return api.getURLString();
    }

    @Override
    public void run() {
        // Runs on the queue's worker thread; the queue supplies the Context used for the
        // connectivity check.
        log(api, queue.getQueueName() + " " + api.apiName + ": processing '" + api.getURLString() + "'");

        processRequestResponse(queue.getContext());

        if (handler != null) {
            // arrange for delegate notifications on the main UI thread
            handler.post(new Runnable() {
                public void run() {
                    operationCompleted();
                }
            });
        }

        // Logged before the posted completion has necessarily run, since post only enqueues it on
        // the main thread.
        log(api, queue.getQueueName() + " " + api.apiName + ": done processing '" + api.getURLString() + "'");
    }

    /**
     * Sets the thread's interrupt flag, which the retry loop polls, and aborts any blocking
     * execute. api.interrupted is what the exception handlers in performHttpOperation read to
     * treat the resulting failure as an interruption and not as an error.
     */
    void interrupt() {
        log(api, "user interrupt received");

        thread.interrupt();

        if (request != null) {
            abortRequest();
        }

        api.interrupted = true;
    }

    /**
     * Runs the request on the caller's thread with no queue and no completion notification, though
     * chunked replies still reach the receiver or callback from this thread. Returns true when the
     * api reports no error.
     */
    boolean execute(Context context) {
        log(api, "Synchronous: " + api.apiName + ": executing '" + api.getURLString() + "'");

        processRequestResponse(context);

        log(api, "Synchronous: " + api.apiName + ": done executing '" + api.getURLString() + "'");

        return !api.hasError();
    }

    /*
     * @description performs the HTTP request, or uses a cached reply, and processes the response
     */
    private void processRequestResponse(Context context) {
        // Timings cover the cache lookup as well as any network work, up to setCompletionTime
        // below.
        api.setStartTime();

        Object reply = null;

        // The request below runs only while getErrorString() is null, so an error recorded here or
        // earlier skips both cache and network and leaves api.result untouched.
        if (!NetworkUtils.networkAvailable(context)) {
            api.networkUnavailable();
        }

        if (api.getErrorString() == null) {
            InputStream resultStream;
            Object cachedReply = null;

            try {
                boolean isCacheAble = CacheConfiguration.getInstance().isCacheAble(api);

                // Skipping the cache forces a network fetch, but a cacheable reply is still put
                // back afterwards, which refreshes the cached entry.
                if (api.isSkipCacheIfAvailable()) {
                    resultStream = null;
                } else if (isCacheAble) {
                    cachedReply = ApiCache.getInstance().get(api);
                }

                if (cachedReply == null) {
                    resultStream = performHttpOperation();

                    // A result stream already present on the api takes precedence over the one
                    // just returned.
                    if (api.getResultStream() == null)
                        api.resultStream = resultStream;

                    if (api.getResultStream() != null) {
                        // Chunked replies are reported one at a time and never cached. reply stays
                        // null on this path, so api.result is set to null once processing
                        // finishes.
                        if (api.isChunked()) {
                            processChunkedReply();
                        } else {
                            reply = api.processReply();

                            // Called for every non-chunked reply fetched from the network, whether
                            // or not it is cacheable.
                            ApiCache.getInstance().onExecuted(api);

                            if (isCacheAble)
                                ApiCache.getInstance().put(api, reply);
                        }
                    }
                } else
                    reply = cachedReply;
            } catch (Throwable t) {
                // Any failure, including exceptions rethrown by performHttpOperation or thrown by
                // reply parsing, is recorded on the api and not propagated. Completion then
                // proceeds with reply still null.
                api.setException(t);
                Log.e(TAG, "processRequestAndResponse failure", t);
            }

            // store the reply for the completion notifications
            api.result = reply;
        }

        api.setCompletionTime();
        api.reportTimings();
    }

    /*
     * @description performs the HTTP request, retrying as allowed
     */
    private InputStream performHttpOperation() throws Throwable {
        // Makes up to getMaxRetries() attempts. A timeout or a missing response leaves retry true,
        // so the loop tries again; the status handler decides retry once a response arrives.
        // Example: with three retries allowed and three connection timeouts, retryCount reaches 3,
        // the last timeout is still recorded, retriesExceeded is set and null is returned. With a
        // limit of zero or less, no attempt is made.
        int status = 0;
        int retryCount = 0;
        boolean retry = true;
        InputStream resultStream = null;
        String uri = api.getURLString();

        // With no URL, nothing is sent; the caller then finds no stream and produces no reply.
        if (uri == null)
            return null;

        // Thread.interrupted() clears the interrupt flag as it reads it, so the check after the
        // loop only sees an interrupt raised later, or api.interrupted. The exception is reset at
        // the start of each pass, so only the last attempt's failure survives the loop.
        while (retry && retryCount < api.getMaxRetries() && !Thread.interrupted() && !api.interrupted) {
            // reset the exception for each retry attempt
            api.setException(null);

            try {
                // A request is obtained for every attempt and kept in the field so interrupt can
                // abort it.
                request = api.getHttpRequest();

                HttpParams params = api.getHttpParameters();

                // A new client per attempt, configured with the api's certificate trust setting
                // and ports.
                final DefaultHttpClient httpClient = NetworkClient.newInstance(params, api.trustsAllCerts(), api.insecurePort(), api.securePort());

                // The client calls both interceptors while execute runs, giving the api access to
                // outgoing request headers and incoming response headers.
                httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
                    @Override
                    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                        // set up the request headers
                        api.requestIntercepted(httpClient, request, context);
                    }
                });

                // request inside this interceptor is the operation's field, the request built for
                // the current attempt, not a parameter of process.
                httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
                    @Override
                    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                        // handle the response headers
                        api.responseIntercepted(httpClient, request, response, context);
                    }
                });

                // timeout required if the server does not respond
                HttpConnectionParams.setConnectionTimeout(params, api.getConnectionTimeout());

                // timeout required if the internet connection drops during data transfer
                HttpConnectionParams.setSoTimeout(params, api.getSocketTimeout());

                // timeout required if the number of connections is exhausted
                params.setLongParameter(ConnManagerPNames.TIMEOUT, api.getManagedConnectionTimeout());

                // add credentials
                api.addCredentials(httpClient, httpContext);

                // add HTTP headers
                api.addHttpHeaders(request);

                // add content for HttpEntityEnclosingRequestBase
                api.addMessageContent(request);

                // An entity set by addMessageContent wins; getMessageContent is consulted only
                // when the request still has none.
                if (request instanceof HttpEntityEnclosingRequestBase) {
                    HttpEntityEnclosingRequestBase entityRequest = (HttpEntityEnclosingRequestBase) request;
                    if (entityRequest.getEntity() == null) {
                        HttpEntity entity = api.getMessageContent();
                        if (entity != null) {
                            entityRequest.setEntity(entity);
                        }
                    }
                }

                // Redirect parameters are changed only when the api opts in; otherwise whatever
                // the supplied params already hold applies.
                if (api.handlesRedirects()) {
                    HttpClientParams.setRedirecting(params, api.handlesRedirects());
                    params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, api.handlesRedirects());
                }

                // record the request headers to be sent
                Header[] headers = request.getAllHeaders();
                for (Header header : headers) {
                    log(api, "sending header " + api.apiName + ": '" + header.getName() + "' = '" + header.getValue() + "'");
                }

                // add collected cookies
                CookieStore store = api.getCookieStore();

                // A store supplied by the api replaces the client's own, so cookies persist across
                // operations that share it. The cookies recorded after the response are read back
                // from this same store.
                if (store != null) {
                    httpClient.setCookieStore(store);

                    // record the cookies to be sent
                    for (Cookie cookie : store.getCookies()) {
                        String name = cookie.getName();
                        String value = cookie.getValue();
                        Object expires = cookie.getExpiryDate();

                        log(api, "sending cookie " + api.apiName + ": '" + name + "' = '" + value + "' ' expiration '" + (expires == null ? "no expiry" : expires) + "'");
                    }
                }

                if (request instanceof HttpEntityEnclosingRequestBase) {
                    HttpEntityEnclosingRequestBase entityRequest = (HttpEntityEnclosingRequestBase) request;
                    // Only repeatable entities are logged, because EntityUtils.toString reads the
                    // content and a one-shot entity could not be sent afterwards.
                    if (entityRequest.getEntity() != null && entityRequest.getEntity().isRepeatable() && api.canDumpBytes()) {
                        log(api, "content " + api.apiName + ": '" + EntityUtils.toString(entityRequest.getEntity()) + "'");
                    }
                }

                if (request instanceof HttpEntityEnclosingRequestBase) {
                    if (((HttpEntityEnclosingRequestBase) request).getEntity() != null && api.uploadProgressCallback != null) {
                        log(api, api.apiName + ": adding upload progress handler " + api.uploadProgressCallback);

                        // wrap the entity with one that notifies the upload progress callback
                        HttpEntityEnclosingRequestBase entityRequest = (HttpEntityEnclosingRequestBase) request;
                        // Wrapping comes after the content logging, so the progress wrapper only
                        // sees the bytes written during execute.
                        entityRequest.setEntity(new ProgressEntityWrapper(entityRequest.getEntity(), api, handler));
                    }
                }

                // perform the HTTP operation
                log(api, "executing " + request.getMethod() + " " + api.apiName + ": '" + uri + "'");

                // Blocks until the response headers arrive or the request fails; an abort from
                // interrupt makes this throw.
                HttpResponse result = httpClient.execute(request, httpContext);

                if (result != null) {
                    HttpEntity entity = result.getEntity();

                    // The server's status may be replaced by setInjectionStatus. The replaced
                    // value is what api.httpStatus stores and what selects the onHTTP handler
                    // below.
                    status = result.getStatusLine().getStatusCode();

                    // allow the derived API to override the HTTP status
                    status = api.setInjectionStatus(status);
                    api.httpStatus = status;

                    // log progress of the transaction
                    log(api, api.apiName + " status: " + status);

                    // record the cookies returned including session cookies
                    api.resultCookies = httpClient.getCookieStore().getCookies();

                    // record response headers
                    api.resultHeaders = result.getAllHeaders();

                    for (Header header : result.getAllHeaders()) {
                        log(api, "received header " + api.apiName + ": '" + header.getName() + "' = '" + header.getValue() + "'");
                    }

                    // getContentLength() is negative when the length is unknown, and that value is
                    // logged and later passed to the download counter as is.
                    if (entity != null) {
                        Header contentTypeHeader = entity.getContentType();

                        String contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : "Unknown";

                        log(api, api.apiName + ": Content-Type: '" + contentType + "'");

                        long contentLength = entity.getContentLength();

                        log(api, api.apiName + ": Content-Length: " + contentLength);
                    }

                    // determine the content encoding, if any
                    if (entity != null) {
                        Header contentEncoding = entity.getContentEncoding();

                        // Only the exact value gzip, in any letter case, is unzipped; any other
                        // encoding is read through dumpReplyContent unchanged.
                        if (contentEncoding != null) {
                            String encoding = contentEncoding.getValue();

                            log(api, api.apiName + ": Content-Encoding: '" + (encoding != null ? encoding : "Unknown") + "'");

                            // detect gzip encoding attempt to unzip
                            if (encoding != null && encoding.compareToIgnoreCase("gzip") == 0)
                                resultStream = ClassifiedsApi.dumpGZIPContent(api, entity);
                            else
                                resultStream = ClassifiedsApi.dumpReplyContent(api, entity);
                        } else
                            resultStream = ClassifiedsApi.dumpReplyContent(api, entity);
                    }

                    // The download counter is given the entity's transfer length, which can be
                    // negative when unknown.
                    if (api.downloadProgressCallback != null && resultStream != null && entity != null) {
                        log(api, api.apiName + ": adding download progress handler " + api.downloadProgressCallback);

                        // wrap the result to notify the download progress callback
                        resultStream = new CountingInputStream(resultStream, api, handler, entity.getContentLength());
                    }

                    // if the derived class generated an error
                    if (api.injectionError != null) {
                        // associate the injected error with the API
                        api.errorString = api.injectionError;

                        // exit
                        break;
                    }

                    // if the derived class generated an exception
                    if (api.injectionException != null) {
                        // Thrown inside the try, so it lands in the handlers below. Unless it is
                        // one of the timeout or socket types, the catch-all rethrows it unless the
                        // api was interrupted or it is the auth-scheme case.
                        throw api.injectionException;
                    }

                    // the status callback throws if the derived class has no handler for the status
                    try {
                        // check the status against the overrides
                        retry = checkStatusForRetry(status, httpClient, result, resultStream);
                    } catch (Exception e) {
                        // the derived class did not override any of the overrides in response to the status of the transaction try to handle the result
                        log(api, api.apiName + ": does not handle status " + status);

                        // let the derived class decide whether to retry
                        retry = api.handleHttpResult(entity, resultStream);

                        // After the api has handled an unrecognised status, the stream is dropped.
                        // Unless the api set its own result stream, the caller then produces no
                        // reply.
                        resultStream = null;
                    }
                } else {
                    // acknowledge element has no response
                    log(api, api.apiName + ": no response");
                }
            } catch (ConnectTimeoutException timeout) {
                // connection time out
                log(api, "connection timed out (retryCount=" + retryCount + ") on request '" + uri + "'");

                // A timeout is recorded but not rethrown; retry is still true, so the loop makes
                // another attempt if the limit allows.
                api.setException(timeout);
            } catch (SocketTimeoutException timeout) {
                // socket time out
                log(api, "socket timed out (retryCount=" + retryCount + ") on request '" + uri + "'");

                api.setException(timeout);
            } catch (SocketException e) {
                // only if the socket was not closed by interrupting
                if (!api.interrupted) {
                    // A socket failure outside an interrupt ends all retries and reaches
                    // processRequestResponse. When interrupted, it is swallowed and the loop
                    // condition then stops.
                    Log.e(TAG, "Exception", e);
                    throw e;
                }
            } catch (Throwable t) {
                // only if a serious error occurred do we throw the exception otherwise return; if interrupted
                if (!api.interrupted) {
                    if (NetworkConfig.getInstance().debugFlag)
                        Log.e(TAG, "performHttpOperation failure (retryCount=" + retryCount + ") on request '" + uri + "'", t);

                    // a missing auth scheme is ignored and the request retried
                    if (t instanceof IllegalArgumentException && "Auth scheme may not be null".equals(t.getMessage()))
                        ;
                    else
                        throw t;
                }
            }

            // Counts every pass, successful ones included; a handler returning false ends the loop
            // after a single pass.
            retryCount++;
        }

        // Cleared so a later interrupt has no finished request to abort.
        request = null;

        if (!api.hasError()) {
            return resultStream;
        }

        // Reached when the last permitted attempt still left an error, for example a timeout on
        // every try.
        if (retryCount >= api.getMaxRetries()) {
            log(api, "exceeeded maximum retries: '" + uri + "'");
            api.retriesExceeded = true;

            return null;
        }

        if (Thread.interrupted() || api.interrupted) {
            log(api, "request interrupted: '" + uri + "'");

            return null;
        }

        // return the result only if there is no error
        return api.hasError() ? null : resultStream;
    }

    /**
     * Debug output is written only when the api enables activity logging.
     */
    private void log(ClassifiedsApi<?> api, String message) {
        if (api.logActivity())
            Log.d(TAG, message);
    }

    /**
     * Builds the handler name from the status, for example 404 gives onHTTP404, and invokes it on
     * the api by reflection with the client, the response and the stream. The Boolean it returns
     * becomes the retry decision, and Boolean.FALSE is passed as the default. Exceptions propagate
     * to the caller, which then falls back to handleHttpResult.
     */
    private boolean checkStatusForRetry(int status, AbstractHttpClient httpClient, HttpResponse result, InputStream resultStream) throws Exception {
        // @format	onHTTP###:(AbstractHttpClient)httpClient:(HttpResponse)result: resultStream
        String methodName = "onHTTP" + status;

        // arguments must be assignable to parameter types
        Object[] arguments = new Object[] { httpClient, result, resultStream };

        // callback typically throws unless the derived class overrides
        return (Boolean) NetworkUtils.executeCallback(this, api, methodName, arguments, new Class[] { AbstractHttpClient.class,
                HttpResponse.class, InputStream.class }, Boolean.FALSE);
    }

    /**
     * Runs on the main thread while holding the queue's lock. It releases the entry first, then
     * notifies the receiver and then the callback, and only then signals the queue to start the
     * next request. Receiver failures are logged so the queue keeps going.
     */
    private void operationCompleted() {
        synchronized (queue) {
            queue._didComplete(this);

            if (receiver != null && methodName != null) {
                try {
                    // @format	methodName:(ClassifiedsApi)api
                    Object[] arguments = new Object[] { api };

                    // notify delegate of completion - arguments must be assignable to parameter types
                    if (api.hasError() || api.interrupted)
                        NetworkUtils.executeCallback(this, receiver, "onError", arguments, new Class[] { api.getClass() }, null);
                    else
                        NetworkUtils.executeCallback(this, receiver, methodName, arguments, new Class[] { api.getClass() }, null);
                } catch (java.lang.Exception e) {
                    // log the error keep processing the queue
                    Log.e(TAG, "Exception during network callback:", e);
                }
            } else {
                log(api, api.apiName + ": no receiver and method defined for completion notification");
            }

            if (callback != null) {
                // notify client if any
                if (api.hasError() || api.interrupted)
                    callback.onError(api);
                else
                    callback.onSuccess(api);
            } else {
                log(api, api.apiName + ": no callback defined for completion notification");
            }

            // trigger the next request
            queue._notify(this);
        }
    }

    /**
     * Pulls replies until processChunkedReply returns null, storing each one in api.result before
     * reporting it. The receiver method takes priority over the callback, and only the success
     * path is used. With neither target set, it returns after the first chunk and leaves the rest
     * unread.
     */
    private void processChunkedReply() throws Exception {
        int count = 0;
        Object reply = null;
        while ((reply = api.processChunkedReply()) != null) {
            api.result = reply;

            if (receiver != null && methodName != null) {
                // @format	methodName:(ClassifiedsApi)api
                Object[] arguments = new Object[] { api };

                // notify delegate of completion - arguments must be assignable to
                // parameter types
                NetworkUtils.executeCallback(this, receiver, methodName, arguments, new Class[] { api.getClass() }, null);
            } else if (callback != null) {
                callback.onSuccess(api);
            } else {
                log(api, api.apiName + ": no receiver or callback defined for chunked result notification");

                return;
            }

            count++;
        }

        log(api, api.apiName + ": processed " + count + " chunked replies");
    }

    /**
     * The helper thread reads the field when it runs, so if the attempt has already finished and
     * cleared request, nothing is aborted.
     */
    private void abortRequest() {
        // perform abort on a separate thread to avoid blocking the caller
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (request != null)
                        request.abort();
                } catch (Exception e) {
                    Log.e(TAG, api.apiName, e);
                }
            }
        });
        thread.start();
    }

    /**
     * Buffers a whole stream into memory in 1024-byte reads. For example, 2500 bytes arrive as
     * reads of 1024, 1024 and 452, then -1 ends the loop. A ByteArrayInputStream is returned as
     * is, and null gives null. After an IOException, the bytes read so far are still returned. The
     * input is not closed.
     */
    public ByteArrayInputStream asByteArrayInputStream(InputStream input) {
        ByteArrayInputStream result = null;
        if (input == null) {
            return result;
        }

        if (input instanceof ByteArrayInputStream) {
            result = (ByteArrayInputStream) input;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            try {
                while (-1 < (len = input.read(buf))) {
                    baos.write(buf, 0, len);
                }
                baos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] content = baos.toByteArray();

            result = new ByteArrayInputStream(content);
        }

        return result;
    }

}
