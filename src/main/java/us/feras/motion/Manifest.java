/*
 * Holds one permission-name string constant inside a nested permission class.
 */
package us.feras.motion;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="us.feras.motion.permission.C2D_MESSAGE";
    }
}
