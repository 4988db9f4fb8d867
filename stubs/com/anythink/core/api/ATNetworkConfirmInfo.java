// Stand-in for the TopOn (AnyThink) SDK's download-confirmation info (no network asks for one here).
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
