package de.daldazo.servicenative.dieselcare.jar.model;

import de.daldazo.servicenative.dieselcare.model.FAQList;
import de.daldazo.servicenative.dieselcare.model.MediaContent;

/**
 * Whether a vehicle is affected by the diesel recall, whether its repair is done, whether the
 * recall is active yet, and the texts for its result screen.
 */
public class Affection {

    public String vin;
    public boolean affected;
    public boolean repaired;
    public boolean active;
    public AffectionContent affectionContent;

    public static class AffectionContent extends MediaContent {
        public String headline;
        public String copy;
        public Signature signature;
        /** The FAQ for this vehicle's recall. */
        public FAQList faq;
    }

    public static class Signature {
        public String copy;
    }
}
