/*
 * Finds the phone dialling code for a device location with Baidu reverse geocoding and writes it
 * into a TextView. doInBackground requests the address, reads the country name and looks it up by
 * name in a bundled Chinese country table. On a non-Chinese device locale it swaps in the English
 * name that has the same country code. Any failure along the way is caught, so the task falls back
 * to "+86". onPostExecute then shows the returned string on the UI thread.
 */
package com.pridelix.schoolbus.asynctask;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridelix.schoolbus.entity.BDGeocodingEntity;
import com.pridelix.schoolbus.entity.CountryCodeEntity;
import com.pridelix.schoolbus.http.HttpClient;
import com.pridelix.schoolbus.utils.AssetsUtil;

import java.util.Locale;

public class BaiduGeocodingAsyncTask extends AsyncTask<Void, Void, String> {

    TextView mTextView;

    Location location;
    Context mContext;
    /**
     * Holds the country name once the response is parsed; the default is only used if parsing
     * fails.
     */
    String country = "CN";
    /**
     * Returned unchanged when the request, the parsing or the table lookup fails, or when no
     * country matches, so the view shows "+86" without a country name.
     */
    String phoneCode = "+86";
    /**
     * When true, the country name is put before the dialling code.
     */
    boolean isShowConutry = false;

    public BaiduGeocodingAsyncTask(TextView mTextView, Location location, Context mContext, boolean isShowConutry) {
        this.mTextView = mTextView;
        this.location = location;
        this.mContext = mContext;
        this.isShowConutry = isShowConutry;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            StringBuilder sb = new StringBuilder();
            // With callback=renderReverse the response comes back wrapped as JSONP, which is why
            // it is unwrapped before parsing.
            sb.append("https://api.map.baidu.com/geocoder/v2/?callback=renderReverse&location=");
            sb.append(location.getLatitude());
            sb.append(",");
            sb.append(location.getLongitude());

            sb.append("&output=json&pois=0&ak=");

            sb.append("YOUR_BAIDU_AK&mcode=");
            sb.append("YOUR_BAIDU_MCODE;com.pridelix.schoolbus");
            Log.e("lake", sb.toString());
            HttpClient req = new HttpClient(sb.toString(), null, HttpClient.HTTP_TYPE.GET);
            String result = req.postHandler();
            // strip the JSONP wrapper
            result = result.replace("renderReverse&&renderReverse(", "").replace(")", "");
            Log.e("lake", "doInBackground: result=" + result);
            // A missing result or address component throws inside the try, which leaves the
            // defaults in place.
            BDGeocodingEntity gcodeingEntity = new Gson().fromJson(result, BDGeocodingEntity.class);
            country = gcodeingEntity.getResult().getAddressComponent().getCountry();
            // Only the language part of the locale is compared, such as "zh" or "en".
            String locale = Locale.getDefault().getLanguage();
            Log.e("lake", "doInBackground: locale=" + locale);
            Log.e("lake", "doInBackground: country=" + country);
            Gson gson = new Gson();
            CountryCodeEntity chineseEntity = gson.fromJson(AssetsUtil.getJson("chineseCountryJson.json", mContext), CountryCodeEntity.class);
            // The Baidu country name is matched against the Chinese table's names, and the first
            // match is used.
            for (int i = 0; i < chineseEntity.getData().size(); i++) {
                if (chineseEntity.getData().get(i).getCountryName().equals(country)) {
                    // For any language other than Chinese the displayed name becomes the English
                    // table's entry with the same country code; if none is found the Chinese name
                    // stays.
                    if (!locale.equals("zh")) {
                        Log.e("lake", "doInBackground: " + locale);
                        CountryCodeEntity englishEntity = gson.fromJson(AssetsUtil.getJson("englishCountryJson.json", mContext), CountryCodeEntity.class);
                        for (int x = 0; x < englishEntity.getData().size(); x++) {
                            if (chineseEntity.getData().get(i).getCountryCode().equals(englishEntity.getData().get(x).getCountryCode())) {
                                country = englishEntity.getData().get(x).getCountryName();
                                Log.e("lake", "doInBackground: country=" + country);
                                break;
                            }
                        }
                    }
                    // With a table phone code of 86, this gives "<country name> +86" when the name
                    // is shown and "+86" when it is not.
                    if (isShowConutry) {
                        phoneCode = country + " +" + chineseEntity.getData().get(i).getPhoneCode();
                    } else {
                        phoneCode = "+" + chineseEntity.getData().get(i).getPhoneCode();
                    }
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneCode;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.e("lake", "onPostExecute: phoneCode" + phoneCode);
        // Runs on the UI thread, so the view may be updated here.
        mTextView.setText(s);
    }

}
