/*
 * Binds comic page images into a RecyclerView through Fresco, sizing each row to the image's
 * aspect ratio at screen width and falling back across alternate hosts when a load fails. The
 * binder creates a ComicCoverView for each row and hands each PictureItem to its
 * PictureViewHolder. The holder either shows a retry icon or starts a Fresco request that carries
 * the holder's RequestListener. On failure, that listener records the error and then either
 * rewrites the item's URL to the next backup host or marks the item for retry. It then notifies
 * the adapter so bind runs again. Tapping retry or a linked picture mutates the item and triggers
 * a fresh bind or opens the link.
 */
package app.comic.detail;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sysato.comic.view.CircleProgressDrawable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import app.analytics.ShareTrackerHub;
import app.api2.CommentApi;
import com.blankj.utilcode.util.ScreenUtils;
import app.home.model.ComicPicturesResult;
import app.navigate.Navigator;
import app.navigation.CommentRouter;
import com.drakeet.multitype.ItemViewBinder;
import app.comic.util2.Logger;
import app.comic.util2.MangaImageDecodeOptionsBuilder;
import app.comic.util2.SpmReporter;
import app.comic.view.ComicCoverView;

public class PictureBinder extends ItemViewBinder {
    private static final String TAG = Logger.getTag(PictureBinder.class);
    /**
     * List supplied by the caller; every URI bound for loading is appended once, checked with
     * contains, so it accumulates the distinct request URIs this binder has issued.
     */
    private List items;
    /**
     * Alternate hosts, tried in array order after a failure; null turns off host switching
     * entirely and sends every failure straight to the retry state.
     */
    private String[] backupHosts;
    /**
     * Receives an adapter position after a successful load and after an item is switched to retry;
     * may be null, and every call site checks for that.
     */
    private Function1 callback;
    /**
     * Screen size is read once when the binder is built; the width sets each row's height and both
     * values form the decode resize target.
     */
    private int imageWidth = ScreenUtils.getScreenWidth();
    private int imageHeight = ScreenUtils.getScreenHeight();

    public PictureBinder(List items, String[] backupHosts, Function1 callback) {
        super();
        this.items= items;
        this.backupHosts = backupHosts;
        this.callback = callback;
        Logger.debug(TAG,"ReadPictureBinder: mBackupHosts = " + Arrays.toString(backupHosts));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((PictureViewHolder) holder, (PictureItem) item);
    }

    public void bindItem(PictureViewHolder holder, PictureItem item) {
        holder.bind(item);
    }

