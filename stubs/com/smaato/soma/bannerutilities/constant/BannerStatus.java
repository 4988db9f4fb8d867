// Stand-in for the Smaato (SOMA) SDK's outcome of an ad load.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS,
    ERROR
}
