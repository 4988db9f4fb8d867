/*
 * Builds GET requests for channel and category listings and hands each to WebTasks with a result
 * class, a RequestCodes value and an optional bundle; one method reads a stored value instead of
 * sending a request. Four of the request builders enable HTTPS support. Three of them add
 * adapter_position only when LanguageUtils.helper.isAdapterPositionEnabled() returns true, so the
 * query sent depends on that shared setting at the moment of the call.
 */
package app.api2;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import app.home.model.ComicListResult;
import com.sysato.comic.models.channel.ChannelOrderResult;
import com.sysato.comic.models.channel.ChannelSubTagResult;
import model.ChannelInfo;
import callback.ResponseCallback;
import api.ApiUrls;
import api.RequestCodes;
import app.font.LanguageUtils;

public abstract class ChannelApi {

    public static void loadTypeChannels(int type, int adapterPosition, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getSpecialOrdersUrl())
            .addQuery("type", type)
            .setRefresh(true)
            .setSupportHttps(true);
        // adapter_position is added after the fixed parameters and only while the flag is on; when
        // it is off, the adapterPosition argument has no effect on the request.
        if (LanguageUtils.helper.isAdapterPositionEnabled()) {
            request.addQuery("adapter_position", adapterPosition);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        WebTasks.fetchAsyncWithFlags(request, ChannelOrderResult.class, callback, RequestCodes.SPECIAL_ORDERS, bundle);
    }

    public static void loadCategoryBooks(int categoryId, int sexTag, int adapterPosition,
            ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getSpecialChannelsByCategoryUrl())
            .addQuery("category_id", categoryId)
            .addQuery("sex_tag", sexTag)
            .setRefresh(true)
            .setSupportHttps(true);
        if (LanguageUtils.helper.isAdapterPositionEnabled()) {
            request.addQuery("adapter_position", adapterPosition);
        }
        // The bundle carries the category id as type with the result, as the orders do, so the
        // callback can match the response to the requested category.
        Bundle bundle = new Bundle();
        bundle.putInt("type", categoryId);
        WebTasks.fetchAsyncWithFlags(request, ChannelSubTagResult.class, callback,
                RequestCodes.SPECIAL_CHANNELS_BY_CATEGORY, bundle);
    }

    /**
     * Returns the default stored ChannelInfo without sending a request.
     */
    public static ChannelInfo getCachedCategoryList() {
        // The cast throws ClassCastException if WebTasks.getDefault hands back anything other than
        // a ChannelInfo.
        return (ChannelInfo)WebTasks.getDefault(ChannelInfo.class);
    }

    public static void loadRankCategories(ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getSpecialCategoryUrl()).setSupportHttps(true);
        // No bundle is passed, so only the SPECIAL_CATEGORY code travels with this request.
        WebTasks.fetchAsyncWithFlags(request, ChannelInfo.class, callback, RequestCodes.SPECIAL_CATEGORY, null);
    }

    public static void loadChannelPage(int channelId, int page, String order, int sexTag,
            int adapterPosition, ResponseCallback callback) {
        // setRefresh receives page == 1, so page 1 is flagged as a refresh and any later page, for
        // example page 2, is not; the order string is sent exactly as given.
        HttpRequest request = HttpRequest.get(ApiUrls.getSpecialChannelsUrl())
            .addQuery("channel_id", channelId)
            .addQuery("order", order)
            .addQuery("sex_tag", sexTag)
            .addQuery("page", page)
            .setRefresh(page == 1)
            .setSupportHttps(true);
        if (LanguageUtils.helper.isAdapterPositionEnabled()) {
            request.addQuery("adapter_position", adapterPosition);
        }
        // Unlike the two other list loaders here, this passes no bundle, so the channel id and
        // page exist only in the query.
        WebTasks.fetchAsyncWithFlags(request, ComicListResult.class, callback, RequestCodes.SPECIAL_CHANNELS, null);
    }
}
