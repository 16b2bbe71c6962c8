package de.daldazo.servicenative.dieselcare.jar.model;

/**
 * A vehicle as the diesel backend's VIN lookup answers it.
 */
public class Vehicle {

    public String vin;
    /** The model's name. */
    public String description;
    public String modelYear;
    /** The engine code. */
    public String mkb;
    public Model model;

    public static class Model {
        /** The model code. */
        public String key;
    }
}
