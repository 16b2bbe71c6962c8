/*
 * One market with its display names and the dealers offered there.
 */
package de.daldazo.servicenative.me.service.request;

public class Market {

    public String market;
    public String marketAR;
    public Dealer[] dealers;

}
