/* Stand-in for the platform's transaction starter (not the real one); see TXHandle. */
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle(false);
    }

    public static TXHandle required(String name) {
        return new TXHandle(false);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(true);
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle(true);
    }
}
