/*
 * Makes a purchase through PurchaseRequests before the wallet opens, then follows the wallet's
 * purchase-records row into RecordActivity and polls that list for the bought episode and its
 * price. The purchase has to complete first, because the records can only list what the server
 * already holds when they load.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bravovio.web.WebResponse;
import com.sysato.comic.R;
import com.sysato.comic.layouts.person.PersonWalletView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.comic.PurchaseRequests;
import testsupport.Screens;

/** The wallet (MyWalletActivity, started by its intent): its purchase records row opens the records, which list the episode the reader bought. */
@RunWith(RobolectricTestRunner.class)
public class MyWalletTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void theRecordsRowListsABoughtEpisode() {
        // requestBatchPurchase answers through a callback, and the AtomicReference carries that
        // response out so the wait can poll for it.
        AtomicReference<WebResponse> bought = new AtomicReference<>();
        PurchaseRequests.requestBatchPurchase(1, 1, "103", 0, bought::set);
        assertTrue(Screens.waitFor(() -> bought.get() != null));

        MyWalletActivity wallet = AccountScreens.track(Robolectric.buildActivity(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)).setup()).get();
        ((PersonWalletView) wallet.findViewById(R.id.person_wallet_view)).getBuyRecordView().performClick();
        // The records page is reached through the wallet's click, not built directly.
        ListView rows = AccountScreens.start(wallet, RecordActivity.class).get().findViewById(R.id.recharge_list_view);

        assertTrue(Screens.waitFor(() -> texts(rows).contains("Harbor Lights · Chapter 3")));
        // The list's texts serve as the failure message, so a miss prints what was shown.
        assertTrue(texts(rows).toString(), texts(rows).contains("-10 coins"));
    }

    /** The texts the records list shows, laid out as on a phone. */
    private static List<String> texts(ListView rows) {
        // Rows exist only after layout, so each poll measures and lays out the list before
        // collecting texts, which picks up rows that loaded later.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return Screens.texts(rows, new ArrayList<>());
    }
}
