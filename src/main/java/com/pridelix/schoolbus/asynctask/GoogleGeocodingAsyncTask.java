/*
 * Finds the phone dialling code for a device location with Google reverse geocoding and writes it
 * into a TextView. doInBackground requests the address, takes the first result's "country"
 * component and reads its short name. That name is matched against the country codes in a bundled
 * English table to get the dialling code, with the country name added in front if asked for. Any
 * failure is caught, so "+86" is shown as the fallback.
 */
package com.pridelix.schoolbus.asynctask;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridelix.schoolbus.entity.CountryCodeEntity;
import com.pridelix.schoolbus.entity.GcodeingEntity;
import com.pridelix.schoolbus.http.HttpClient;
import com.pridelix.schoolbus.utils.AssetsUtil;

public class GoogleGeocodingAsyncTask extends AsyncTask<Void, Void, String> {

    TextView mTextView;

    Location location;
    Context mContext;
    /**
     * Replaced by the country component's short name if one is found; otherwise "CN" is used for
     * the table lookup.
     */
    String country = "CN";
    boolean isShowConutry = false;
    /**
     * Returned unchanged if the request or parsing fails, or if the table has no matching country
     * code.
     */
    String phoneCode = "+86";

    public GoogleGeocodingAsyncTask(TextView mTextView, Location location, Context mContext, boolean isShowConutry) {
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
            sb.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");


            sb.append(location.getLatitude());
            sb.append(",");
            sb.append(location.getLongitude());
            sb.append("&key=");

            sb.append("YOUR_GOOGLE_API_KEY");
            Log.e("lake", sb.toString());
            HttpClient req = new HttpClient(sb.toString(), null, HttpClient.HTTP_TYPE.GET);
            String result = req.postHandler();
            GcodeingEntity gcodeingEntity = new Gson().fromJson(result, GcodeingEntity.class);
            // Only the first result is read; an empty results list throws inside the try and the
            // defaults are kept.
            for (int i = 0; i < gcodeingEntity.getResults().get(0).getAddress_components().size(); i++) {
                GcodeingEntity.ResultsBean.AddressComponentsBean component = gcodeingEntity.getResults().get(0).getAddress_components().get(i);
                if (component.getTypes().contains("country")) {
                    country = component.getShort_name();
                    Log.e("lake", "country=" + country);
                    break;
                }
            }
            // The short name is compared with countryCode rather than the country name, because
            // Google's short name for a country is its two-letter code.
            CountryCodeEntity jsonBean = new Gson().fromJson(AssetsUtil.getJson("englishCountryJson.json", mContext), CountryCodeEntity.class);
            for (int i = 0; i < jsonBean.getData().size(); i++) {
                String countryCode = jsonBean.getData().get(i).getCountryCode();
                if (countryCode.equals(country)) {
                    // If the table gives 1 for "US", this gives "US +1" when the country is shown
                    // and "+1" when it is not.
                    if (isShowConutry) {
                        phoneCode = country + " +" + jsonBean.getData().get(i).getPhoneCode();
                    } else {
                        phoneCode = "+" + jsonBean.getData().get(i).getPhoneCode();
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
