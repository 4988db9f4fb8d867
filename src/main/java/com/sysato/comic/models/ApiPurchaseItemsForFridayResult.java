/*
 * Purchase item list reply type; it declares no fields, and its nested ApiPurchaseItem has only an
 * explicit no-argument constructor.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

/**
 * <p>
 * 购买项目列表请求结果
 */

@JSONType
@MemoryCache
public class ApiPurchaseItemsForFridayResult
{
    @JSONType
    public static class ApiPurchaseItem
    {
        public ApiPurchaseItem()
        {

        }
    }
}
