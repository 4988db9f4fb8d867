/*
 * Empty fastjson-annotated type with an empty nested MissionResult; neither declares a field to
 * fill.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiMissionResult
{
    @JSONType
    public static class MissionResult
    {
    }
}
