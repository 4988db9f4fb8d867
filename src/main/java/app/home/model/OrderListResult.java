/*
 * Order list response whose "data" array reuses HomeListResult.CartoonItem entries.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

@com.alibaba.fastjson2.annotation.JSONType
public class OrderListResult extends RequestResult {
    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public HomeListResult.CartoonItem[] data;
}
