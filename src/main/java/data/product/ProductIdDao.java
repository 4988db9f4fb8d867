/*
 * Declares lookup by id, insertion, and deletion of product id rows older than a time.
 */
package data.product;

public interface ProductIdDao {
    ProductIdEntry findById(String id);

    void insert(ProductIdEntry productIdEntry);

    void deleteOlderThan(long minAgeTime);
}
