package de.daldazo.servicenative.model;

import java.util.Date;

/**
 * A news entry of the content backend.
 */
public class News {

    public long id;
    public String title;
    public String text;
    public Date date;
}
