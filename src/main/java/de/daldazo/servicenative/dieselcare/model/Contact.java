package de.daldazo.servicenative.dieselcare.model;

/**
 * The diesel care contact of the country, as the backend gives it:
 * {"phoneNumber": "…", "mailAddress": "…", "header": "…", "text": "…"} (header and text HTML).
 */
public class Contact {

    private String phoneNumber;
    private String mailAddress;
    private String header;
    private String text;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }
}
