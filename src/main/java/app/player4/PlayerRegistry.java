/*
 * Maps integer player types to PlayerProvider objects and hands out players through them. The
 * static initializer loads the vendor player classes by name, and any class that is absent is
 * skipped without error.
 */
package app.player4;

import android.util.SparseArray;

public abstract class PlayerRegistry {
    private static final String[] playerClassNames = new String[]{"com.bravovio.player.vendors.AndroidPlayer", "com.bravovio.player.vendors.IjkPlayer"};
    private static SparseArray providers = new SparseArray();

    /**
     * Returns null when no provider is registered for the type.
     */
    public static Player2 getPlayer(int playerType) {
        PlayerProvider provider = (PlayerProvider) providers.get(playerType);
        if (provider != null) {
            return provider.getPlayerInstance();
        }

        return null;
    }

    /**
     * The first provider registered for a type wins; later ones are ignored.
     */
    public static void registerProvider(int playerType, PlayerProvider provider) {
        if (providers.get(playerType) == null) {
            providers.append(playerType, provider);
        }
    }

    // Loading the vendor classes lets them register their providers
    static {
        String[] classNames = playerClassNames;
        int count = classNames.length;

        for (int index = 0; index < count; ++index) {
            String className = classNames[index];

            try {
                Class.forName(className);
            } catch (ClassNotFoundException ignored) {
            }
        }
    }
}
