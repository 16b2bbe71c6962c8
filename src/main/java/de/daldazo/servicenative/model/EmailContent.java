package de.daldazo.servicenative.model;

/**
 * Subject and text that a caller of the dealer search hands on to the e-mails written to dealers;
 * both may be null.
 */
public class EmailContent {
    public final String subject;
    public final String text;

    public EmailContent(String subject, String text) {
        this.subject = subject;
        this.text = text;
    }
}
