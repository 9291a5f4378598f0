/*
 * Reverse-geocodes a Location off the UI thread and writes an international dialing prefix into a
 * TextView. doInBackground builds a geocoding URL from the coordinates, fetches it with HttpClient
 * and parses it with Gson. It takes the country short name from the first result and matches it
 * against a country list loaded from assets to build the prefix. onPostExecute then displays the
 * returned string. Any exception is caught, so the task returns whatever country and phoneCode
 * hold at that point.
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

public class GeocodingAsyncTask extends AsyncTask<Void, Void, String> {
    TextView mTextView;
    Location location;
    Context mContext;
    /**
     * Defaults used when the request, parsing or lookup fails; a failure after the country is
     * found still returns +86 without any country prefix, even when isShowConutry is true.
     */
    String country = "CN";
    String phoneCode = "+86";
    boolean isShowConutry;

    public GeocodingAsyncTask(TextView mTextView, Location location, Context mContext, boolean isShowConutry) {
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
    protected String doInBackground(Void... params) {
        try {
            StringBuilder url = new StringBuilder();
             url.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
            url.append(location.getLatitude());
            url.append(",");
            url.append(location.getLongitude());
            url.append("&key=YOUR_API_KEY");
            // log the request without the API key
            Log.e("lake", url.substring(0, url.indexOf("&key=")));
            HttpClient httpClient = new HttpClient(url.toString(), null, HttpClient.HTTP_TYPE.GET);
            String result = httpClient.postHandler();
            Gson gson = new Gson();
            GcodeingEntity gcodeingEntity = gson.fromJson(result,GcodeingEntity.class);
            // Only the first result is scanned; an empty results list throws here and the catch
            // returns the default +86.
            for (int i = 0 ;i < gcodeingEntity.getResults().get(0).getAddress_components().size();i++){
                GcodeingEntity.ResultsBean.AddressComponentsBean addressComponentsBean = gcodeingEntity.getResults().get(0).getAddress_components().get(i);
                if (addressComponentsBean.getTypes().contains("country")){
                    country = addressComponentsBean.getShort_name();
                    Log.e("lake", "country=" + country);
                    break;
                }

            }
            CountryCodeEntity countryCodeEntity = gson.fromJson(AssetsUtil.getJson("englishCountryJson.json", mContext), CountryCodeEntity.class);
            for(int i = 0 ;i < countryCodeEntity.getData().size(); i++){
                  // Example: with country US and a matching entry whose phone code is 1,
                  // isShowConutry gives "US +1", otherwise "+1"; with no matching entry phoneCode
                  // keeps its default.
                  if ( countryCodeEntity.getData().get(i).getCountryCode().equals(country)){
                      if ( isShowConutry){
                          phoneCode = country +" +" + countryCodeEntity.getData().get(i).getPhoneCode();
                      }else {
                          phoneCode = "+" + countryCodeEntity.getData().get(i).getPhoneCode();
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
        Log.e("lake", "onPostExecute: phoneCode"+phoneCode);
        // Runs on the UI thread, so the TextView is updated here rather than in doInBackground.
        mTextView.setText(s);
    }
}
