package de.daldazo.servicenative.dieselcare.service;

import de.daldazo.servicenative.dieselcare.model.Contact;

/**
 * Keeps the diesel care contact (JSON of dieselcare.model.Contact) in the default preference
 * CONTACT_JSON.
 */
public class ContactImportService extends PreferenceImportService {

    public static final String CONTACT_JSON = "CONTACT_JSON";

    public ContactImportService() {
        super("ContactImportService", "contact", CONTACT_JSON, Contact.class);
    }
}
