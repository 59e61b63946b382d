/*
 * Holds this package's custom permission names as string constants, nested under a permission
 * class.
 */
package aroundme.team.lille1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "aroundme.team.lille1.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "aroundme.team.lille1.permission.MAPS_RECEIVE";
    }
}
