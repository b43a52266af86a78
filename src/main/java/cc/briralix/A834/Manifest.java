/*
 * Holds one permission name as a compile-time string constant for lookup.
 */
package cc.briralix.A834;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.obnerel.reader.online.permission.JPUSH_MESSAGE";
    }
}