    @Override
    public PictureViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Context context = parent.getContext();
        // Rows are built in code rather than inflated, so the holder can cast itemView straight to
        // ComicCoverView.
        ComicCoverView coverView = new ComicCoverView(context);
        PictureViewHolder holder = new PictureViewHolder(coverView);
        return holder;
    }

    /**
     * Holds one row's views; its listener fields are per-holder instances that read the binder's
     * backupHosts and callback when they fire.
     */
    class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView image;
        ImageView retryIcon;
        TextView retryText;
        ImageView overlay;
        ComicCoverView binding;
        CircleProgressDrawable progressDrawable;

        /**
         * Attached to every request this holder starts; only success and failure act, the other
         * callbacks do nothing, and requiresExtraMap returns false so no extra maps are built.
         */
        private RequestListener requestListener = new RequestListener() {
            @Override
            public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {

            }

            @Override
            public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
                if (callback != null) {
                    // Reports this holder's adapter position at the moment the load finishes.
                    callback.invoke(getAdapterPosition());
                }
            }

            @Override
            public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
                // Every failure is tracked and recorded as a Crashlytics exception together with
                // its URL before any fallback is chosen.
                ShareTrackerHub.trackComicPictureLoadError(itemView.getContext(),
                        request.getSourceUri().toString(),
                        throwable);
                // 下载失败,在 crashlytics 上报异常, 统计失败率
                FirebaseCrashlytics.getInstance().log("onRequestFailure url: " +
                        request.getSourceUri().toString());
                FirebaseCrashlytics.getInstance().recordException(throwable);

                Logger.debug(TAG, "onRequestFailure: request = " + request.getSourceUri().toString());
                if (backupHosts != null) {
                    Logger.debug(TAG, "onRequestFailure: mBackupHosts = " + Arrays.toString(backupHosts));
                    Uri uri = request.getSourceUri();
                    int hostSize = backupHosts.length;
                    // With an empty backup array nothing further happens: the item keeps its URL
                    // and showRetry stays false.
                    if (hostSize > 0) {
                        String failureHost = uri.getHost();
                        Logger.debug(TAG,"onRequestFailure: failureHost = " +failureHost);
                        // A URI without a host gets neither a fallback host nor the retry state.
                        if (failureHost == null) {
                            return;
                        }

                        // 已经用过的host
                        int hostIndex = 0;
                        for (int i = 0; i < backupHosts.length; i++) {
                            hostIndex++;
                            String usedHost = backupHosts[i];
                            if (failureHost.equals(usedHost)) {
                                break;
                            }
                        }

                        // Reached when the last backup failed or the failing host was not a backup
                        // at all, so the row switches to its retry icon instead of loading again.
                        if (hostIndex >= hostSize) {
                            // 全都用过了, 还是失败, 显示错误状态
                            final String failureUrl = uri.toString();
                            // Finds the list entry whose stored URL equals the failed URL; only
                            // the first match is updated, and then the listener returns.
                            List list = getAdapter().getItems();
                            for (int i = 0; i < list.size(); i++) {
                                Object obj = list.get(i);
                                if (obj instanceof PictureItem) {
                                    final PictureItem item = (PictureItem) obj;
                                    if (failureUrl.equals(item.imageData.imageUrl)) {
                                        // 更新相应数据
                                        itemView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                item.showRetry = true;
                                                // Notifies the failed item's row, wherever this
                                                // holder has moved since.
                                                getAdapter().notifyItemChanged(getAdapter().getItems().indexOf(item));

                                                if (callback != null) {
                                                    callback.invoke(getAdapterPosition());
                                                }
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                        } else {
                            // 没有用过的, 或者第一个host 失败了, 使用其他host
                            final String newUrl = uri.toString().replace(failureHost,
                                    backupHosts[hostIndex]);
                            List list = getAdapter().getItems();
                            for (int i = 0; i < list.size(); i++) {
                                Object obj = list.get(i);
                                if (obj instanceof PictureItem) {
                                    final PictureItem item = (PictureItem) obj;
                                    if (uri.toString().equals(item.imageData.imageUrl)) {
                                        // 更新相应数据
                                        itemView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Storing the new URL and notifying the row makes
                                                // bind build a request to the next host; the
                                                // position check skips notification if the item has
                                                // left the list.
                                                item.imageData.imageUrl = newUrl;
                                                int position = getAdapter().getItems().indexOf(item);
                                                if (position >= 0) {
                                                    getAdapter().notifyItemChanged(position);
                                                }
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without backup hosts, any failure goes directly to the retry state.
                    final String failureUrl = request.getSourceUri().toString();
                    List list = getAdapter().getItems();
                    Logger.debug(TAG,"onRequestFailure: failureUrl = " +failureUrl);
                    for (int i = 0; i < list.size(); i++) {
                        Object obj = list.get(i);
                        if (obj instanceof PictureItem) {
                            final PictureItem item = (PictureItem) obj;
                            String itemUrl = item.imageData.imageUrl;
                            if (item.useFileScheme && itemUrl != null && !itemUrl.startsWith("http")) {
                                itemUrl = "file://" + itemUrl;
                            }
                            if (failureUrl.equals(itemUrl)) {
                                // 更新相应数据
                                itemView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.showRetry = true;
                                        getAdapter().notifyItemChanged(getAdapter().getItems().indexOf(item));

                                        if (callback != null) {
                                            callback.invoke(getAdapterPosition());
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onRequestCancellation(String requestId) {
                // do nothing
            }

            @Override
            public void onProducerStart(String requestId, String producerName) {
                // do nothing
            }

            @Override
            public void onUltimateProducerReached(String requestId, String producerName, boolean successful) {
                // do nothing
            }

            @Override
            public boolean requiresExtraMap(String requestId) {
                return false;
            }

            @Override
            public void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {

            }

            @Override
            public void onProducerFinishWithFailure(String requestId, String producerName, Throwable t, Map<String, String> extraMap) {

            }

            @Override
            public void onProducerFinishWithCancellation(String requestId, String producerName, Map<String, String> extraMap) {

            }

            @Override
            public void onProducerEvent(String requestId, String producerName, String eventName) {

            }
        };

        /**
         * Attached to the retry icon with the item as its tag. With backup hosts, it restarts from
         * the first backup by replacing the stored URL's host with backupHosts[0]; for example,
         * origin B with backups [A, B] becomes A. Without backups, it retries the same URL.
         */
        private View.OnClickListener retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureItem tag = (PictureItem) v.getTag();
                String url = tag.imageData.imageUrl;
                if (backupHosts != null) {
                    Uri oldUri = Uri.parse(url);
                    String originHost = oldUri.getHost();
                    // If the stored URL has no host or the array is empty, the click does nothing
                    // and the retry icon stays visible.
                    if (originHost == null || backupHosts.length <= 0) {
                        return;
                    }

                    String backupHost = backupHosts[0];
                    Logger.debug(TAG,"mBackupHosts = "+Arrays.toString(backupHosts));
                    if (backupHost == null) {
                        // 没有备用的 host, 不重试了
                        return;
                    }

                    Logger.debug(TAG, "onClick: backupHost  = " + backupHost +
                            " | originHost = " + originHost);

                    tag.imageData.imageUrl = url.replace(originHost, backupHost);
                    // Clearing showRetry before notifying lets bind take the loading branch with
                    // the rewritten URL.
                    tag.showRetry = false;
                    getAdapter().notifyItemChanged(getAdapterPosition());
                } else {
                    tag.showRetry = false;
                    getAdapter().notifyItemChanged(getAdapterPosition());
                }
            }
        };

        /**
         * itemView has to be a ComicCoverView or the cast throws; its cover, icon, title and badge
         * children are reused here, and the retry views stay hidden until an item needs them.
         */
        public PictureViewHolder(View itemView) {
            super(itemView);
            binding = (ComicCoverView) itemView;
            image = binding.coverView;
            retryIcon = binding.iconView;
            retryIcon.setVisibility(View.GONE);

            retryText = binding.titleView;
            retryText.setVisibility(View.GONE);

            overlay = binding.badgeView;
            // One progress drawable per holder, resized and relabelled on every bind.
            progressDrawable = new CircleProgressDrawable(itemView.getContext());
        }

        /**
         * Runs for every bind of a recycled view, so it resets layout size, visibility and click
         * state for the given item before loading.
         */
        public void bind(PictureItem item) {
            ComicPicturesResult.PictureItem imageData = item.imageData;
            // A missing size is only reported; binding continues with the square fallback height
            // below.
            if (imageData.width <= 0 || imageData.height <= 0) {
                ShareTrackerHub.trackPictureSizeError(itemView.getContext(),
                        item.imageInfo.id,
                        item.position,
                        imageData.width,
                        imageData.height,
                        -1,
                        imageData.imageUrl);
            }

            // Row height keeps the image's aspect ratio at screen width using integer math. For
            // example, an 800x1200 image on a 1080-pixel-wide screen gives 1200*1080/800 = 1620. A
            // zero or negative result falls back to the screen width.
            int height = 0;
            if (imageData.width > 0) {
                height = imageData.height * imageWidth / imageData.width;
            }
            if (height <= 0) {
                height = imageWidth;
            }
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    height);
            binding.setLayoutParams(lp);

            // In the retry state no request is made, and only the retry icon receives a click
            // listener.
            if (item.showRetry) {
                retryIcon.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                retryIcon.setTag(item);
                retryIcon.setOnClickListener(retryClickListener);
            } else {
                retryIcon.setVisibility(View.GONE);
                retryText.setVisibility(View.GONE);

                image.setVisibility(View.VISIBLE);

                Uri requestUri;
                if (item.useFileScheme) {
                    if (imageData.imageUrl.startsWith("http")) {
                        requestUri = Uri.parse(imageData.imageUrl);
                    } else {
                        requestUri = Uri.parse("file://" + imageData.imageUrl);
                    }
                } else {
                    requestUri = Uri.parse(imageData.imageUrl);
                }

                if (!items.contains(requestUri)) {
                    items.add(requestUri);
                }

                // Progressive rendering is off, and decoding gets a resize target of the screen
                // dimensions; the holder's listener is attached so failures reach the host
                // fallback.
                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(requestUri)
                        .setProgressiveRenderingEnabled(false)
                        .setImageDecodeOptions(new MangaImageDecodeOptionsBuilder().
                                setResizeOptions(ResizeOptions.forDimensions(imageWidth,
                                        imageHeight)).build())
                        .setRequestListener(requestListener);

                // Passing the old controller lets Fresco reuse it for the recycled view instead of
                // allocating a new one.
                PipelineDraweeControllerBuilder controllerBuilder =
                        (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                        .setOldController(image.getController());
                AbstractDraweeController abstractDraweeController = controllerBuilder
                        .setImageRequest(builder.build())
                        .build();
                image.setController(abstractDraweeController);

                // Only pictures with a link are clickable; otherwise the tag, listener and
                // clickability are cleared so a recycled row does not keep a previous item's link.
                if (!TextUtils.isEmpty(imageData.linkUrl)){
                    binding.setTag(item);
                    binding.setOnClickListener(this);
                    binding.setClickable(true);
                }else {
                    binding.setTag(null);
                    binding.setOnClickListener(null);
                    binding.setClickable(false);
                }

                // 加载中使用的占位图
                GenericDraweeHierarchy hierarchy = image.getHierarchy();
                // A new hierarchy with a 100 ms fade is built only when the view has none.
                if (hierarchy == null) {
                    GenericDraweeHierarchyBuilder hierarchyBuilder =
                            GenericDraweeHierarchyBuilder.newInstance(itemView.getContext().getResources());
                    hierarchyBuilder.setFadeDuration(100);
                    hierarchy = hierarchyBuilder.build();
                }
                progressDrawable.setBounds(height);

                // The placeholder is labelled with the one-based adapter position, so row 0 shows
                // 1.
                progressDrawable.setLabel(getAdapterPosition()+1);
                hierarchy.setProgressBarImage(progressDrawable);

                image.setHierarchy(hierarchy);

                // selected works as a once-only flag, so the show report is sent at most once per
                // picture data object however often the row is rebound.
                if (imageData.downloaded && !imageData.selected) {
                    imageData.selected = true;

                    // 广告曝光上报
                    CommentApi.reportAdShow(imageData.progress);
                }
            }
        }

        /**
         * Handles taps on linked pictures. It reports the click, opens the link through
         * CommentRouter, and also calls Navigator.openType12 with the comic id, position and link.
         * It then reports the ad click.
         */
        @Override
        public void onClick(View v) {
            PictureItem item = (PictureItem) v.getTag();
            if (!TextUtils.isEmpty(item.imageData.linkUrl)){
                Bundle spmBundle=new Bundle();
                spmBundle.putString("url",item.imageData.linkUrl);
                SpmReporter.reportClick("player_comic.insert_ad_picture.0",spmBundle);
                CommentRouter.openUrlWithSpmId(itemView.getContext(),item.imageData.linkUrl,
                        SpmReporter.buildMainSpm("player_comic.insert_ad_picture.0"));

                Navigator.openType12(itemView.getContext(), item.imageInfo.id,
                        item.position, item.imageData.linkUrl);
                // 点击广告上报
                CommentApi.reportAdClick(item.imageData.progress);
            }
        }
    }
}
