// Stand-in for the Timber logger (timber.log.Timber, com.jakewharton.timber:timber), served only
// as an aar: plant(Tree) plants a tree; nothing here logs through it, so planting keeps nothing.
package timber.log;

public final class Timber {
    private Timber() {
    }

    /**
     * Keeps nothing, unlike Timber.
     */
    public static void plant(Tree tree) {
    }

    public abstract static class Tree {
    }

    public static class DebugTree extends Tree {
    }
}
