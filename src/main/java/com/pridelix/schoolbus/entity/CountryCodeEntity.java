package com.pridelix.schoolbus.entity;

import java.util.List;

/**
 * Country list read from the assets; an entry whose countryCode is "-1" is a section header.
 */
public class CountryCodeEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String countryCode;
        private String countryName;
        private String phoneCode;
        private String countryPinyin;

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getPhoneCode() {
            return phoneCode;
        }

        public String getCountryPinyin() {
            return countryPinyin;
        }
    }
}
