/*
 * Declares no fields, so the type carries nothing to read.
 */
package com.bravovio.download;

public final class R$xml {
}
