package com.sysato.comic.logics.api;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;
import com.sysato.comic.models.OtherMessageUnReadResult;

import org.greenrobot.eventbus.EventBus;

import api.ApiUrls;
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
                new ResponseCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            eventBus.post(result);
                        }
                    }
                },
                extras);
    }
}
