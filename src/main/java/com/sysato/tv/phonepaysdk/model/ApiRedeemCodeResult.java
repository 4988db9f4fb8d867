/*
 * Reply model for redeemCode, adding no fields to RequestResult.
 */
package com.sysato.tv.phonepaysdk.model;

import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class ApiRedeemCodeResult extends RequestResult {
}
