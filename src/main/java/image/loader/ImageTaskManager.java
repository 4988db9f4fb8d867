/*
 * Coordinates asynchronous bitmap loading with a soft-reference memory cache, one in-flight task
 * per image id and transform, and delivery on the main thread. On a cache hit the bitmap is
 * returned at once; otherwise a RequestNode for the view or listener is attached to the shared
 * LoadRequest for that key, and a new request is queued on "image_task" if none exists. A
 * LoadRequest reads the disk cache first and, on a miss, moves its nodes to a new request on
 * "web_image_task" that uses NetworkImageLoader. Finished loads are posted to MainHandler, which
 * walks the node chain and calls each callback or listener. Nodes and requests are pooled, and
 * list and chain edits are made while holding one shared ReentrantLock.
 */
package image.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import task.ManagedTask;
import task.TaskQueues;

public abstract class ImageTaskManager {
    private static final Handler mainHandler = new MainHandler();
    private static ReentrantLock lock = new ReentrantLock();

    /**
     * Cache values are SoftReferences keyed by image id; per-transform maps are stored under
     * transform.toString(), and requestMaps nests the same way for in-flight LoadRequests.
     */
    private static final ConcurrentHashMap defaultBitmapCache;
    private static final ConcurrentHashMap bitmapCaches;
    /**
     * freeNodes and freeRequests are pools of cleared objects reused before new ones are
     * allocated; activeNodes holds only nodes bound to a non-null view key, so a view can be found
     * again later.
     */
    private static final LinkedList freeNodes;
    private static final LinkedList activeNodes;
    private static final LinkedList freeRequests;
    private static final ConcurrentHashMap defaultRequests;
    private static final ConcurrentHashMap requestMaps;

    public interface BitmapLoader {
        Bitmap loadImage(String imgId);
    }

    public interface BitmapTransform {
        Bitmap transform(Bitmap bitmap);
    }

    public interface LoadListener {
        void onLoaded(String imgId, Bitmap bitmap);
    }

    public interface DisplayCallback {
        void showPlaceholder(Object displayTarget, int placeholderId);

        void showBitmap(Object displayTarget, Bitmap bitmap);
    }

    static {
        // Disk reads and downloads run on separate tagged queues with their own limits of two and
        // five, so downloads do not take the slots disk loads need.
        TaskQueues.setMaxConcurrent("image_task", 2);
        TaskQueues.setMaxConcurrent("web_image_task", 5);
        freeNodes = new LinkedList();
        activeNodes = new LinkedList();
        freeRequests = new LinkedList();
        defaultBitmapCache = new ConcurrentHashMap();
        bitmapCaches = new ConcurrentHashMap();
        defaultRequests = new ConcurrentHashMap();
        requestMaps = new ConcurrentHashMap();
    }

    /**
     * Returns a cached bitmap or null; on a miss a load is still queued and its result cached, so
     * a later call can hit.
     */
    public static Bitmap loadBitmap(String url) {
        return loadBitmapWithListenerInternal(url, null, null, null);
    }

    /**
     * 自带缓存
     *
     * @param imgId              图片id
     * @param imageViewToDisplay view
     * @param placeholderId      占位图
     */
    public static Bitmap loadBitmapInto(String imgId, ImageView imageViewToDisplay, int placeholderId) {
        return loadBitmapInternal(imgId, null, null, DefaultDisplayCallback.getInstance(), imageViewToDisplay, placeholderId);
    }

    /**
     * 自带缓存
     *
     * @param imgId       图片id
     * @param transform   转换
     * @param viewKey     图片的容器
     * @param placeholder 占位图
     */
    public static Bitmap loadBitmapWithKey(String imgId, BitmapTransform transform, Object viewKey, int placeholder) {
        return loadBitmapInternal(imgId, null, transform, DefaultDisplayCallback.getInstance(), viewKey, placeholder);
    }

