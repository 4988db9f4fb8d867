/*
 * Binds PurchaseChecker as the BillingListener implementation under "router_payment_service" and
 * under "_service_default_impl", so both keys lead to the same class.
 */
package app.router.registry;

import routing.ServiceLoader;
import app.billing.BillingListener;
import app.billing.PurchaseChecker;

public final class PaymentServiceRegistrar {
    public static final PaymentServiceRegistrar INSTANCE = new PaymentServiceRegistrar();
    private PaymentServiceRegistrar() {}

    public static final void register() {
        ServiceLoader.bind(BillingListener.class, "router_payment_service", PurchaseChecker.class, true);
        ServiceLoader.bind(BillingListener.class, "_service_default_impl", PurchaseChecker.class, true);
    }
}
