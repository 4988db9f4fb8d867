// Stand-in for the InMobi SDK's error codes (see IMBanner).
package com.inmobi.monetization;

public enum IMErrorCode { INVALID_REQUEST, INTERNAL_ERROR, NO_FILL, DO_MONETIZE, DO_NOTHING, NETWORK_ERROR }
