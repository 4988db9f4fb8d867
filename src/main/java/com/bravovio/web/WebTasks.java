package com.bravovio.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import annotation.ParsableClass;
import com.alibaba.fastjson2.annotation.JSONType;
import parser.ObjectParser;
import task.ManagedTask;
import task.TaskQueues;

/**
 * Static entry points that fetch a request into a targetClass result, either on the calling thread
 * or on task queues. Async requests already in flight are shared by uriKey, and results are cached
 * through ResultStore.
 */
public abstract class WebTasks {
    static {
        // These queue names must match getQueueName. "web_task" is given -1 and "single_web_task"
        // is given 1, so requests flagged singleTask run one at a time.
        TaskQueues.setMaxConcurrent("web_task", -1);
        TaskQueues.setMaxConcurrent("single_web_task", 1);
    }

    /**
     * In-flight async tasks, keyed by request uriKey. A later fetch with the same key joins the
     * existing task instead of starting another. An entry is removed once its task delivers.
     */
    private static final ConcurrentHashMap<String, RequestTask> pendingTasks = new ConcurrentHashMap<>();

    /**
     * A single null host makes resolveUrls still loop once, passing null to rewriteUrl, when no
     * prior hosts are configured.
     */
    private static final String[] nullSourceList = new String[] { null };

    /**
     * Bound to the main looper so ResponseCallback.onResponse always runs on the UI thread.
     */
    private static Handler mainHandler = new MainThreadHandler();

    /**
     * A simple {@link ManagedTask} class for associating request/result informations
     * with a task.
     */
    private static class RequestTask extends ManagedTask {
        /**
         * finished makes deliver run at most once per run. pendingCount counts URL attempts not
         * yet reported, and allStarted means no more attempts will be launched. The attempt side
         * updates these in synchronized methods.
         */
        private boolean finished;
        private boolean allStarted;
        private int pendingCount;

        public HttpRequest request;
        public String uriKey;
        public Class targetClass;
        /**
         * Exactly one of listener and callback is set. deliver calls listener directly on the
         * worker thread; otherwise it posts to the main thread for callback.
         */
        public callback.ResponseCallback listener;
        public ResponseCallback callback;
        public int sequence;
        public Bundle extras;
        public Object result;
        public boolean hasMore;
        public int totalCount;

        public Object extraData;

        /**
         * Creates a task whose result is passed to a {@link callback.ResponseCallback}.
         *
         * @param request the request information
         * @param targetClass the expected result object type
         * @param listener the callback that used to listen the finish notification
         * @param sequence result flag
         * @param bundle params
         */
        public RequestTask(HttpRequest request, Class targetClass, callback.ResponseCallback listener,
                           int sequence, Bundle bundle) {
            setupWithListener(request, targetClass, listener, sequence, bundle);
        }

        /**
         * A result from {@link WebTasks#fetchWithCallback(HttpRequest, Class, ResponseCallback)}
         * will use this.
         *
         * @param request the request information
         * @param targetClass the expected result object type
         * @param callback the callback that used to listen the finish notification
         * @param sequence result flag
         * @param bundle params
         */
        public RequestTask(HttpRequest request, Class targetClass, ResponseCallback callback,
                           int sequence, Bundle bundle) {
            setupWithCallback(request, targetClass, callback, sequence, bundle);
        }

        /**
         * Drops request and result references after delivery, and sequence becomes -1. Because
         * uriKey is cleared, releasing the same task twice removes nothing the second time.
         */
        public void reset() {
            request = null;
            uriKey = null;
            targetClass = null;
            callback = null;
            sequence = -1;
            extras = null;
            result = null;
            hasMore = false;
            totalCount = 0;
        }

        public void setupWithListener(HttpRequest request, Class targetClass,
                                      callback.ResponseCallback listener, int sequence, Bundle bundle) {
            this.request = request;
            // uriKey is taken here, before any attempt runs, and is left unchanged when request is
            // null.
            if (request != null)
                this.uriKey = request.getUriKey();
            this.targetClass = targetClass;
            this.listener = listener;
            this.callback = null;
            this.sequence = sequence;
            this.extras = bundle;
        }

