/*
 * Empty fastjson type with an empty nested CloudFavoriteItem; no fields are mapped.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class CloudFavorite
{
    @JSONType
    public static class CloudFavoriteItem
    {
    }
}
