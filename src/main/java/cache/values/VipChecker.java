/*
 * Asks the server for a cartoon's coupon details when the user has an access token and reports
 * them as a PayRecord. In that record, index holds the total remaining count and timestamp holds
 * the latest expiry. isVipValid then judges such a record.
 */
package cache.values;

import app.account2.UserSession;
import app.comic.PurchaseRequests;
import app.episode.pay.PayRecord;
import app.home.model.CouponListResult;

import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

public abstract class VipChecker {
    public static boolean isVipValid(PayRecord payRecord) {
        // Valid only with a positive remaining count and an expiry, in seconds, later than the
        // current time cut to whole seconds; a null record is invalid.
        return payRecord != null && payRecord.index > 0 && payRecord.timestamp > System.currentTimeMillis() / 1000;
    }

    private static void handleVipResponse(VipCallback vipCallback, WebResponse webResponse) {
        CouponListResult couponListResult;
        Object obj = webResponse.result;
        PayRecord payRecord = null;
        // A null result or a failed response leaves the record null for the callback.
        if (obj != null && (couponListResult = (CouponListResult) obj) != null && couponListResult.isSuccess()) {
            PayRecord payRecord2 = new PayRecord();
            payRecord2.index = couponListResult.getTotalRemaining();
            payRecord2.timestamp = couponListResult.getLatestExpireAt();
            payRecord = payRecord2;
        }
        if (vipCallback != null) {
            vipCallback.onVipInfo(payRecord);
        }
    }

    public static void checkVip(final int id, final VipCallback vipCallback) {
        // Without a token no request is sent and the callback receives null at once.
        if (UserSession.hasAccessToken()) {
            PurchaseRequests.requestCartoonDetail(id, new ResponseCallback() {
                @Override // com.bravovio.web.ResponseCallback
                public final void onResponse(WebResponse webResponse) {
                    VipChecker.handleVipResponse(vipCallback, webResponse);
                }
            });
        } else if (vipCallback != null) {
            vipCallback.onVipInfo(null);
        }
    }

    public interface VipCallback {
        void onVipInfo(PayRecord payRecord);
    }
}
