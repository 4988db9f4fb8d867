package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebTasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.RequestCodes;
import app.account2.UserSession;
import app.billing2.BillingManager;
import app.comic.util2.PaymentOrderChecker;
import stubserver.StubServer;
import testsupport.Screens;

/**
 * Coins bought through Google Play: the stand-in store answers unpaid, so a purchase flow credits
 * nothing; an order the store holds (set by the test) is sent to the server when the main screen
 * checks for unfinished orders (PaymentOrderChecker through the payment service), credited and
 * consumed, so a later check credits it no more.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayPurchaseTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
        PaymentOrderChecker.INSTANCE.resetPaymentCheck();
        String login = (String) WebTasks.fetchSync(HttpRequest.post(RequestCodes.getApiBaseUrl() + "users/login")
                .addQuery("account", "reader2@comic.example").addQuery("password", "reading456"), null);
        UserSession.getInstance().setAccessToken(app, JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BillingClient.setTestPurchases(null);
        UserSession.getInstance().setAccessToken(app, null);
        StubServer.stop();
    }

    private static int balance() {
        for (JsonObject user : StubServer.stored("users")) {
            if (user.get("id").getAsInt() == 2) {
                return user.get("balance").getAsInt();
            }
        }
        throw new AssertionError("no reader 2");
    }

    @Test
    public void aPlayPurchaseTheStoreLeavesUnpaidCreditsNoCoins() throws Exception {
        List<Object> heard = new ArrayList<>();
        BillingManager manager = new BillingManager(new BillingManager.BillingListener() {
            @Override public void onPurchasesLoaded(List<Purchase> purchases, boolean frozen) { heard.add(purchases); }
            @Override public void onConsumed(String purchaseToken, int responseCode) { }
            @Override public void onItemUnavailable() { heard.add("unavailable"); }
            @Override public void onServiceReady() { heard.add("ready"); }
        });

        // the store answers the flow at once (cancelled), so nothing is left to wait for
        manager.launchPurchaseFlow(activity, BillingClient.ProductType.INAPP, "coins_100");

        assertFalse("purchases heard: " + heard, heard.stream().anyMatch(h -> h instanceof List && !((List<?>) h).isEmpty()));
        assertFalse(StubServer.served().contains("app.comicreader.example/api/payment/googlePlayPurchase"));
        assertEquals(0, balance());
    }

    @Test
    public void anUnfinishedPlayOrderIsCreditedAndConsumed() throws Exception {
        String order = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\",\"purchaseToken\":\"token-1\","
                + "\"purchaseTime\":1765843200000,\"purchaseState\":0}";
        List<Purchase> owned = new ArrayList<>(Collections.singletonList(new Purchase(order, "signature-1")));
        BillingClient.setTestPurchases(owned);

        PaymentOrderChecker.INSTANCE.checkPendingOrders(activity);
        // the order is consumed once the server's answer is back: wait for that, not only for the credit
        assertTrue(Screens.waitFor(owned::isEmpty));
        assertEquals(100, balance());

        PaymentOrderChecker.INSTANCE.resetPaymentCheck();
        PaymentOrderChecker.INSTANCE.checkPendingOrders(activity);
        assertEquals(1, StubServer.served().stream().filter(call -> call.endsWith("payment/googlePlayPurchase")).count());
        assertEquals(100, balance());
    }
}
