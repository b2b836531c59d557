/*
 * Lets the user pick a display currency from a fixed list of six, then returns to the main screen.
 * onCreate reads the currently stored code and wires a CurrencyAdapter over currenciesList, then
 * fills that list. A row tap writes the chosen code to preferences and refreshes the adapter so
 * its tick follows the choice. isChangeCurrency records whether the choice differs from the code
 * read at start. redirectMainScreen uses it either to relaunch NodoAct with activities above it
 * cleared or simply to finish.
 */
package com.prilano.systems.views.Currency;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.Currency;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.Currency.Adapter.CurrencyAdapter;
import com.prilano.systems.views.NodoAct.NodoAct;

import java.util.ArrayList;

public class CurrencySelectActivity extends BaseActivity {

    ArrayList<Currency> currenciesList = new ArrayList<>();
    CurrencyAdapter currencyAdapter;

    /**
     * Snapshot of the stored code taken once in onCreate, used as the baseline for
     * isChangeCurrency.
     */
    String currentCurrencyCode;
    boolean isChangeCurrency = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_select);

        currentCurrencyCode = Utils.retrivePreferencesStringValues(CurrencySelectActivity.this,Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);

        ImageView ivBack = findViewById(R.id.ivBack);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectMainScreen();
            }
        });

        RecyclerView rvList = findViewById(R.id.rvList);


        currencyAdapter = new CurrencyAdapter(CurrencySelectActivity.this, currenciesList, new CurrencyAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Persisted before notifyDataSetChanged so that the rebinding rows read the new
                // code and move the tick to the tapped row.
                Utils.setSharedPreferencesStringValue(CurrencySelectActivity.this,Constants.SELECTED_CURRENCY_CODE,currenciesList.get(position).getCurrencyCode());

                // Compares against the code at entry, not the previous tap. Picking GBP from a USD
                // start sets the flag true; picking USD again sets it back to false, so leaving
                // then just finishes.
                if(currenciesList.get(position).getCurrencyCode().equals(currentCurrencyCode)){
                    isChangeCurrency = false;
                }else{
                    isChangeCurrency = true;

                }
                currencyAdapter.notifyDataSetChanged();
            }
        });
        rvList.setLayoutManager(new LinearLayoutManager(CurrencySelectActivity.this));
        rvList.setAdapter(currencyAdapter);

        // Fills the same list object the adapter already holds, so these six entries become its
        // rows without building a new adapter.
        setCurrencyList();
    }

    private void setCurrencyList() {
        currenciesList.add(new Currency(R.drawable.ic_flag_us,"USD",getString(R.string.currency_usd)));
        currenciesList.add(new Currency(R.drawable.ic_flag_uk,"GBP",getString(R.string.currency_gbp)));
        currenciesList.add(new Currency(R.drawable.ic_flag_eu,"EUR",getString(R.string.currency_eur)));
        currenciesList.add(new Currency(R.drawable.ic_flag_au,"AUD",getString(R.string.currency_aud)));
        currenciesList.add(new Currency(R.drawable.ic_flag_canada,"CAD",getString(R.string.currency_cad)));
        currenciesList.add(new Currency(R.drawable.ic_flag_nz,"NZD",getString(R.string.currency_nzd)));
    }

    private void redirectMainScreen(){
        if(isChangeCurrency){
            // Restart the main screen so the new currency is applied
            Intent intent = new Intent(getApplicationContext(), NodoAct.class);
            // CLEAR_TOP removes activities above an existing NodoAct, so the main screen is
            // restarted after the currency changed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.animacion2, R.anim.animacion2);
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Both preference flags default to false when they were never stored.
        boolean isFeedbackDialogShownAlready = Utils.retrivePreferencesBooleanValues(CurrencySelectActivity.this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG,false);
        boolean canShowPopup = Utils.retrivePreferencesBooleanValues(this, Constants.KEY_IS_SHOW_LOVE_POPUP,false);

        // Redirects when the feedback dialog was already shown or the popup is not allowed. Only
        // when the popup is allowed and not yet shown does it use the inherited back handling
        // instead of redirectMainScreen.
        if(isFeedbackDialogShownAlready || !canShowPopup) {
            redirectMainScreen();
        }else{
            super.onBackPressed();
        }
    }
}
