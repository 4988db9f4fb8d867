/*
 * Records how long each named page stays current, stores page records and sessions in a local
 * database, and later uploads finished sessions as compressed JSON. A process-wide singleton holds
 * the current session id, the open page and its start time. Each trackPage call closes the
 * previous page and writes its record on a background queue. uploadTrackData builds a payload from
 * every session except the current one, and deletes stored records once the server reports
 * success.
 */
package app.track;

import task.ManagedTask;
import task.TaskQueues;

import android.content.Context;
import android.text.TextUtils;

import com.sysato.comic.page.data.PageTackDatabase;
import com.bravovio.ad.DeviceParams;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;
import app.storage.DeflateUtils;
import app.auth.AppConfig;
import api.RequestCodes;
import reading.session.PageRecord;
import reading.session.PageSession;
import app.comic.util2.Logger;

import java.util.List;

public class PageTracker {

    private static final String TAG = Logger.getTag(PageTracker.class);

    /**
     * endSession sets this to null, so the next getInstance builds a fresh tracker and reloads the
     * latest session id.
     */
    private static PageTracker instance;

    private Context context;

    private String currentPage;
    private String lastPage;

    /**
     * Id of the session row that is current, stamped into each PageRecord's count.
     */
    private int sessionId;

    /**
     * Written by appendPageTracks while the payload is built, and read by UploadTask after the
     * request to choose which records to delete.
     */
    private int maxSessionId;

    /**
     * Start time in milliseconds of the page that is open. 0 means no page has been tracked yet.
     */
    private long startTime;

    private PageTracker() {

    }

    /**
     * The context is stored only on the call that creates the instance. Later callers' contexts
     * are ignored.
     */
    public static synchronized PageTracker getInstance(Context context) {
        if (instance == null) {
            instance = new PageTracker();
            instance.setContext(context);
            instance.setSessionId(instance.loadSessionId(context));
        }
        Logger.debug(TAG, "getInstance: getSessionId = " + instance.getSessionId());
        return instance;
    }

