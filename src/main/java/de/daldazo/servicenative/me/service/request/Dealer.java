/*
 * One dealer: display names plus comma-separated recipient and BCC lists.
 */
package de.daldazo.servicenative.me.service.request;

public class Dealer {

    public String dealer;
    public String dealerAR;
    public String email;
    public String emailBCC;

}