        public void setupWithCallback(HttpRequest request, Class targetClass,
                                      ResponseCallback callback, int sequence, Bundle bundle) {
            this.request = request;
            if (request != null)
                this.uriKey = request.getUriKey();
            this.targetClass = targetClass;
            this.listener = null;
            this.callback = callback;
            this.sequence = sequence;
            this.extras = bundle;
        }

        /**
         * Used when a later fetch joins this task. The newer listener replaces any earlier
         * listener or callback, which then receives nothing.
         */
        public void setListener(callback.ResponseCallback listener) {
            this.callback = null;
            this.listener = listener;
        }

        public void setCallback(ResponseCallback callback) {
            this.callback = callback;
            this.listener = null;
        }

        @Override
        protected void onError2(Throwable e) {
            // An exception in doWork still delivers, so the caller gets stored data or an error
            // result instead of no answer.
            deliver();
        }

        @Override
        protected void runTask() {
            // Reset the delivered flag for this run.
            finished = false;

            // With no request, deliver runs with a null result. That falls back to stored data or,
            // for a listener, a ServiceError.
            if (request == null) {
                deliver();
                return;
            }

            // request fresh data
            if (request.forceRefresh) {
                // Drops the cached entry for uriKey so the network result replaces it instead of
                // being served from cache.
                ResultStore.clear(targetClass, uriKey);
            } else if (request.loadMore) {
                // Load-more adds the next page or max id stored from the previous result to this
                // request's query. A missing key name or a negative stored value sends the request
                // without it.
                switch (ResultStore.getPagingMode(targetClass)) {
                    case PAGING: {
                        String pageKey = ResultStore.getPageKey(targetClass);
                        int page = ResultStore.getPage(targetClass, uriKey);
                        if (pageKey != null && page >= 0)
                            request.addQuery(pageKey, page);
                    }
                    break;

                    case MAX_ID:
                        String idKey = ResultStore.getMaxIdKey(targetClass);
                        int maxId = ResultStore.getMaxId(targetClass, uriKey);
                        if (idKey != null && maxId >= 0)
                            request.addQuery(idKey, maxId);
                        break;
                }
            } else {
                // A plain request is served from cache when an entry exists, and then no network
                // attempt is made.
                this.result = ResultStore.getCached(targetClass, uriKey);
                if (this.result != null) {
                    // Cached result found: read its flags and deliver it directly.
                    this.hasMore = ResultStore.hasMore(targetClass, uriKey);
                    this.totalCount = ResultStore.getTotalCount(targetClass, uriKey);
                    this.extraData = ResultStore.getExtraData(targetClass, uriKey);

                    deliver();
                    return;
                }
            }

            // No https variants are listed here; fetchFromUrl tries https for each URL itself.
            String[][] targetUrls = WebTasks.resolveUrls(request, false);

            if (request.singleTask) {
                // One task tries all URLs in order.
                pendingCount = Math.min(targetUrls[0].length, targetUrls[1].length);
                // One fallback task gets the full host and URL arrays and stops at the first
                // successful response.
                TaskQueues.executeTagged(WebTasks.getQueueName(request),
                        new UrlFallbackTask(this, targetUrls[0], targetUrls[1]));
            } else {
                // Start one task per URL so the first success wins. pendingCount tracks
                // the attempts still running.
                allStarted = false;
                pendingCount = 0;

                // Each pair gets its own attempt, started one second apart. With 3 URLs, attempts
                // start at about 0 s, 1 s and 2 s, and no later attempt starts once one has
                // delivered.
                int count = Math.min(targetUrls[0].length, targetUrls[1].length);
                for (int i = 0; i < count; ++i) {
                    String host = targetUrls[0][i];
                    String url = targetUrls[1][i];
                    synchronized (this) { pendingCount++; }
                    TaskQueues.executeTagged(WebTasks.getQueueName(request), new UrlFallbackTask(this, host, url));

                    // Wait 1 second before starting the next attempt.
                    try {
                        // Blocks the thread running this task; an interrupt only shortens the
                        // wait.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }

                    // A delivered result stops further launches, and handleResponse ignores
                    // attempts still running.
                    if (finished)
                        return;
                }
            }

            // Mark that all tasks have been added, so that when pendingCount reaches 0,
            // deliver() will be called. (Or already reached 0 if all launched tasks
            // completed before allStarted was set — that case is handled below.)
            synchronized (this) {
                allStarted = true;
                if (pendingCount == 0 && !finished) {
                    deliver();
                }
            }
        }

        /**
         * Called by each {@link UrlFallbackTask} when its attempt fails. Decrements
         * pendingCount so a result can be delivered once all attempts are exhausted.
         */
        static void onAttemptFinished(RequestTask task) {
            task.decrementAndMaybeFinish();
        }

        /**
         * Called by {@link UrlFallbackTask} when an attempt returns a successful response.
         *
         * @return {@code true} if the response was accepted (deliver() was called),
         *         {@code false} if the response was discarded.
         */
        static boolean tryHandleResponse(RequestTask task, HttpResponse resp) {
            return task.handleResponse(resp);
        }

        /**
         * Decrements pendingCount and calls deliver() if all attempts have been started
         * and this was the last one.
         */
        private synchronized void decrementAndMaybeFinish() {
            --pendingCount;
            if (allStarted && pendingCount == 0) {
                deliver();
            }
        }

        /**
         * Processes an HTTP response, handles caching for non-raw requests, and delivers
         * the result to the caller when accepted.
         *
         * @return {@code true} if the response was accepted and deliver() was called;
         *         {@code false} if the result was already delivered or parsing failed.
         */
        private synchronized boolean handleResponse(HttpResponse resp) {
            // The attempt is counted first, so discarded and failed responses still move
            // pendingCount toward 0.
            --pendingCount;

            if (finished) {
                // Already delivered — ignore any late results.
                return false;
            }

            // data is the body only for a successful response; otherwise nothing is parsed and
            // deliver falls back to stored data.
            String data = (resp != null && resp.isSuccess()) ? resp.body : null;
            if (request.isRawData()) {
                // Raw response bytes
                this.result = (resp != null && resp.isSuccess()) ? resp.rawData : null;
            } else {
                if (targetClass == null) {
                    // Just return string data
                    this.result = data;
                } else if (data != null) {
                    // Parse into the target class
                    try {
                        // A class with none of the annotations is not parsed.
                        if (isJsonType(targetClass)) {
                            this.result = com.alibaba.fastjson2.JSON.parseObject(data, targetClass);
                        } else if (targetClass.isAnnotationPresent(ParsableClass.class)) {
                            this.result = ObjectParser.parse(data, targetClass);
                        }
                    } catch (Exception e) {
                        // Parsing failed for this URL; wait for other attempts (or deliver
                        // the null result if this was the last attempt).
                        if (allStarted && pendingCount == 0) {
                            deliver();
                        }
                        // Returning false keeps the caller from reporting this host as successful.
                        return false;
                    }

                    // The body is saved even when parsing produced no result.
                    ResultStore.saveData(targetClass, data);
                    // Cache the result and wrap as appropriate collection type
                    if (result != null) {
                        // The value returned by putResult is what gets delivered, not the parsed
                        // object. The flags are read after it.
                        this.result = ResultStore.putResult(targetClass, uriKey, result);
                        // Read the flags stored for this result.
                        this.hasMore = ResultStore.hasMore(targetClass, uriKey);
                        this.totalCount = ResultStore.getTotalCount(targetClass, uriKey);
                        this.extraData = ResultStore.getExtraData(targetClass, uriKey);
                    }
                }
            }

            // A successful response with no body also delivers here, so the caller still gets
            // stored data or an error.
            deliver();
            return true;
        }

        private void deliver() {
            // Only the first call per run delivers. Later calls from other attempts or from
            // onError2 return here.
            if (finished) {
                return;
            }
            finished = true;
            if (uriKey != null)
                pendingTasks.remove(uriKey, this);

            if (result == null) {
                // A null result falls back to ResultStore.load without the expiry check that
                // loadStored(..., true) applies.
                result = loadStored(targetClass, false);
            }

            // The listener path runs on the current worker thread and releases at once. Values
            // that are neither RequestResult nor ArrayList pass unchanged. Example: an ArrayList
            // with hasMore true and totalCount 40 arrives as a ListResult with flagged true and
            // count 40.
            if (listener != null) {
                if (result == null) {
                    result = new ServiceError(sequence, extras);
                } else if (result instanceof RequestResult) {
                    ((RequestResult) result).params = extras;
                    ((RequestResult) result).serviceCode = sequence;
                } else if (result instanceof ArrayList) {
                    ListResult stub = new ListResult((ArrayList) result);
                    stub.params = extras;
                    stub.serviceCode = sequence;
                    stub.flagged = hasMore;
                    stub.count = totalCount;
                    stub.data = extraData;
                    result = stub;
                }
                listener.onResult(result);
                // Release this task.
                release(this);
            } else {
                // Deliver the result to the UI thread
                Message msg = mainHandler.obtainMessage();
                // The task itself travels in the message; release waits until the main thread has
                // read its fields.
                msg.obj = this;
                mainHandler.sendMessage(msg);
            }
        }
    }