    /**
     * 自带缓存
     *
     * @param imgId       图片id
     * @param transform   转换
     * @param viewKey     图片的容器
     * @param placeholder 占位图
     */
    public static Bitmap loadBitmapWithCallback(String imgId, BitmapTransform transform, DisplayCallback callback, Object viewKey, int placeholder) {
        return loadBitmapInternal(imgId, null, transform, callback, viewKey, placeholder);
    }

    /**
     * 自带缓存
     *
     * @param imgId       图片id
     * @param viewKey     图片的容器
     * @param placeholder 占位图
     */
    public static Bitmap loadBitmapWithTarget(String imgId, DisplayCallback displayCallback, Object viewKey, int placeholder) {
        return loadBitmapInternal(imgId, null, null, displayCallback, viewKey, placeholder);
    }

    private static Bitmap loadBitmapInternal(String imgId, BitmapLoader loader,
                                             BitmapTransform transform, DisplayCallback displayCallback, Object viewKey, int placeholderId) {
        if (TextUtils.isEmpty(imgId)) {
            if (displayCallback != null) {
                if (placeholderId > 0) {
                    displayCallback.showPlaceholder(viewKey, placeholderId);
                }
            }
            return null;
        }
        Bitmap bitmap = getCachedBitmap(imgId, transform);
        if (bitmap != null) {
            // Detaches the view from any older pending request, so a slower earlier load cannot
            // overwrite this bitmap when it finishes.
            cancelTarget(viewKey);
            if (displayCallback != null) {
                displayCallback.showBitmap(viewKey, bitmap);
            }
            return bitmap;
        } else {
            if (displayCallback != null) {
                if (placeholderId > 0) {
                    displayCallback.showPlaceholder(viewKey, placeholderId);
                }
            }
            // The placeholder is shown before queuing, and the image reaches the view only through
            // the callback, since null is returned here.
            submitTarget(imgId, loader, transform, displayCallback, viewKey);
            return null;
        }
    }

    /**
     * For a non-null view already waiting on some request, its node is unlinked from that chain
     * and rebound, so the view waits on one load only and just the latest requested image reaches
     * it.
     */
    private static void submitTarget(String imgId, BitmapLoader loader,
                              BitmapTransform transform, DisplayCallback displayCallback, Object viewKey) {
        RequestNode node;
        lock.lock();
        node = findNodeByTarget(viewKey);
        if (node != null) {
            if (node.prev != null) {
                node.prev.next = node.next;
            }
            if (node.next != null) {
                node.next.prev = node.prev;
            }
            node.bindCallback(viewKey, displayCallback);
        } else {
            node = (RequestNode) freeNodes.poll();
            if (node != null) {
                node.bindCallback(viewKey, displayCallback);
            } else {
                node = new RequestNode(viewKey,displayCallback);
            }

            // Nodes for a null view key are not tracked, so they can never be found or cancelled;
            // they are still delivered with a null target.
            if (viewKey != null) {
                activeNodes.addFirst(node);
            }
        }

        // A second ask for the same id and transform attaches its node to the running request
        // instead of loading again.
        LoadRequest request = getRequest(imgId, transform);
        if (request != null) {
            request.attachNode(node);
        } else {
            request = newRequest(imgId, loader, transform, node);
            putRequest(imgId,transform,request);
            TaskQueues.executeTagged("image_task", request);
        }
        lock.unlock();
    }

    private static Bitmap loadBitmapWithListenerInternal(String imgId, BitmapLoader loader,
                                                         BitmapTransform transform, LoadListener listener) {
        if (TextUtils.isEmpty(imgId)) {
            return null;
        }
        Bitmap bitmap = getCachedBitmap(imgId, transform);
        if (bitmap != null) {
            if (listener != null) {
                listener.onLoaded(imgId, bitmap);
            }
            return bitmap;
        } else {
            submitListener(imgId, loader, transform, listener);
            return null;
        }
    }

