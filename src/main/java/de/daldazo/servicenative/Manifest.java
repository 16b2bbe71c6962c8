/*
 * Holds permission name strings as constants, so code can refer to these permissions through a
 * field instead of repeating the literal text.
 */
package de.daldazo.servicenative;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

        public static final String C2D_MESSAGE = "de.daldazo.service.qatar.permission.C2D_MESSAGE";

        /**
         * For reading external storage (SD card)
         */
        public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

        public static final String SEND_SMS = "android.permission.SEND_SMS";
    }
}