    // Models carry fastjson 2's @JSONType or fastjson 1's; fastjson 2 reads both annotation sets.
    private static boolean isJsonType(Class<?> targetClass) {
        return targetClass.isAnnotationPresent(JSONType.class)
                || targetClass.isAnnotationPresent(com.alibaba.fastjson.annotation.JSONType.class);
    }

    private static class MainThreadHandler extends Handler {
        private MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Fields are read before release because reset clears them. A task whose callback is
            // null is still released.
            RequestTask task = (RequestTask) msg.obj;
            if (task != null) {
                if (task.callback != null)
                    task.callback.onResponse(new WebResponse(task.sequence, task.extras,
                            task.hasMore, task.totalCount, task.extraData, task.result));
                release(task);
            }
        }
    }

    /**
     * Releases an asynchronous request process.
     *
     * @param task the task to be released when the result is received
     */
    static void release(RequestTask task) {
        // Removing the key lets the next fetch for it start a new task instead of joining this
        // finished one.
        if (task != null) {
            String key = task.uriKey;
            if (key != null)
                pendingTasks.remove(key, task);
            task.reset();
        }
    }

    /**
     * Resolves the host + URL fallback pairs for a request.
     *
     * When {@code request.usePriorHosts} is set, the returned pairs contain all configured
     * source hosts with the URL patched to use each host; otherwise a single pair with
     * host = null and url = request.url is returned (no host substitution).
     *
     * The returned array {@code [hosts, urls]} has the same length, and {@code hosts[i]}
     * is the source host used to build {@code urls[i]} and may be null if no host was applied.
     *
     * @param request the request whose URL should be resolved.
     * @param useHttps whether to add an HTTPS variant before each http URL.
     * @return A two-element array containing arrays of host and URL.
     */
    static String[][] resolveUrls(HttpRequest request, boolean useHttps) {
        List<String> hosts = new ArrayList<>();
        List<String> urls = new ArrayList<>();

        String originUrl = request.url;

        if (request.usePriorHosts) {
            String[] providedHosts = PriorHostRules.getPriorHosts();
            if (providedHosts == null)
                providedHosts = nullSourceList;

            for (String url : providedHosts) {
                String targetUrl = PriorHostRules.applyReplaceRules(url, originUrl);

                // A host that rewrites to a URL already listed is skipped, so each URL is tried
                // once.
                if (urls.contains(targetUrl))
                    continue;

                if (useHttps && targetUrl.startsWith("http:") && request.preferHttps) {
                    hosts.add(url);
                    urls.add("https" + targetUrl.substring(4));
                }
                hosts.add(url);
                urls.add(targetUrl);
            }
        } else {
            // Without prior hosts, keep the original url.
            if (useHttps && originUrl.startsWith("http:") && request.preferHttps) {
                hosts.add(null);
                urls.add("https" + originUrl.substring(4));
            }

            hosts.add(null);
            urls.add(originUrl);
        }

        // No url collected: fall back to the original one.
        if (urls.isEmpty()) {
            // Reached only when getHosts returns an empty array.
            return new String[][]{new String[]{null}, new String[]{request.url}};
        }

        String[] urlArray = new String[urls.size()];
        urls.toArray(urlArray);

        String[] hostArray = new String[hosts.size()];
        hosts.toArray(hostArray);

        return new String[][]{hostArray, urlArray};
    }

