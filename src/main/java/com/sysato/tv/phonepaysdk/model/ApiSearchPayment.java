/*
 * Reply model for searchPayment: the status string, plus the data field read as one integer.
 */
package com.sysato.tv.phonepaysdk.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiSearchPayment {

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public int result;
}
