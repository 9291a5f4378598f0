/*
 * Nested beans of the parsed reply: a list of results, each with a list of address components
 * carrying a short name and its type tags.
 */
package com.pridelix.schoolbus.entity;

import java.util.List;

/**
 * Reply of the Google reverse geocoder; only the address components are read.
 */
public class GcodeingEntity {
    /**
     * Null until parsing fills it; the getters return the lists themselves, not copies.
     */
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private List<AddressComponentsBean> address_components;

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }

        public static class AddressComponentsBean {
            private String short_name;
            private List<String> types;

            public String getShort_name() {
                return short_name;
            }

            public List<String> getTypes() {
                return types;
            }
        }
    }
}
