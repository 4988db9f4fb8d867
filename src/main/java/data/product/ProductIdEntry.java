/*
 * Holds one product_id row: an id that defaults to "unknown" and a timestamp.
 */
package data.product;

public class ProductIdEntry {

    public String id = "unknown";

    public long timestamp;
}
