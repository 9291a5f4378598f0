/*
 * Holds the parsed reply as nested beans; a reader walks result, then addressComponent, then
 * country, and each level is null until parsing fills it.
 */
package com.pridelix.schoolbus.entity;

/**
 * Reply of the Baidu reverse geocoder; only the country is read.
 */
public class BDGeocodingEntity {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private AddressComponentBean addressComponent;

        public AddressComponentBean getAddressComponent() {
            return addressComponent;
        }

        public static class AddressComponentBean {
            private String country;

            public String getCountry() {
                return country;
            }
        }
    }
}
