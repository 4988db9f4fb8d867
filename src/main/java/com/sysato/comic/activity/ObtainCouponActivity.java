/*
 * Shows a list of comics whose reading coupon can be claimed, and lets a logged-in user claim one.
 * onCreate builds the RecyclerView and adapter and registers for event-bus results. Each onResume
 * asks ComicApi for the list. The list, claim and error replies come back on the main thread
 * through the @Subscribe handlers, which update the adapter. The adapter's state number decides
 * between real rows and a single status row: 1 before data, 0 with rows, 3 when empty, 4 after a
 * list error.
 */
package com.sysato.comic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sysato.comic.R;
import com.sysato.comic.adapter.BaseAdapter2;
import com.sysato.comic.apps.LoginActivity;
import com.sysato.comic.layouts.holders.ComicItemHolder;
import com.sysato.comic.layouts.items.CategoryItemView;
import com.sysato.comic.logics.api.ComicApi;
import com.sysato.comic.models.PostResult;
import com.sysato.comic.models.coupon.CouponDetailResult;
import com.sysato.comic.utils.Utils;
import com.bravovio.image.ImageLoader;
import com.blankj.utilcode.util.ToastUtils;
import com.bravovio.web.ServiceError;

import java.util.ArrayList;
import java.util.Arrays;

