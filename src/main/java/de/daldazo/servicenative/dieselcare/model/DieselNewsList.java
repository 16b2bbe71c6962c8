package de.daldazo.servicenative.dieselcare.model;

import java.util.ArrayList;

/**
 * The diesel care news, newest first as the backend sends them.
 */
public class DieselNewsList extends ArrayList<DieselNews> {
}
