/*
 * Creates the payment flow and hands it to the listener. launch always stores type "web", and
 * dispatch builds a new WebPayment in either branch, doing nothing when the listener is null.
 */
package com.sysato.tv.phonepaysdk.payment;

public class PaymentLauncher {
    private static String type;

    public interface PaymentCreatedListener {
        void onCreated(BasePayment payment);
    }

    public static void launch(PaymentCreatedListener listener) {
        {
            type = "web";
            dispatch(listener, type);
        }
    }

    private static void dispatch(PaymentCreatedListener listener, String type) {
        if ("web".equals(type)) {
            if (listener != null) {
                listener.onCreated(new WebPayment());
            }
        } else if (listener != null) {
            listener.onCreated(new WebPayment());
        }
    }
}
