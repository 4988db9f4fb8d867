// Stand-in for the TopOn (AnyThink) SDK's info about one shown ad.
package com.anythink.core.api;

public class ATAdInfo {
}
