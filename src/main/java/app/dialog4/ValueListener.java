/*
 * Callback reporting a new integer price or count.
 */
package app.dialog4;

public interface ValueListener {

    void onPriceChanged(int price);

    void onCountChanged(int count);

}
