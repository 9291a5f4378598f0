/*
 * Sorts a CountryCodeEntity's data list in place by trimmed pinyin. Entries whose pinyin is "#" go
 * after all others, and the rest follow String.compareTo order.
 */
package com.pridelix.schoolbus.utils;

import com.pridelix.schoolbus.entity.CountryCodeEntity;

import java.util.Collections;
import java.util.Comparator;

public class CountryCodeTreeHelper {

    public static void sortCpuntryCodeData(CountryCodeEntity countryCodeEntity){
        Collections.sort(countryCodeEntity.getData(), new PinyinComparator());
    }

    private static class PinyinComparator implements Comparator<CountryCodeEntity.DataBean> {
        @Override
        public int compare(CountryCodeEntity.DataBean o1, CountryCodeEntity.DataBean o2) {
            // Example: comparing "B" with "#" returns -1, so "B" sorts first; two "#" entries
            // compare equal.
            if (o2.getCountryPinyin().trim().equals("#")) {
                return o1.getCountryPinyin().trim().equals("#") ? 0 : -1;
            } else if (o1.getCountryPinyin().trim().equals("#")) {
                return 1;
            } else {
                return o1.getCountryPinyin().trim().compareTo(o2.getCountryPinyin().trim());
            }
        }
    }

}
