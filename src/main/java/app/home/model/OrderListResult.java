package app.home.model;

import com.bravovio.web.RequestResult;

/**
 * Reuses HomeListResult.CartoonItem entries for the data array.
 */
@json.JsonClass
public class OrderListResult extends RequestResult {
    @json.JsonField(name = "data")
    public HomeListResult.CartoonItem[] data;
}
