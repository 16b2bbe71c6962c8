/*
 * Root of the service request JSON asset, filled by Gson.
 */
package de.daldazo.servicenative.me.service.request;

public class Data {

    public Market[] markets;

}
