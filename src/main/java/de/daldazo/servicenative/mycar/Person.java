/*
 * Plain holder for a person's contact details, kept in public fields.
 */
package de.daldazo.servicenative.mycar;

import android.text.TextUtils;

public class Person {

	public String firstName;
	public String name;
	public String city;
	public String email;
	public String mImageUri;
	public boolean deaf;
	public String phone;
	public String mobile;
	public String street;
	public String zip;
	public int salutation;

	/**
	 * Joins first name and name with a space when both are non-empty, otherwise returns whichever
	 * one is set, and returns null when neither is.
	 */
	public String getFullName() {
		if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(name)) {
			return firstName + " " + name;
		} else if (!TextUtils.isEmpty(firstName)) {
			return firstName;
		} else if (!TextUtils.isEmpty(name)) {
			return name;
		}
		return null;
	}

}