import api.RequestCodes;
import app.account2.UserSession;
import app.comic.viewholder.BaseViewHolder;
import app.settings.UserSettings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ObtainCouponActivity extends TitleBarActivity {

    private CouponListAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Keeps the result's expireTime as the fallback end time for claimed coupons, then replaces
     * the rows with result.data. A null result shows the empty row (state 3).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getReadCouponResult(CouponDetailResult result) {
        if (result != null) {
            adapter.setServerTime(result.expireTime);
            adapter.setData(new ArrayList<Object>(Arrays.asList(result.data)), false);
        } else {
            adapter.setState(3);
        }
    }

    /**
     * The progress dialog opened by the obtain button is closed in every case. On success, the
     * comic id echoed back under "cartoon_id" in the request params marks the matching row. A
     * failed reply toasts the server message, and a null one toasts a generic failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void obtainReadCouponSuccess(PostResult result) {
        dismissProgressDialog();
        if (result != null) {
            if (result.isSuccess()) {
                ToastUtils.showShort(R.string.obtain_read_coupon_success);
                int comicId = result.params.getInt("cartoon_id");
                adapter.markCouponObtained(comicId);
            } else {
                ToastUtils.showShort(result.message);
            }
        } else {
            ToastUtils.showShort(R.string.obtain_read_coupon_failed);
        }
    }

    /**
     * Both requests share this handler and are told apart by request code. A list failure shows
     * the error row, while a claim failure closes the dialog and toasts. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestError(ServiceError error) {
        if (error.code == RequestCodes.GET_READ_COUPON_LIST) {
            adapter.setState(4);
        } else if (error.code == RequestCodes.OBTAIN_READ_COUPON) {
            dismissProgressDialog();
            ToastUtils.showShort(R.string.obtain_read_coupon_failed);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.read_coupon);
        setContentView(R.layout.activity_obtain_coupon);
        // Unregistered in onDestroy, so replies arriving while the activity is only stopped still
        // reach the handlers.
        registerEventBus();
        setHomeButtonEnabled();

        // The adapter must exist before onResume, because the result handlers use it without null
        // checks.
        checkLoginAndReward();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so returning from another screen refreshes the claim
        // status.
        initViews();
    }

    @Override
    public void onDestroy() {
        unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.obtain_read_coupon_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superConsumed;
        // The help item opens a help page and reports the event consumed; every other item goes to
        // TitleBarActivity.
        if (item.getItemId() == R.id.read_coupon_help) {
            openUri("http://feedbacks.comics.example/web/Feedbacks/solution?question_id=50");
            superConsumed = true;
        } else {
            superConsumed = super.onOptionsItemSelected(item);
        }
        return superConsumed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1000 reloads. Clearing first shows the single status
        // row until the new list arrives.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            adapter.clearData();
            initViews();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkLoginAndReward() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CouponListAdapter(this);
        adapter.setItemClickListener(couponClickListener);
        adapter.setRetryListener(retryListener);
        adapter.setObtainBtnListener(obtainClickListener);
        adapter.setEmptyText(R.string.no_read_coupon_obtain);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        adapter.setScreenInfo(metrics.widthPixels, metrics.heightPixels, UserSettings.getMangaMessageId(this));
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        ComicApi.getReadCouponList(eventBus);
    }

    private final View.OnClickListener obtainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logged-out users go to the login screen instead. The button tag must hold the comic
            // id as an Integer, or the cast fails.
            if (UserSession.isLoggedIn()) {
                int id = (Integer) v.getTag();
                showDialog("progress_dialog");
                ComicApi.obtainReadCoupon(id, eventBus);
            } else {
                Utils.openActivity(ObtainCouponActivity.this, LoginActivity.class);
            }
        }
    };

    private final View.OnClickListener couponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Row tags hold the CouponItem set in bindContentHolder. Its id and type become the
            // deep link that is opened.
            Object tag = v.getTag();
            if (tag != null) {
                CouponDetailResult.CouponItem item = (CouponDetailResult.CouponItem) tag;
                openUri(buildDeepLink(item.id, item.type, true));
            }
        }
    };

    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to the status row before fetching again.
            adapter.clearData();
            initViews();
        }
    };

    private class CouponListAdapter extends BaseAdapter2 {

        /**
         * End time shown for a claimed coupon whose own latelyExpireTime is not positive.
         */
        private long serverTime;
        private View.OnClickListener obtainBtnListener;
        /**
         * Read once when the adapter is built, and compared exactly with 320 below.
         */
        private float screenDpi = context.getResources().getDisplayMetrics().densityDpi;

        // Shrinks the title image to two thirds on 320 dpi screens
        private ImageLoader.BitmapTransform coverProcessor = new ImageLoader.BitmapTransform() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                // Example: at 320 dpi a 90x60 bitmap becomes 60x40, and integer division turns a
                // width of 100 into 66. The source bitmap is recycled, so only the returned one
                // may be used.
                if (screenDpi == 320) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    Bitmap readCouponBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth * 2 / 3, bitmapHeight * 2 / 3, true);
                    bitmap.recycle();
                    bitmap = readCouponBitmap;
                }
                return bitmap;
            }
        };

        public CouponListAdapter(Context context) {
            super(context);
            // Starts in the status-row state, so the first layout shows one row.
            state = 1;
        }

        public void setObtainBtnListener(View.OnClickListener listener) {
            obtainBtnListener = listener;
        }

        @Override
        public boolean isLoadMoreEnabled() {
            return false;
        }

        /**
         * isLoadMore is ignored and the list is always replaced. A null or empty list gives the
         * empty row (3); anything else gives content (0).
         */
        public void setData(ArrayList<Object> data, boolean isLoadMore) {
            this.data = data;
            if (this.data != null && this.data.size() != 0) {
                state = 0;
            } else {
                state = 3;
            }
            notifyDataSetChanged();
        }

        public void setServerTime(long time) {
            this.serverTime = time;
        }

        /**
         * Marks only the first row whose id matches as received and adds one to its usable coupon
         * count, then redraws. Assumes every item is a CouponItem.
         */
        public void markCouponObtained(int comicId) {
            if (data != null) {
                for (CouponDetailResult.CouponItem item : (ArrayList<CouponDetailResult.CouponItem>) (ArrayList) data) {
                    if (item.id == comicId) {
                        item.isReceive = true;
                        item.canUseCoupons++;
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Empties the same list object and returns to state 1, so one status row is counted.
         */
        public void clearData() {
            if (data != null) {
                data.clear();
            }
            state = 1;
            notifyDataSetChanged();
        }

        // The loading, empty and error states each take a single row
        @Override
        public int getContentCount() {
            // Any other state, including 0, counts the data rows.
            if (state == 1 || state == 3 || state == 4) {
                return 1;
            } else {
                return data == null ? 0 : data.size();
            }
        }

        @Override
        public BaseViewHolder createContentHolder() {
            return new ComicItemHolder(new CategoryItemView(ObtainCouponActivity.this));
        }

        @Override
        public void bindContentHolder(BaseViewHolder holder, int position) {
            // Reached only for content rows. A null entry skips binding and leaves the recycled
            // view unchanged.
            CouponDetailResult.CouponItem comic = (CouponDetailResult.CouponItem) data.get(position);
            CategoryItemView itemView = (CategoryItemView) holder.itemView;
            if (comic != null) {
                itemView.setCover(comic.imgUrl);
                itemView.setTitle(comic.title);
                itemView.setMark(comic.superscriptImage);
                itemView.setLike(comic.likeCount);
                itemView.setActor(comic.author);
                itemView.setContent(null);
                itemView.setEpisode(comic.episodesCount, comic.status);
                itemView.setWatchInfo(comic.type, comic.watchCount);
                itemView.setTitleImageWithCallback(comic.titleIconUrl, coverProcessor);
                itemView.setCoverTopLeftImage(comic.coverTopLeftIconUrl);
                itemView.setId(comic.id);
                itemView.setTag(comic);

                // Unclaimed coupons reset the coupon area. Claimed ones show the usable count with
                // latelyExpireTime when it is above zero; a value of 0 falls back to serverTime.
                itemView.showCoupon();
                if (!comic.isReceive) {
                    itemView.resetCoupon();
                } else {
                    long endTime;
                    if (comic.latelyExpireTime > 0) {
                        endTime = comic.latelyExpireTime;
                    } else {
                        endTime = serverTime;
                    }
                    itemView.setCouponInfo(comic.canUseCoupons, endTime);
                }

                itemView.setObtainBtnClickListener(obtainBtnListener);
                // Called after all the setters, and before the row's click listener is attached.
                itemView.refresh();
                itemView.setOnClickListener(itemClickListener);
            }
        }
    }

}
