package de.daldazo.servicenative.dieselcare.model;

import java.util.ArrayList;

/**
 * One FAQ category: its title and its questions.
 */
public class FAQList {
    public String title;
    public ArrayList<FAQItem> items;
}
