/*
 * Exposes one permission name as a constant for code to reference.
 */
package fake.gps.gps.fake.falso.location.pro.free;

public final class Manifest {
    public static final class permission {
        /**
         * The value is the package name followed by the permission suffix.
         */
        public static final String C2D_MESSAGE="fake.gps.gps.fake.falso.location.pro.free.permission.C2D_MESSAGE";
    }
}