    /**
     * Tries each candidate URL of the request in order and returns the first
     * successful response.
     *
     * @param request the request to execute (its url is overwritten with each candidate)
     * @return the first successful response, or null if all attempts failed
     */
    private static HttpResponse connectWithFallback(HttpRequest request) {
        if (request == null)
            return null;

        // useHttps is true here, so each https variant comes right before its http form.
        String[][] targetUrls = resolveUrls(request, true);
        int count = Math.min(targetUrls[0].length, targetUrls[1].length);
        for (int i = 0; i < count; ++i) {
            String host = targetUrls[0][i];

            // Overwrites the caller's request.url, which afterwards holds the last URL tried. Read
            // getUriKey before calling.
            request.url = targetUrls[1][i];
            HttpResponse resp = HttpConnectUtils.connect(request);
            if (resp != null && resp.isSuccess()) {
                // Only URLs built from a prior host report success; the original-URL pair has a
                // null host.
                if (host != null)
                    PriorHostRules.promoteHost(host);
                return resp;
            } else if (request.url.startsWith("https")) {
                Log.e("qx_log", "https support issue on: " + request.url);
            }
        }
        return null;
    }

    /**
     * Determines the queue name for a request.
     *
     * @param request the request to route
     * @return the queue name to use
     */
    static String getQueueName(HttpRequest request) {
        // A null request goes to web_task.
        return (request != null && request.singleTask)
                ? "single_web_task"
                : "web_task";
    }

