/*
 * Empty fastjson model carrying the web layer's LocalCache annotation.
 */
package com.sysato.tv.phonepaysdk.model;

import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.LocalCache;

@JSONType
@LocalCache
public class ApiPaymentType {
}
