/*
 * Shows countries with their phone codes and returns the chosen entry to the caller. The list
 * comes from a bundled JSON asset, in Chinese or English according to the device language. Gson
 * parses the asset into a CountryCodeEntity that the adapter displays, and the adapter's maps turn
 * a list position back into its entry and an index letter into its first row. Tapping the side
 * index scrolls the list. Tapping a row finishes with Contant.RESULT_COUNTRY_CODE and the code and
 * name as extras, while the back arrow finishes with RESULT_OK and no data.
 */
package com.pridelix.schoolbus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.pridelix.schoolbus.adapter.CountryCodeAdapter;
import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.entity.CountryCodeEntity;
import com.pridelix.schoolbus.utils.AssetsUtil;
import com.pridelix.schoolbus.utils.ScreenUtil;
import com.pridelix.schoolbus.view.WordNavView;

import java.util.Locale;

public class CountryCodeActivity extends AppCompatActivity implements View.OnClickListener, WordNavView.OnTouchingWordChangedListener {

    private ListView mListView;
    private CountryCodeAdapter countryCodeAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, getApplication());
        setContentView(R.layout.activity_country_code);
        initView();
    }

    private void initView() {
        mListView = findViewById(R.id.country_code_list);
        ImageView back = findViewById(R.id.country_code_back);
        WordNavView wordNavView = findViewById(R.id.wordNavView);
        String json;
        if(isZh()){
            json = AssetsUtil.getJson("chineseCountryJson.json",this);
        }else{
            json = AssetsUtil.getJson("englishCountryJson.json",this);
        }
        Gson gson = new Gson();
        CountryCodeEntity entity = gson.fromJson(json,CountryCodeEntity.class);
        countryCodeAdapter = new CountryCodeAdapter(this,entity);
        mListView.setAdapter(countryCodeAdapter);
        back.setOnClickListener(this);
        wordNavView.setOnTouchingWordChangedListener(this);

        mListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The adapter's position-to-entry map is used, so row i resolves to the entry the
            // adapter placed there.
            CountryCodeEntity.DataBean bean = countryCodeAdapter.getPsitionNameMap().get(i);
            Intent intent = new Intent();
            intent.putExtra("country_code",bean.getPhoneCode());
            intent.putExtra("country_name",bean.getCountryName());
            setResult(Contant.RESULT_COUNTRY_CODE,intent);
            finish();
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.country_code_back){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onTouchingWordChanged(String word) {
            // A letter with no country in the map is ignored and the list stays where it is.
            if (countryCodeAdapter.getPositionMap().get(word) != null) {
                mListView.setSelection(countryCodeAdapter.getPositionMap().get(word));
            }
    }

    /**
     * Tests only the language part of the locale, so zh with any region picks the Chinese asset.
     */
    private boolean isZh(){
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language.endsWith("zh");
    }

}