    /**
     * A lightweight task that tries one or more host+URL pairs in order.
     * <ul>
     *   <li>If a response is successful: calls {@link RequestTask#handleResponse}
     *       to process, cache, and deliver.</li>
     *   <li>Otherwise: calls {@link RequestTask#onAttemptFinished} to decrement
     *       pendingCount.</li>
     * </ul>
     */
    private static class UrlFallbackTask extends ManagedTask {
        private RequestTask task;

        private String[] hosts;
        private String[] urls;

        @Override
        protected void onError2(Throwable e) {
            // A thrown attempt counts as finished, the same as a failed response.
            RequestTask.onAttemptFinished(task);
        }

        @Override
        protected void runTask() {
            // try to connect
            for (int i = 0, count = Math.min(hosts.length, urls.length); i < count; ++i) {
                // Each failed URL reports one finished attempt. The first success goes to
                // handleResponse and ends the loop, whether or not it was accepted.
                HttpResponse resp = fetchFromUrl(urls[i]);
                boolean succeed = resp != null && resp.isSuccess();
                if (!succeed) {
                    RequestTask.onAttemptFinished(task);
                    continue;
                }

                if (RequestTask.tryHandleResponse(task, resp)) {
                    // the response was accepted
                    String host = hosts[i];
                    // The host is credited only when this response was the one delivered.
                    if (host != null)
                        PriorHostRules.promoteHost(host);
                }

                break;
            }
        }

        private HttpResponse fetchFromUrl(String url) {
            // Each attempt sets url on its own HttpRequest built from task.request, so parallel
            // attempts do not overwrite the shared request's url.
            HttpRequest request = new HttpRequest(task.request);
            // Trying https and then plain http for the same URL counts as one attempt.
            if (url.startsWith("http:") && request.preferHttps) {
                // Try https first when the request allows it.
                request.url = "https" + url.substring(4);
                HttpResponse resp = HttpConnectUtils.connect(request);
                if (resp != null && resp.isSuccess())
                    return resp;

                Log.e("qx_log", "https support issue on: " + request.url);
            }
            request.url = url;
            return HttpConnectUtils.connect(request);
        }

        /**
         * Single-pair form, used for the staggered parallel attempts.
         */
        private UrlFallbackTask(RequestTask task, String host, String url) {
            this.task = task;
            this.hosts = new String[]{host};
            this.urls = new String[]{url};
        }

