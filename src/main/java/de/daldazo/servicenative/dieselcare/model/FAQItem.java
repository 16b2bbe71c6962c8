package de.daldazo.servicenative.dieselcare.model;

/**
 * One question of the diesel care FAQ with its answer (HTML) and optional picture or video.
 */
public class FAQItem extends MediaContent {
    public String question;
    public String answer;
}
