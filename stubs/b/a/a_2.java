// Stand-in for the Timber logger (timber.log.Timber under its ProGuard name b.a.a_2), served only
// as an aar: a(Tree) plants a tree; nothing here logs through it, so planting keeps nothing.
package b.a;

public final class a_2 {
    private a_2() {
    }

    /** plant(Tree) */
    public static void a(Tree tree) {
    }

    /** Timber.Tree */
    public abstract static class Tree {
    }

    /** Timber.DebugTree */
    public static class a_3 extends Tree {
    }
}
