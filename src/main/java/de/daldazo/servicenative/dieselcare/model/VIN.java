package de.daldazo.servicenative.dieselcare.model;

/**
 * The local check of a vehicle identification number (ISO 3779), run before anything is sent.
 */
public class VIN {

    private static final String CHARACTERS = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ";
    private static final String VALUES = "012345678912345678123457923456789";
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Returns 0 when the VIN is not 17 characters long, 2 when it holds a character other than a
     * capital letter (without I, O and Q) or a digit, -1 when its check digit (position 9) is
     * wrong, and 1 when it is valid. Position 9 may also hold the filler 'Z', as European makers
     * leave the check digit out.
     */
    public static int checkVIN(String vin) {
        if (vin == null || vin.length() != 17) {
            return 0;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int index = CHARACTERS.indexOf(vin.charAt(i));
            if (index < 0) {
                return 2;
            }
            sum += (VALUES.charAt(index) - '0') * WEIGHTS[i];
        }
        char check = vin.charAt(8);
        return check == 'Z' || check == "0123456789X".charAt(sum % 11) ? 1 : -1;
    }
}
