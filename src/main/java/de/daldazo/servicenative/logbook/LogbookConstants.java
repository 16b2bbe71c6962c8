package de.daldazo.servicenative.logbook;

/**
 * Marker shared by the trip list and its adapter; the keys and types they use are declared in
 * LogbookListAdapter.
 */
public interface LogbookConstants {
}
