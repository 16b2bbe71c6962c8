package de.daldazo.servicenative.dieselcare.model;

/**
 * A stored car as the VIN check's car picker lists it; the label is what the picker shows.
 */
public class Auto {

    public final long id;
    public final String label;
    public final String vin;
    public final String model;
    public final String image;
    public final boolean checked;
    public final boolean hasImage;

    public Auto(long id, String label, String vin, String model, String image, boolean checked, boolean hasImage) {
        this.id = id;
        this.label = label;
        this.vin = vin;
        this.model = model;
        this.image = image;
        this.checked = checked;
        this.hasImage = hasImage;
    }

    @Override
    public String toString() {
        return label;
    }
}
