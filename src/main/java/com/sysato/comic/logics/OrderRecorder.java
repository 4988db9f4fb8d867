/*
 * Turns a HistoryOrder into one new row of HistoryOrderProvider, stamped with the time of saving.
 */
package com.sysato.comic.logics;

import android.content.ContentValues;
import android.content.Context;

import com.sysato.comic.db.HistoryOrderProvider;
import com.sysato.comic.models.HistoryOrder;

import java.nio.charset.StandardCharsets;

/** Keeps a payment in the device's order history (HistoryOrderProvider), with its status. */
public class OrderRecorder {

    public static void save(Context context, HistoryOrder order) {
        ContentValues values = new ContentValues();
        values.put("orderid", order.orderId);
        values.put("name", order.productName);
        values.put("status", order.status);
        // Epoch milliseconds, stored as text rather than as a number.
        values.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // A null transaction id or pay info leaves its column out of the row; present ones are
        // stored as UTF-8 bytes.
        if (order.transactionId != null) {
            values.put("sign", order.transactionId.getBytes(StandardCharsets.UTF_8));
        }
        if (order.payInfo != null) {
            values.put("obj", order.payInfo.getBytes(StandardCharsets.UTF_8));
        }
        // This method only inserts and never updates a row.
        context.getContentResolver().insert(HistoryOrderProvider.contentUri, values);
    }
}
