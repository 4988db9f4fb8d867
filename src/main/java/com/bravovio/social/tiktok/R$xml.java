/*
 * Declares an empty final class with no XML resource identifier fields.
 */
package com.bravovio.social.tiktok;

public final class R$xml {
}
