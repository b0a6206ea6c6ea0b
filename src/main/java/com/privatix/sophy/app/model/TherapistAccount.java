/*
 * Holds a therapist or clinic account as received from the server, including contact details,
 * address, coordinates and license tier, and copies these into a LocalAccount row. The distance
 * value is not carried into the row.
 */
package com.privatix.sophy.app.model;

import com.privatix.sophy.app.dao.LocalAccount;

public class TherapistAccount {
    public int id;
    public String clinic_name;
    public String first_name;
    public String last_name;

    public float distance;

    public String email;
    public String phone;
    public String website;

    // Address
    public String country;
    public String city;
    public String zip;
    public String street;

    /**
     * These are primitive floats, so they are 0 whenever they were never set.
     */
    public float latitude;
    public float longitude;

    public String image_url;
    public String job;

    /**
     * A boxed Boolean, so it can be null when absent; it is passed through to the row unchanged.
     */
    public Boolean recommend;

    public String license_name;

    /**
     * A field-by-field copy with no validation or defaulting; every null string stays null on the
     * row.
     */
    public static LocalAccount buildLocalAccount(TherapistAccount account) {

        LocalAccount localAccount = new LocalAccount();

        localAccount.setAccount_id(account.id);

        localAccount.setClinic_name(account.clinic_name);
        localAccount.setFirst_name(account.first_name);
        localAccount.setLast_name(account.last_name);

        localAccount.setEmail(account.email);
        localAccount.setPhone(account.phone);
        localAccount.setWebsite(account.website);

        localAccount.setCountry(account.country);
        localAccount.setCity(account.city);
        localAccount.setStreet(account.street);
        localAccount.setZip(account.zip);

        localAccount.setLatitude(account.latitude);
        localAccount.setLongitude(account.longitude);
        localAccount.setImage_url(account.image_url);
        localAccount.setLicense_name(account.license_name);
        localAccount.setRecommend(account.recommend);
        localAccount.setJob(account.job);

        return localAccount;

    }
}
