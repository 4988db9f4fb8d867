// Stand-in for the Ad2iction SDK's error codes; the stand-in SDK never fails, so it names none.
package com.ad2iction.mobileads;

public enum Ad2ictionErrorCode {
}
