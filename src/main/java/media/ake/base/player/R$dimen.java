/*
 * An empty public final class in the player package with no members.
 */
package media.ake.base.player;

public final class R$dimen {}