    /**
     * Listener nodes are never put in activeNodes, so they cannot be moved or cancelled; each call
     * adds one more node and one more onLoaded call.
     */
    private static void submitListener(String imgId, BitmapLoader loader, BitmapTransform transform, LoadListener listener) {
        lock.lock();
        RequestNode node;
        LoadRequest request;
        node = (RequestNode) freeNodes.poll();
        if (node != null) {
            node.bindListener(listener);
        } else {
            node = new RequestNode(listener);
        }
        request = getRequest(imgId, transform);
        if (request != null) {
            request.attachNode(node);
        } else {
            request = newRequest(imgId, loader, transform, node);
            putRequest(imgId, transform, request);
            TaskQueues.executeTagged("image_task", request);
        }
        lock.unlock();
    }

    public static Bitmap loadBitmapAsync(String imgId, LoadListener listener) {
        return loadBitmapWithListenerInternal(imgId, null, null, listener);
    }

    /**
     * A SoftReference already cleared by the garbage collector counts as a miss and its entry is
     * dropped.
     */
    private static Bitmap getCachedBitmap(String imgId, BitmapTransform transform) {
        ConcurrentHashMap cache = getBitmapCacheFor(transform);
        SoftReference ref;
        Bitmap bitmap;
        if (cache.containsKey(imgId)) {
            ref = (SoftReference) cache.get(imgId);
            if (ref != null) {
                bitmap = (Bitmap) ref.get();
                if (bitmap != null) {
                    return bitmap;
                } else {
                    cache.remove(imgId);
                }
            }
        }
        return null;
    }

    /**
     * Transforms are told apart only by toString(): two transforms with equal toString() share one
     * cache, so a transform must return a distinct string whenever its output differs.
     */
    private static ConcurrentHashMap getBitmapCacheFor(BitmapTransform transform) {
        ConcurrentHashMap cache;
        if (transform == null) {
            cache = defaultBitmapCache;
        } else {
            cache = bitmapCaches;
            cache = (ConcurrentHashMap) cache.get(transform.toString());
            if (cache == null) {
                cache = new ConcurrentHashMap();
                bitmapCaches.put(transform.toString(), cache);
            }
        }
        return cache;
    }

    /**
     * Linear scan comparing by identity (==), not equals(); a node whose weakly held view has been
     * collected never matches.
     */
    private static RequestNode findNodeByTarget(Object viewKey) {
        RequestNode node;
        Object target;
        if (viewKey == null) {
            return null;
        }
        Iterator it = activeNodes.listIterator();
        while (it.hasNext()) {
            node = (RequestNode) it.next();
            target = null;
            if (node.target != null) {
                target = node.target.get();
            }
            if (viewKey == target) {
                return node;
            }
        }
        return null;
    }

    private static LoadRequest newRequest(String url, BitmapLoader loader,
                                          BitmapTransform transform, RequestNode node) {
        LoadRequest request = (LoadRequest) freeRequests.poll();
        if (request != null) {
            request.init(url, loader, transform, node);
            return request;
        }
        return new LoadRequest(url, loader, transform, node);
    }

    private static LoadRequest getRequest(String imgId, BitmapTransform transform) {
        return (LoadRequest) getRequestMapFor(transform).get(imgId);
    }

    private static ConcurrentHashMap getRequestMapFor(BitmapTransform transform) {
        ConcurrentHashMap map;
        if (transform == null) {
            map = defaultRequests;
        } else {
            map = requestMaps;
            map = (ConcurrentHashMap) map.get(transform.toString());
            if (map == null) {
                map = new ConcurrentHashMap();
                requestMaps.put(transform.toString(), map);
            }
        }
        return map;
    }

    /**
     * The node is unlinked from its request chain and pooled, so that request will no longer call
     * back into this view.
     */
    private static void cancelTarget(Object viewKey) {
        RequestNode node;
        if (viewKey == null) {
            return;
        }
        lock.lock();
        node = findNodeByTarget(viewKey);
        if (node != null) {
            if (node.prev != null) {
                node.prev.next = node.next;
            }
            if (node.next != null) {
                node.next.prev = node.prev;
            }
            node.clear();
            freeNodes.addLast(node);
            activeNodes.remove(node);
        }
        lock.unlock();
    }

