/*
 * Keeps the top-bar push messages in memory, mirrors them and the ids already received into
 * PushStorage, and drives a PushMessageFrameLayout that shows the ones meant for the current page.
 * loadPushMessages first shows the cached messages for the page, then fetches newer ones using the
 * stored max id and id list. The response is merged by applyPushResponse, filtered again and
 * applied to the layout. Each layout has at most one pending auto-close task; when it fires it
 * dismisses the head message and schedules the next, so timed messages close one after another.
 * sLock guards the message and id lists, and sLayoutLock guards layout updates.
 */
package app.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import api.RequestCodes;
import app.context.AppContext;
import app.notice.ApiResponse;
import app.notice.ApiResponse.MessageItem;
import app.notice.ApiResponse.MessageList;
import notice.NoticeBar;
import push.PushApi;
import push.store.PushStorage;

import com.sysato.comic.push.layout.PushMessageFrameLayout;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class PushMessageManager {

    /**
     * Re-sorted with the MessageItem comparator after every merge or insert; it is public, so
     * other code can reach it without taking sLock.
     */
    public static ArrayList<MessageItem> pushMessages = new ArrayList<>();
    /**
     * Ids already received; persisted with savePushMessageIdList, and the stored copy is passed to
     * each fetch. Merges append to it without checking, so repeats can occur.
     */
    public static ArrayList<Integer>     pushedIds    = new ArrayList<>();

    private static final ReentrantReadWriteLock sLock       = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock sLayoutLock = new ReentrantReadWriteLock();

    /**
     * Weak keys let an entry go away once its layout is collected; the value is the close task
     * currently posted on that layout.
     */
    private static final WeakHashMap<PushMessageFrameLayout, Runnable> sPendingClose = new WeakHashMap<>();

    /**
     * A null layout is a no-op; otherwise the update runs under sLayoutLock.
     */
    private static void setLayoutMessages(ArrayList<MessageItem> messages,
                                          PushMessageFrameLayout layout) {
        sLayoutLock.writeLock().lock();
        if (layout != null) {
            layout.setMessages(messages);
        }
        sLayoutLock.writeLock().unlock();
    }

    /**
     * Merges one server response under the write lock in two phases. First, ids listed as closed
     * are removed from the memory list, the stored message list, pushedIds and the stored id list;
     * this runs only when closedMessageIds is non-empty. Second, new items are deduplicated and
     * merged; this runs only when items is non-empty.
     */
    private static void applyPushResponse(Context context, MessageList list) {
        sLock.writeLock().lock();

        if (list.closedMessageIds != null && list.closedMessageIds.length > 0) {
            for (String id : list.closedMessageIds) {
                if (!TextUtils.isEmpty(id)) {
                    // Blank ids are skipped; each id is parsed to int, and every matching entry is
                    // removed, not just the first.
                    int closedId = Integer.parseInt(id);
                    for (Iterator<MessageItem> iterator = pushMessages.iterator(); iterator.hasNext(); ) {
                        if (closedId == iterator.next().id) {
                            iterator.remove();
                        }
                    }
                }
            }

            ArrayList<MessageItem> serveList = PushStorage.loadServePushMessages(context);
            // The stored list is written back only when it had entries.
            if (!serveList.isEmpty()) {
                for (String id : list.closedMessageIds) {
                    if (!TextUtils.isEmpty(id)) {
                        int closedId = Integer.parseInt(id);
                        for (Iterator<MessageItem> iterator = serveList.iterator(); iterator.hasNext(); ) {
                            if (closedId == iterator.next().id) {
                                iterator.remove();
                            }
                        }
                    }
                }
                PushStorage.saveServePushMessages(context, serveList);
            }

            for (String id : list.closedMessageIds) {
                if (!TextUtils.isEmpty(id)) {
                    int closedId = Integer.parseInt(id);
                    for (Iterator<Integer> iterator = pushedIds.iterator(); iterator.hasNext(); ) {
                        if (closedId == iterator.next()) {
                            iterator.remove();
                        }
                    }
                }
            }

            ArrayList<Integer> pushedIdList = PushStorage.loadPushMessageIds(context);
            if (!pushedIdList.isEmpty()) {
                for (String id : list.closedMessageIds) {
                    if (!TextUtils.isEmpty(id)) {
                        int closedId = Integer.parseInt(id);
                        for (Iterator<Integer> iterator = pushedIdList.iterator(); iterator.hasNext(); ) {
                            if (closedId == iterator.next()) {
                                iterator.remove();
                            }
                        }
                    }
                }

                PushStorage.savePushMessageIdList(context, pushedIdList);
            }
        }

        if (list.items != null && list.items.length > 0) {

            ArrayList<MessageItem> listItems = new ArrayList<>();
            Collections.addAll(listItems, list.items);

            // Within one response, the first item seen for an id is kept, and later items with the
            // same id are collected into repeatItems and dropped; e.g. ids 4, 7, 4 become 4, 7.
            Set<Integer> hashIds = new HashSet<>();
            ArrayList<MessageItem> repeatItems = new ArrayList<>();
            for (MessageItem item : listItems) {
                if (hashIds.contains(item.id)) {
                    repeatItems.add(item);
                } else {
                    hashIds.add(item.id);
                }
            }

            for (MessageItem removeItem : repeatItems) {
                listItems.remove(removeItem);
            }

            // Each incoming item replaces at most one cached message with the same id, so the
            // fresh copy wins.
            if (!pushMessages.isEmpty()) {
                MessageItem temp;
                for (MessageItem serviceItem : listItems) {
                    for (Iterator<MessageItem> iterator = pushMessages.iterator(); iterator.hasNext(); ) {
                        temp = iterator.next();
                        if (temp != null && temp.id == serviceItem.id) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }

            for (MessageItem listItem : listItems) {
                pushedIds.add(listItem.id);
            }

            pushMessages.addAll(listItems);
            // new MessageItem() serves as the Comparator, so MessageItem carries both the data and
            // the ordering.
            Collections.sort(pushMessages, new MessageItem());

            // The stored list gets the same replace-by-id merge, but only items with a positive id
            // are saved, so items with id 0 or below live only in memory.
            ArrayList<MessageItem> serve = PushStorage.loadServePushMessages(context);

            for (MessageItem added : listItems) {
                for (MessageItem p : serve) {
                    if (added.id == p.id) {
                        serve.remove(p);
                        break;
                    }
                }
            }

            // 保存到本地
            for (MessageItem item : listItems) {
                if (item.id > 0) {
                    serve.add(item);
                }
            }
            Collections.sort(serve, new MessageItem());
            PushStorage.saveServePushMessages(context, serve);

            // The max id is raised first; clearing and then saving replaces the stored ids with
            // the full in-memory pushedIds.
            saveMaxPushId(context);
            PushStorage.clearPushMessageIds(context);
            PushStorage.savePushMessageIdList(context, pushedIds);
        }

        sLock.writeLock().unlock();
    }

    /**
     * Package-level entry to the merge, used by the fetch callback.
     */
    static void onPushResponse(Context context, MessageList list) {
        applyPushResponse(context, list);
    }

    /**
     * Only the head of the sorted list is considered, and only when its closeAfter is positive. A
     * head without a timer returns null even if later messages have one, which ends the auto-close
     * chain.
     */
    private static ApiResponse.MessageItem getFirstDuePush(ArrayList<MessageItem> messages) {
        ApiResponse.MessageItem item = null;

        sLock.readLock().lock();
        if (messages != null && !messages.isEmpty()) {
            ApiResponse.MessageItem temp = messages.get(0);
            if (temp.closeAfter > 0) {
                item = temp;
            }
        }
        sLock.readLock().unlock();

        return item;
    }

    static ArrayList<MessageItem> getPushMessagesForPage(String page) {
        return filterPushMessages(page);
    }
    private static void scheduleDelayedPush(final Context context,
                                            final String page,
                                            final ArrayList<MessageItem> messages,
                                            final PushMessageFrameLayout layout) {
        if (layout != null) {
            // Cancels the task already posted for this layout before a new one is posted, so
            // repeated refreshes don't stack timers.
            layout.removeCallbacks(sPendingClose.remove(layout));

            final MessageItem duePush = getFirstDuePush(messages);
            if (duePush != null) {
                Runnable close = new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the message, then scheduleNextPush refilters and gives the new
                        // head its timer.
                        dismissPushMessage(context, layout, duePush.id);
                        scheduleNextPush(context, page, layout);
                    }
                };
                sPendingClose.put(layout, close);
                // The delay is closeAfter seconds; e.g. closeAfter 5 posts the task 5,000 ms
                // later.
                layout.postDelayed(close, 1000 * duePush.closeAfter);
            }
        }
    }

    /**
     * Adds or replaces one message locally without updating the stored max id.
     */
    public static void addPushMessage(Context context, MessageItem item) {
        insertPushMessage(context, item, false);
    }

    /**
     * Replaces any message with the same id in memory and in the stored list and re-sorts both,
     * then moves the id to the end of pushedIds and of the stored id list. Each loop removes one
     * match and breaks at once, which ends the for-each before it touches the changed list again.
     */
    private static void insertPushMessage(Context context, MessageItem item, boolean saveMaxId) {
        sLock.writeLock().lock();
        for (MessageItem tempItem : pushMessages) {
            if (item.id == tempItem.id) {
                pushMessages.remove(tempItem);
                break;
            }
        }

        pushMessages.add(item);
        Collections.sort(pushMessages, new MessageItem());

        ArrayList<MessageItem> serve = PushStorage.loadServePushMessages(context);

        for (MessageItem s : serve) {
            if (item.id == s.id) {
                serve.remove(s);
                break;
            }
        }

        serve.add(item);
        Collections.sort(serve, new MessageItem());
        PushStorage.saveServePushMessages(context, serve);

        for (Integer id : pushedIds) {
            if (id == item.id) {
                // id is an Integer, so this calls remove(Object) and drops the value, not the
                // element at that index.
                pushedIds.remove(id);
                break;
            }
        }
        pushedIds.add(item.id);

        ArrayList<Integer> idList = PushStorage.loadPushMessageIds(context);
        for (Integer id : idList) {
            if (id == item.id) {
                idList.remove(id);
                break;
            }
        }

        idList.add(item.id);
        PushStorage.savePushMessageIdList(context, idList);

        if (saveMaxId) {
            saveMaxPushId(context);
        }
        sLock.writeLock().unlock();
    }

    /**
     * Builds the page's list under the read lock. Once-per-day messages are skipped when
     * shownTimes equals today's day of year, the value markShownToday writes.
     */
    private static ArrayList<MessageItem> filterPushMessages(String page) {
        sLock.readLock().lock();

        ArrayList<MessageItem> onPageItems = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        for (int i = 0, size = pushMessages.size(); i < size; i++) {
            MessageItem item = pushMessages.get(i);
            if (item.isOncePerDay() && today == item.shownTimes) {
                continue;
            }

            for (String p : item.inPages) {
                // && binds tighter than ||, so this reads: exact page match, or "all", or "root"
                // only on home, channel, forum or mycenter. E.g. inPages ["root"] matches "forum"
                // but not "detail".
                if (page.equals(p)
                        || "all".equals(p)
                        || "root".equals(p)
                        && (page.equals("home")
                        || page.equals("channel")
                        || page.equals("forum")
                        || page.equals("mycenter"))) {
                    onPageItems.add(item);
                    break;
                }
            }
        }

        sLock.readLock().unlock();

        return onPageItems;
    }

    /**
     * Reschedules auto-close for a list that is already filtered; used after a fetch so the fresh
     * head gets its timer.
     */
    static  void refreshPushLayout(final Context context,
                                          final String page,
                                          final ArrayList<MessageItem> messages,
                                          final PushMessageFrameLayout layout) {
        scheduleDelayedPush(context, page, messages, layout);
    }

    static void updateLayout(ArrayList<MessageItem> onPageItems, PushMessageFrameLayout layout) {
        setLayoutMessages(onPageItems, layout);
    }

    private static void fetchPushMessages(final Context context,
                                          final String page,
                                          int maxId,
                                          String pushedIds,
                                          final PushMessageFrameLayout layout) {
        PushApi.fetchTopBarMessages(maxId, pushedIds, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                // The merge, layout update and scheduling run only when the code is SUCCESS, data
                // is present, status is "success" and payload is non-null; any other response
                // changes nothing.
                if (RequestCodes.SUCCESS == response.code
                        && response.data != null) {
                    ApiResponse apiResponse = (ApiResponse) response.data;
                    if ("success".equals(apiResponse.status)
                            && apiResponse.payload != null) {
                        onPushResponse(context, apiResponse.payload);
                        final ArrayList<MessageItem> onPageMessages = getPushMessagesForPage(page);
                        updateLayout(onPageMessages, layout);
                        refreshPushLayout(context, page, onPageMessages, layout);
                    }
                }
            }
        });
    }

    /**
     * Reports the closed id to the server; no callback is passed.
     */
    private static void cancelNotification(int id) {
        PushApi.closeTopBarMessage(id, null);
    }
    public static void scheduleNextPush(Context context, String page,
                                        PushMessageFrameLayout layout) {
        scheduleDelayedPush(context, page, filterPushMessages(page), layout);
    }

    /**
     * Shows cached matches right away, then fetches; the fetch callback repeats the filter, layout
     * update and scheduling with the merged data.
     */
    public static void loadPushMessages(Context context, String page,
                                        PushMessageFrameLayout layout) {
        ArrayList<MessageItem> onPageItems = filterPushMessages(page);
        setLayoutMessages(onPageItems, layout);
        scheduleDelayedPush(context, page, onPageItems, layout);

        fetchPushMessages(context, page, PushStorage.getMaxId(context),
                PushStorage.getPushMessageIds(context), layout);
    }

    /**
     * Empties memory and storage together and resets the stored max id, all under one write lock.
     */
    public static void clearAllPushMessages(Context context) {
        sLock.writeLock().lock();

        PushStorage.clearServePushMessages(context);
        PushStorage.clearPushMessageIds(context);

        pushMessages.clear();
        pushedIds.clear();

        PushStorage.resetMaxId(context);
        sLock.writeLock().unlock();
    }

    /**
     * Unlike removeFromMessageList, this removes every entry with the id, from both lists in
     * memory and in storage.
     */
    public static void removePushMessage(Context context, MessageItem messageItem) {
        sLock.writeLock().lock();
        for (Iterator<MessageItem> iterator = pushMessages.iterator(); iterator.hasNext(); ) {
            if (messageItem.id == iterator.next().id) {
                iterator.remove();
            }
        }

        ArrayList<MessageItem> localItems = PushStorage.loadServePushMessages(context);
        for (Iterator<MessageItem> iterator = localItems.iterator(); iterator.hasNext(); ) {
            if (messageItem.id == iterator.next().id) {
                iterator.remove();
            }
        }

        PushStorage.saveServePushMessages(context, localItems);

        for (Iterator<Integer> iterator = pushedIds.iterator(); iterator.hasNext(); ) {
            if (messageItem.id == iterator.next()) {
                iterator.remove();
            }
        }

        ArrayList<Integer> pushIdList = PushStorage.loadPushMessageIds(context);
        for (Iterator<Integer> iterator = pushIdList.iterator(); iterator.hasNext(); ) {
            if (messageItem.id == iterator.next()) {
                iterator.remove();
            }
        }
        PushStorage.savePushMessageIdList(context, pushIdList);
        sLock.writeLock().unlock();
    }

    /**
     * Drops the message from memory, removes its view, reports the close to the server, then
     * records today's day for it in the stored copy if it is once-per-day.
     */
    public static void dismissPushMessage(Context context, PushMessageFrameLayout layout, int id) {
        removeFromMessageList(id);
        removeFromLayout(layout, id);
        cancelNotification(id);
        markShownToday(id, context);
    }

    /**
     * Removes only the first entry with the id.
     */
    public static void removeFromMessageList(int id) {
        sLock.writeLock().lock();
        if (!pushMessages.isEmpty()) {
            for (Iterator<MessageItem> iterator = pushMessages.iterator(); iterator.hasNext(); ) {
                MessageItem item = iterator.next();
                if (id == item.id) {
                    iterator.remove();
                    break;
                }
            }
        }
        sLock.writeLock().unlock();
    }

    private static void removeFromLayout(PushMessageFrameLayout layout, int id) {
        sLayoutLock.writeLock().lock();
        if (layout != null) {
            layout.removeMessageView(id);
        }
        sLayoutLock.writeLock().unlock();
    }

    /**
     * Only the topmost child is checked; its MessageItem tag is returned when that child is a
     * NoticeBar flagged closeWhenSwitch, otherwise null. layout must not be null.
     */
    public static ApiResponse.MessageItem getCurrentPushMessage(PushMessageFrameLayout layout) {
        MessageItem item = null;

        sLayoutLock.readLock().lock();
        int childCount = layout.getChildCount();
        if (childCount >= 1) {
            View lastVideoView = layout.getChildAt(childCount - 1);
            if (lastVideoView instanceof NoticeBar) {
                Object tag = lastVideoView.getTag();
                if (tag != null) {
                    MessageItem tempItem = (MessageItem) tag;
                    if (tempItem.closeWhenSwitch) {
                        item = tempItem;
                    }
                }
            }
        }
        sLayoutLock.readLock().unlock();
        return item;
    }

    /**
     * Raises the stored max to the largest pushed id and never lowers it; e.g. pushedIds [3, 9, 5]
     * with stored max 7 sets 9, while a stored max of 12 is kept. Its callers hold sLock.
     */
    private static void saveMaxPushId(Context context) {
        int maxId = PushStorage.getMaxId(context);
        ArrayList<Integer> ids = new ArrayList<>();
        for (Integer id : pushedIds) {
            ids.add(id);
        }

        if (ids.size() > 0) {
            Collections.sort(ids);
            int lastId = ids.get(ids.size() - 1);
            if (lastId > maxId) {
                PushStorage.setMaxId(AppContext.getApplication(), lastId);
            }
        }
    }

    /**
     * Changes only the stored list, not pushMessages, and only for once-per-day messages; the list
     * is saved even when no id matched.
     */
    private static void markShownToday(int id, Context context) {
        sLock.writeLock().lock();
        ArrayList<MessageItem> serveMessageList = PushStorage.loadServePushMessages(context);
        if (serveMessageList != null && serveMessageList.size() > 0) {
            for (ApiResponse.MessageItem item : serveMessageList) {
                if (id != item.id) {
                    continue;
                }

                if (item.isOncePerDay()) {
                    Calendar calendar = Calendar.getInstance();
                    item.shownTimes = calendar.get(Calendar.DAY_OF_YEAR);
                }
                break;
            }
            PushStorage.saveServePushMessages(context, serveMessageList);
        }
        sLock.writeLock().unlock();
    }
   /**
    * Looks up the layout in the activity and attaches both listeners; when findViewById finds
    * nothing, null is returned and no listeners are set.
    */
   public static PushMessageFrameLayout bindPushLayout(Activity activity,
                                                  int layoutId,
                                                  PushClickListener onClickListener,
                                                  PushCloseListener onCloseListener) {
         PushMessageFrameLayout layout = (PushMessageFrameLayout) activity.findViewById(layoutId);
        if (layout != null) {
            layout.setClickListener(onClickListener);
            layout.setCloseListener(onCloseListener);
        }

        return layout;
    }
}
