// Stand-in for the Baidu location SDK's reading, which no registry serves: the place in the stub.location.* system properties (none set: all null, a failed reading).
package com.baidu.location;

public class BDLocation {

    private final String country;
    private final String province;
    private final String city;
    private final String district;
    private final String town;
    private final String street;
    private final String streetNumber;
    private final String adCode;

    BDLocation(boolean withAddress) {
        country = read("country", withAddress);
        province = read("province", withAddress);
        city = read("city", withAddress);
        district = read("district", withAddress);
        town = read("town", withAddress);
        street = read("street", withAddress);
        streetNumber = read("streetNumber", withAddress);
        adCode = read("adCode", withAddress);
    }

    private static String read(String part, boolean withAddress) {
        return withAddress ? System.getProperty("stub.location." + part) : null;
    }

    /** The whole address: its parts from country to street number, or null if it has none. */
    public String getAddrStr() {
        StringBuilder addr = new StringBuilder();
        for (String part : new String[] {country, province, city, district, town, street, streetNumber}) {
            if (part != null) {
                addr.append(part);
            }
        }
        return addr.length() > 0 ? addr.toString() : null;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTown() {
        return town;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAdCode() {
        return adCode;
    }
}
