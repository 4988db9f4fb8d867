/*
 * Empty resource holder class that declares no string identifiers.
 */
package com.bravovio.ad.ima;

public final class R$string {
}
