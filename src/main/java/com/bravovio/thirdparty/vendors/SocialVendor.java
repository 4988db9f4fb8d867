/*
 * Declares an empty abstract class that serves only as a shared supertype.
 */
package com.bravovio.thirdparty.vendors;

public abstract class SocialVendor {
}
