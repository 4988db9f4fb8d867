// Stand-in for the Vungle SDK's play options (see Vungle); none are read.
package com.vungle.warren;

public class AdConfig {
}
