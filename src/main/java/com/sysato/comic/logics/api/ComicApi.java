package com.sysato.comic.logics.api;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;
import com.sysato.comic.models.OtherMessageUnReadResult;
import com.sysato.comic.models.PostResult;
import com.sysato.comic.models.coupon.CouponDetailResult;

import org.greenrobot.eventbus.EventBus;

import api.ApiUrls;
import api.RequestCodes;
import app.auth.AppConfig;
import callback.ResponseCallback;

/**
 * Requests of the older screens whose answers are posted on the screen's own event bus.
 */
public final class ComicApi {
    private ComicApi() {
    }

    /**
     * The number of replies (type 1) or likes (type 2) the reader got after the one with the given
     * id; the OtherMessageUnReadResult carries the type in its params.
     */
    public static void getUnreadFeedCount(final EventBus eventBus, int type, int id) {
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        WebTasks.fetchAsyncWithBundle(
                HttpRequest.create(ApiUrls.getFeedsUnreadUrl()).addQuery("access_token", AppConfig.accessToken).addQuery("type", type).addQuery("id", id).setRefresh(true),
                OtherMessageUnReadResult.class,
                postingTo(eventBus),
                extras);
    }

    /** The works that give read coupons, with the reader's coupons for each (a CouponDetailResult). */
    public static void getReadCouponList(EventBus eventBus) {
        WebTasks.fetchAsyncWithFlags(
                HttpRequest.create(RequestCodes.getApiBaseUrl() + "readCoupon/getReadCouponList").addQuery("access_token", AppConfig.accessToken).setRefresh(true),
                CouponDetailResult.class, postingTo(eventBus), RequestCodes.GET_READ_COUPON_LIST, null);
    }

    /** Asks for the work's read coupons; the PostResult carries the work's id as its "cartoon_id" param. */
    public static void obtainReadCoupon(int comicId, EventBus eventBus) {
        Bundle extras = new Bundle();
        extras.putInt("cartoon_id", comicId);
        WebTasks.fetchAsyncWithFlags(
                HttpRequest.create(RequestCodes.getApiBaseUrl() + "readCoupon/receiveReadCoupon").addQuery("access_token", AppConfig.accessToken).addQuery("cartoon_id", comicId).setRefresh(true),
                PostResult.class, postingTo(eventBus), RequestCodes.OBTAIN_READ_COUPON, extras);
    }

    /** Posts each answer, or the ServiceError of a failed request, on the screen's event bus. */
    private static ResponseCallback postingTo(final EventBus eventBus) {
        return new ResponseCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    eventBus.post(result);
                }
            }
        };
    }
}
