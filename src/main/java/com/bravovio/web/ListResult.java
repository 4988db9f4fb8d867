/*
 * Extends RequestResult with a list of items, an item count, a flag and an extra data object.
 */
package com.bravovio.web;

import java.util.ArrayList;

/**
 * 列表数据返回类
 */
public class ListResult extends RequestResult
{
    /** 列表数据 */
    public ArrayList items;
    
    /** 项目数 */
    public int count;
    
    public boolean flagged;
    
    /** 额外的数据 */
    public Object data;
    
    public ListResult(ArrayList items)
    {
        super();
        
        this.items = items;
    }
}