    /**
     * Removes the map entry first, so new asks start a fresh task instead of joining one being
     * delivered. Successes and failures arrive on the main thread; failures carry a null bitmap.
     * The disk-to-network handoff arrives on a worker thread with no waiters attached.
     */
    private static void deliverRequest(LoadRequest request) {
        Object target;

        if (request == null) {
            return;
        }

        lock.lock();
        removeRequest(request.key, request.transform);

        // The next node is saved here because clear() wipes the link. The lock is held for the
        // whole walk.
        RequestNode node = request.head.next;
        while (node != null) {
            RequestNode next = node.next;

            // ReentrantLock counts holds per thread, so these inner lock/unlock pairs add and drop
            // one hold each and never block against the outer lock.
            lock.lock();
            activeNodes.remove(node);
            lock.unlock();

            if (node.callback != null) {
                // A collected view yields a null target; a softly held callback that has been
                // cleared is skipped.
                target = node.target == null ? null : node.target.get();
                DisplayCallback callback = (DisplayCallback) node.callback.get();
                if (callback != null) {
                    // On failure request.bitmap is null, and DefaultDisplayCallback ignores a null
                    // bitmap, so the placeholder stays visible.
                    callback.showBitmap(target, request.bitmap);
                }
            }
            if (node.listener != null) {
                node.listener.onLoaded(request.key, request.bitmap);
            }

            node.clear();
            lock.lock();
            freeNodes.addLast(node);
            lock.unlock();

            node = next;
        }

        // Key and chain are cleared and the object goes to freeRequests, where newRequest may hand
        // it out again.
        recycleRequest(request);
        lock.unlock();
    }

    private static void recycleRequest(LoadRequest request) {
        if (request == null) {
            return;
        }
        request.reset();
        freeRequests.addLast(request);
    }

    private static void removeRequest(String imgId, BitmapTransform transform) {
        getRequestMapFor(transform).remove(imgId);
    }

    /**
     * Stored softly so memory pressure can reclaim cached bitmaps; getCachedBitmap then treats the
     * cleared entry as a miss.
     */
    private static void putBitmap(String imgId, BitmapTransform transform, Bitmap bitmap) {
        getBitmapCacheFor(transform).put(imgId, new SoftReference(bitmap));
    }

    private static Handler getMainHandler() {
        return mainHandler;
    }

    private static ReentrantLock getLock() {
        return lock;
    }

    private static void putRequest(String key, BitmapTransform transform, LoadRequest request) {
        getRequestMapFor(transform).put(key, request);
    }

    private static void finishRequest(LoadRequest request) {
        deliverRequest(request);
    }

    private static LoadRequest obtainRequest(String key, BitmapLoader loader, BitmapTransform transform, RequestNode node) {
        return newRequest(key, loader, transform, node);
    }

    static void putBitmapCache(String key, BitmapTransform transform, Bitmap bitmap) {
        putBitmap(key, transform, bitmap);
    }