    /**
     * Uses the latest stored session. If the table is empty, it inserts a new row and reads it
     * back, so the id comes from the stored row.
     */
    private int loadSessionId(Context context) {
        int id;
        PageSession pageSession = PageTackDatabase.getInstance(context)
                .pageSessionDao().getLatestSession();
        if (pageSession == null) {
            pageSession = new PageSession();
            PageTackDatabase.getInstance(context).pageSessionDao().insertSession(pageSession);
            pageSession = PageTackDatabase.getInstance(context).pageSessionDao().getLatestSession();
        }
        id = pageSession.sessionId;
        return id;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setSessionId(int id) {
        this.sessionId = id;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Adds a session row without changing sessionId on this instance. The new id is picked up only
     * by the next instance that loadSessionId creates.
     */
    public void insertNewSession() {
        PageSession pageSession = new PageSession();
        PageTackDatabase.getInstance(context).pageSessionDao().insertSession(pageSession);
    }

    /**
     * The order matters. Tracking "-1" first closes the last real page under the old session id,
     * then a new session row is added, and then the singleton is dropped.
     */
    public void endSession() {
        // 结束session使用 -1 作为exit标记
        trackPage("-1");
        insertNewSession();
        instance = null;
    }

    /**
     * Worked example: trackPage("A") at 1000 only starts the timer. trackPage("B") at 4000 stores
     * a record for A from 1000 to 4000 and restarts the timer at 4000. Nothing happens while
     * tracking is disabled.
     */
    public void trackPage(String name) {
        if (RequestCodes.isTrackingDisabled()) {
            return;
        }
        lastPage = currentPage;
        currentPage = name;
        // On the first call lastPage is null, so there is no previous page to record yet.
        if (startTime == 0 || lastPage == null) {// 首次打开应用
            startTime = System.currentTimeMillis();
        } else {// 非首次打开
            // The values are copied into finals because the fields change on the next call, before
            // the queued task may run. sessionId, by contrast, is read when the task runs.
            final String pageName = lastPage;
            final long pageStart = startTime;
            final long endTime = System.currentTimeMillis();
            startTime = endTime;
            TaskQueues.execute2(new ManagedTask(context) {
                @Override
                protected void runTask() {
                    PageRecord record = new PageRecord();

                    record.name = pageName;
                    record.startTime = pageStart;
                    record.endTime = endTime;
                    record.count = sessionId;
                    PageTackDatabase.getInstance(context).pageRecordDao().insert(record);

                }
            });
        }
    }

    public void uploadTrackData() {
        if (RequestCodes.isTrackingDisabled()) {
            return;
        }
        Logger.debug(TAG, "uploadPageTrackData: ");
        TaskQueues.execute2(new UploadTask(context));
    }

    /**
     * Appends one JSON array per finished session that has records, with arrays separated by
     * commas, for example [{"page_key":"A","start_time":1000,"end_time":4000}],[...]. The current
     * session is skipped because it is still collecting records.
     */
    private void appendPageTracks(Context context, StringBuilder sb) {
        List<PageSession> pageSessionList = PageTackDatabase.getInstance(context)
                .pageSessionDao().getAll();
        for (PageSession pageSession : pageSessionList) {
            if (pageSession.sessionId == sessionId) {// 当前会话, 跳过
                continue;
            }
            List<PageRecord> recordList = PageTackDatabase.getInstance(context)
                    .pageRecordDao().getPagesBySession(pageSession.sessionId);
            int recordCount = recordList.size();
            if (recordCount > 0) {
                // After the loop this holds the id of the last session, in getAll order, that had
                // records.
                maxSessionId = pageSession.sessionId;
                sb.append("[");
                for (PageRecord record : recordList) {
                    sb.append("{");
                    sb.append("\"page_key\"")
                            .append(":")
                            .append("\"").append(record.name).append("\"")
                            .append(",");
                    sb.append("\"start_time\"")
                            .append(":")
                            .append(record.startTime)
                            .append(",");
                    sb.append("\"end_time\"")
                            .append(":")
                            .append(record.endTime);
                    sb.append("}");
                    sb.append(",");
                }
                // Removes the comma after the last record object of this session.
                int lastCommaPos = sb.lastIndexOf(",");
                sb.deleteCharAt(lastCommaPos);
                sb.append("]");
                sb.append(",");
            }
        }
        // 只去掉末尾多余的逗号
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
    }

    /**
     * Builds {"timestamp": seconds, optional "access_token", "device": ..., "data": [session
     * arrays]}. The timestamp is milliseconds divided by 1000, and the token is included only when
     * it is non-empty.
     */
    private String buildUploadData(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        sb.append("\"timestamp\"").append(":")
                .append(System.currentTimeMillis() / 1000);
        if (!TextUtils.isEmpty(AppConfig.accessToken)) {
            sb.append(", \"access_token\"").append(":")
                    .append("\"").append(AppConfig.accessToken).append("\"");
        }
        sb.append(", \"device\"").append(":")
                .append(DeviceParams.buildDeviceObject(context));

        sb.append(", \"data\"").append(":").append("[");
        appendPageTracks(context, sb);
        sb.append("]");

        sb.append("}");
        Logger.debug(TAG, "buildUploadData: length = " + sb.length());
        return sb.toString();
    }

    /**
     * Builds the payload, deflate-compresses it and posts it synchronously on the task queue
     * thread. If the result is not a TrackResponse, or is not a success, nothing is deleted and
     * the records remain for a later upload.
     */
    public class UploadTask extends ManagedTask {
        public UploadTask(Context context) {
            super(context);
        }

        @Override
        protected void runTask() {
            String content = buildUploadData(context);
            byte[] requestBytes = DeflateUtils.compress(content);
            HttpRequest request = HttpRequest.create("https://service.example/api/track/page")
                    .setSerialProcess(true)
                    .setBody(requestBytes);
            Object result = WebTasks.fetchSync(request, TrackResponse.class);
            if (result instanceof TrackResponse) {
                TrackResponse response = (TrackResponse) result;
                Logger.debug(TAG, "work: result = " + response.toString());
                if (response.isSuccess()) {
                    Logger.debug(TAG, "work: mMaxSessionId = " + maxSessionId);
                    // maxSessionId was set while this same task built the payload, so the deletion
                    // matches what was sent.
                    PageTackDatabase.getInstance(context)
                            .pageRecordDao().deleteBefore(maxSessionId);
                }
            }
        }
    }
}
