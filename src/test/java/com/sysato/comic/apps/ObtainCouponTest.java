/*
 * Opens the coupons page by its intent and waits until a row offers Get a coupon. It then taps the
 * coupon button on work 1's row and checks both that row's count and the coupon StubServer stored.
 * Rows carry their work's id as their view id, so findViewById(1) reaches that work's row.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import com.sysato.comic.R;
import com.sysato.comic.activity.ObtainCouponActivity;
import stubserver.StubServer;
import testsupport.Screens;

/** The read coupons page (declared; no page of the tree opens it): the works that give coupons, and taking one. */
@RunWith(RobolectricTestRunner.class)
public class ObtainCouponTest {

    @Rule
    public final TestRule session = AccountScreens.session(true);

    @Test
    public void aTakenCouponIsKeptOnTheServerAndCountedOnItsRow() {
        ObtainCouponActivity screen = AccountScreens.track(Robolectric.buildActivity(ObtainCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ObtainCouponActivity.class)).setup().visible()).get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("Get a coupon")));

        // The row of work 1 ("Harbor Lights") has the work's id as its own.
        list.findViewById(1).findViewById(R.id.category_item_coupon).performClick();
        // The toast arrives first, and the row's count may update later, so the count is polled on
        // its own.
        AccountScreens.waitForToast("Coupon added");
        assertTrue(Screens.waitFor(() -> Screens.texts(list.findViewById(1), new ArrayList<>()).contains("Coupons: 1")));

        List<JsonObject> coupons = StubServer.stored("coupons");
        // Exactly one stored coupon shows the tap did not store it twice.
        assertEquals(1, coupons.size());
        assertEquals(1, coupons.get(0).get("cartoon_id").getAsInt());
        // A remaining_count of 1 is what the row shows as Coupons: 1.
        assertEquals(1, coupons.get(0).get("remaining_count").getAsInt());
    }
}
