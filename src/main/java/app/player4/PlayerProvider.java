/*
 * Supplies a Player2 for one player type registered in PlayerRegistry.
 */
package app.player4;

public interface PlayerProvider {
    Player2 getPlayerInstance();
}