    /**
     * Bound to the main looper, so every display callback and listener reached through
     * deliverRequest runs on the UI thread, where touching views is allowed.
     */
    private static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            // 65536 is the only message sent, posted by LoadRequest after each finished load.
            if (message.what == 65536) {
                finishRequest((LoadRequest) message.obj);
            }
        }
    }

    /**
     * One waiter in a request's doubly linked chain, holding either a view target with its display
     * callback or a listener. The view is weakly held so a pending load does not keep a discarded
     * view alive; prev and next are cleared whenever the node is rebound or pooled.
     */
    private static class RequestNode {
        public WeakReference target;
        public SoftReference callback;
        public LoadListener listener;
        public RequestNode prev;
        public RequestNode next;

        RequestNode() {
        }

        RequestNode(Object target, DisplayCallback callback) {
            this.target = new WeakReference(target);
            this.callback = new SoftReference(callback);
        }

        RequestNode(LoadListener listener) {
            this.listener = listener;
        }

        public void clear() {
            this.target = null;
            this.callback = null;
            this.listener = null;
            this.prev = null;
            this.next = null;
        }

        public void bindCallback(Object target, DisplayCallback callback) {
            this.target = new WeakReference(target);
            this.callback = new SoftReference(callback);
            this.listener = null;
            this.prev = null;
            this.next = null;
        }

        public void bindListener(LoadListener listener) {
            this.target = null;
            this.callback = null;
            this.listener = listener;
            this.prev = null;
            this.next = null;
        }
    }

    /**
     * A queued load for one id and transform. head is a permanent empty sentinel, so the first
     * real waiter is head.next and unlinking a node never special-cases the front.
     */
    private static class LoadRequest extends ManagedTask {
        public String key;
        public BitmapLoader loader;
        public BitmapTransform transform;
        public Bitmap bitmap;
        public RequestNode head;

        LoadRequest(String key, BitmapLoader loader, BitmapTransform transform, RequestNode nodeToPut) {
            this.head = new RequestNode();
            this.init(key, loader, transform, nodeToPut);
        }

        @Override
        protected void runTask() {
            // A null loader marks the first, disk-only pass; the network pass always carries
            // NetworkImageLoader.
            if (this.loader == null) {
                this.bitmap = DiskBitmapLoader.getInstance().loadImage(this.key);
                if (this.bitmap == null) {
                    // 本地没有缓存时转到网络下载队列
                    String key = this.key;
                    BitmapTransform transform = this.transform;
                    LoadRequest request;
                    // Waiters are detached first so finishRequest delivers to nobody, removes the
                    // map entry and recycles this object; they are then attached to a fresh
                    // network request under the same key. Key and transform are copied beforehand
                    // because recycling clears them and obtainRequest may hand this very object
                    // back from the pool. Holding the lock throughout keeps a new ask from finding
                    // the key unmapped and starting a duplicate disk load.
                    ImageTaskManager.getLock().lock();
                    RequestNode node = this.head.next;
                    this.head.next = null;
                    ImageTaskManager.finishRequest(this);
                    request = ImageTaskManager.obtainRequest(key, NetworkImageLoader.getNetworkLoader(), transform, node);
                    ImageTaskManager.putRequest(key, transform, request);
                    TaskQueues.executeTagged("web_image_task", request);
                    ImageTaskManager.getLock().unlock();
                    return;
                }
            } else {
                this.bitmap = this.loader.loadImage(this.key);
            }
            // The transformed bitmap is the one cached and delivered, under the transform's own
            // cache map.
            if (this.bitmap != null && this.transform != null) {
                this.bitmap = this.transform.transform(this.bitmap);
            }

            // A failed load still posts, so waiters are released, the map entry is removed and a
            // later ask can retry.
            if (this.bitmap == null) {
                Message failMsg = ImageTaskManager.getMainHandler().obtainMessage(65536);
                failMsg.obj = this;
                ImageTaskManager.getMainHandler().sendMessage(failMsg);
                return;
            }

            // Cached before posting, so an ask arriving before the main thread delivers hits the
            // cache instead of joining this request.
            ImageTaskManager.putBitmapCache(this.key, this.transform, this.bitmap);
            Message msg = ImageTaskManager.getMainHandler().obtainMessage(65536);
            msg.obj = this;
            ImageTaskManager.getMainHandler().sendMessage(msg);
        }

        /**
         * Pushes just after the sentinel, so waiters are notified newest first.
         */
        public void attachNode(RequestNode node) {
            if (node == null) {
                return;
            }

            node.next = this.head.next;
            this.head.next = node;
            node.prev = this.head;
            if (node.next != null) {
                node.next.prev = node;
            }
        }

        public void reset() {
            this.key = null;
            this.loader = null;
            this.transform = null;
            this.bitmap = null;
            this.head.next = null;
        }

        public void init(String key, BitmapLoader loader, BitmapTransform transform, RequestNode firstNode) {
            this.key = key;
            this.loader = loader;
            this.transform = transform;
            this.head.next = firstNode;
            if (firstNode != null) {
                firstNode.prev = this.head;
            }
        }
    }
}