        private UrlFallbackTask(RequestTask task, String[] hosts, String[] urls) {
            this.task = task;
            this.hosts = hosts;
            this.urls = urls;
        }
    }

    /**
     * Establishes an internet connection based on the request input and parse
     * the response data to an designated class type object.
     *
     * @param request the request input
     * @param targetClass a designated class type (annotated with JSONType of fastjson 2 or 1, or ParsableClass)
     * @return the parsed result, the raw bytes or body text, or null
     */
    public static Object fetchSync(HttpRequest request, Class targetClass) {
        // The key is read before connectWithFallback overwrites request.url, so caching uses the
        // original URL.
        String key = request.getUriKey();
        Object result = null;

        // Blocks the calling thread through all fallbacks. Any exception yields null, possibly
        // after the body was already saved.
        try {
            HttpResponse resp = connectWithFallback(request);

            String data = resp != null ? resp.body : null;
            if (request.isRawData()) {
                // Raw response bytes
                result = (resp != null && resp.isSuccess()) ? resp.rawData : null;
            }
            else {
                if (targetClass == null) {
                    // Just return string data
                    result = data;
                } else if (data != null) {
                    // Here the body is saved before parsing, so a body that fails to parse is
                    // still stored.
                    ResultStore.saveData(targetClass, data);
                    // Parse into the target class
                    if (isJsonType(targetClass)) {
                        result = com.alibaba.fastjson2.JSON.parseObject(data, targetClass);
                    } else if (targetClass.isAnnotationPresent(ParsableClass.class)) {
                        result = ObjectParser.parse(data, targetClass);
                    }
                    // Cache the result and wrap as appropriate collection type
                    if (result != null) {
                        result = ResultStore.putResult(targetClass, key, result);
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static Object getDefault(Class targetClass) {
        // Returns null when the stored data is expired.
        return loadStored(targetClass, true);
    }

    public static Object getCached(HttpRequest request, Class targetClass) {
        if (request != null) {
            String key = request.getUriKey();
            Object result = ResultStore.getCached(targetClass, key);
            // Cached lists come wrapped in a WebResponse with sequence -1 and null extras. Other
            // cached values are returned as they are.
            if (result instanceof ArrayList) {
                result = new WebResponse(-1, null, ResultStore.hasMore(targetClass, key),
                        ResultStore.getTotalCount(targetClass, key), ResultStore.getExtraData(targetClass, key), result);
            }
            if (result != null)
                return result;
        }

        // With no request or no cached value, stored data is returned only if it is not expired.
        return loadStored(targetClass, true);
    }

    public static Object loadStored(Class targetClass, boolean expiredForbidden) {
        if (expiredForbidden) {
            if (ResultStore.isExpired(targetClass))
                return null;
        }
        try {
            // Load failures are swallowed and give null.
            return ResultStore.load(targetClass);
        } catch (Exception e) {
        }
        return null;
    }

    public static void clearStored(Class targetClass) {
        // Overwrites stored data with an empty string rather than removing it.
        ResultStore.saveData(targetClass, "");
    }

    /**
     * Starts an asynchronous process that requests data from the internet and
     * sends the result back through the {@link callback.ResponseCallback} interface object.
     *
     * @param request the request data
     * @param targetClass the expected result object type
     * @param callback the callback that used to send the result to caller
     */
    public static void fetchAsync(HttpRequest request, Class targetClass,
                                  callback.ResponseCallback callback) {
        String key = (request != null) ? request.getUriKey() : null;

        // Joining a pending task keeps its targetClass, sequence and bundle; only the listener
        // changes, and the earlier listener is never called. A null key skips sharing.
        RequestTask targetTask = key != null ? pendingTasks.get(key) : null;
        if (targetTask != null) {
            // Reusable request found, replace the listener with the latest one.
            targetTask.setListener(callback);
        } else {
            // Construct the necessary information and start a process to get the data from internet.
            targetTask = new RequestTask(request, targetClass, callback, 0, null);
            if (key != null)
                pendingTasks.put(key, targetTask);
            TaskQueues.executeTagged(getQueueName(request), targetTask);
        }
    }

    public static void fetchAsyncWithFlags(HttpRequest request, Class targetClass,
                                           callback.ResponseCallback callback, int sequence, Bundle bundle) {
        String key = (request != null) ? request.getUriKey() : null;

        // Same joining rules as fetchAsync. The sequence and bundle passed here are ignored while
        // a task for the key is pending.
        RequestTask targetTask = key != null ? pendingTasks.get(key) : null;
        if (targetTask != null) {
            // Reusable request found, replace the listener with the latest one.
            targetTask.setListener(callback);
        } else {
            // Construct the necessary information and start a process to get the data from internet.
            targetTask = new RequestTask(request, targetClass, callback, sequence, bundle);
            if (key != null)
                pendingTasks.put(key, targetTask);
            TaskQueues.executeTagged(getQueueName(request), targetTask);
        }
    }

    public static void fetchAsyncWithBundle(HttpRequest request, Class targetClass,
                                            callback.ResponseCallback callback, Bundle bundle) {
        String key = (request != null) ? request.getUriKey() : null;

        // Same joining rules as fetchAsync; the bundle is ignored when joining.
        RequestTask targetTask = key != null ? pendingTasks.get(key) : null;
        if (targetTask != null) {
            // Reusable request found, replace the listener with the latest one.
            targetTask.setListener(callback);
        } else {
            // Construct the necessary information and start a process to get the data from internet.
            targetTask = new RequestTask(request, targetClass, callback, 0, bundle);
            if (key != null)
                pendingTasks.put(key, targetTask);
            TaskQueues.executeTagged(getQueueName(request), targetTask);
        }
    }

    /**
     * Starts an asynchronous process that requests data from the internet and
     * sends the result back through the {@link ResponseCallback} interface object.
     *
     * @param request the request data
     * @param targetClass the expected result object type
     * @param callback the callback that used to send the result to caller
     */
    public static void fetchWithCallback(HttpRequest request, Class targetClass,
                                         ResponseCallback callback) {
        String key = (request != null) ? request.getUriKey() : null;

        RequestTask targetTask = key != null ? pendingTasks.get(key) : null;
        // setCallback also clears any listener, so a task started by fetchAsync switches to
        // main-thread delivery.
        if (targetTask != null) {
            // Reusable request found, replace the listener with the latest one.
            targetTask.setCallback(callback);
        } else {
            // Construct the necessary information and start a process to get the data from internet.
            targetTask = new RequestTask(request, targetClass, callback, 0, null);
            if (key != null)
                pendingTasks.put(key, targetTask);
            TaskQueues.executeTagged(getQueueName(request), targetTask);
        }
    }

    public static void fetchWithCallbackFlags(HttpRequest request, Class targetClass,
                                              ResponseCallback callback, int sequence, Bundle bundle) {
        String key = (request != null) ? request.getUriKey() : null;

        RequestTask targetTask = key != null ? pendingTasks.get(key) : null;
        // Same joining rules; sequence and bundle are ignored when joining.
        if (targetTask != null) {
            // Reusable request found, replace the listener with the latest one.
            targetTask.setCallback(callback);
        } else {
            // Construct the necessary information and start a process to get the data from internet.
            targetTask = new RequestTask(request, targetClass, callback, sequence, bundle);
            if (key != null)
                pendingTasks.put(key, targetTask);
            TaskQueues.executeTagged(getQueueName(request), targetTask);
        }
    }

    public static void fetchWithCallbackBundle(HttpRequest request, Class targetClass,
                                               ResponseCallback callback, Bundle bundle) {
        String key = (request != null) ? request.getUriKey() : null;

        RequestTask targetTask = key != null ? pendingTasks.get(key) : null;
        // Same joining rules; the bundle is ignored when joining.
        if (targetTask != null) {
            // Reusable request found, replace the listener with the latest one.
            targetTask.setCallback(callback);
        } else {
            // Construct the necessary information and start a process to get the data from internet.
            targetTask = new RequestTask(request, targetClass, callback, 0, bundle);
            if (key != null)
                pendingTasks.put(key, targetTask);
            TaskQueues.executeTagged(getQueueName(request), targetTask);
        }
    }
}
