/*
 * Settings screen that shows the sign-in state and the current language, opens the about, contact
 * and FAQ screens, and lets the user switch language or sign out. Login state lives in the
 * "personaldata" preferences, where a non-empty user_id means signed in; isLoggedIn, logout and
 * the label set in onCreateView all read or write that one key. The language picker saves the
 * chosen code under config_preferred_language in the config repository preferences, which
 * onCreateView reads back to label the language row. After saving, the picker applies the new
 * locale and relaunches NodoAct.
 */
package com.prilano.systems.views.Settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.prilano.systems.R;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.NodoAct.NodoAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Row showing the current language's display name; tapping it opens the language picker.
     */
    TextView mTvLanguage;
    RelativeLayout layout_about_us;
    RelativeLayout layout_contact_us,layout_sign_out,layout_bookingFAQ;
    /**
     * Handle that the preference helpers below reassign to the personaldata store on each read or
     * write.
     */
    SharedPreferences sharedPreferences;
    /**
     * Label of the sign-in row: the logout text when a user_id is stored, the login text
     * otherwise.
     */
    TextView tv_sign;

    public SettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewFragment = inflater.inflate(R.layout.fragment_settings, container, false);
        tv_sign = viewFragment.findViewById(R.id.tv_sign);
        // The label is chosen once, when the view is built, so it shows the login state at that
        // moment.
        if(isLoggedIn()){
            tv_sign.setText(getString(R.string.logout_label));
        }else{
            tv_sign.setText(getString(R.string.login));
        }
        layout_contact_us = viewFragment.findViewById(R.id.layout_contact_us);
        layout_about_us = viewFragment.findViewById(R.id.layout_about_us);
        layout_bookingFAQ = viewFragment.findViewById(R.id.layout_bookingFAQ);
        mTvLanguage = viewFragment.findViewById(R.id.tvLanguage);
        layout_sign_out = viewFragment.findViewById(R.id.layout_sign_out);

        layout_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(intent);
            }
        });
        layout_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactUsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        mTvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog();
            }
        });

        layout_bookingFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BookingFAQActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // The saved code becomes a display name. With nothing saved the code is en, and an
        // unrecognised code also shows the English name.
        mTvLanguage.setText(getSelectedLanguage(
                getActivity().getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                        .getString("config_preferred_language",
                                "en")));

        layout_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One row serves both actions: signed-in users get a confirmation dialog, while
                // signed-out users go straight through logout(), which blanks the already-empty
                // user_id and opens LoginAct.
                if(isLoggedIn()){
                    showLogoutDialog();
                }else{
                    logout();
                }

            }
        });
        return viewFragment;
    }

    /**
     * Shows a dialog to select preferred language
     */
    private void languageDialog() {
        // Falls back to en when the controller reports no current language, so the preselect
        // comparison below never runs on null.
        String lenguajeActual = ControllerApp.getLenguajeActual() != null ?
                ControllerApp.getLenguajeActual() :
                "en";
        List<String> lenguajesDisponibles = ControllerApp.getArrLenguajesDisponibles();

        // When the controller supplies no languages, 14 built-in codes are added to the list it
        // returned; this order is the order of the dialog entries.
        if (lenguajesDisponibles.size() == 0) {
            lenguajesDisponibles.add("en");
            lenguajesDisponibles.add("es");
            lenguajesDisponibles.add("fr");
            lenguajesDisponibles.add("de");
            lenguajesDisponibles.add("it");
            lenguajesDisponibles.add("pt");
            lenguajesDisponibles.add("zh-Hans");
            lenguajesDisponibles.add("ru");
            lenguajesDisponibles.add("ja");
            lenguajesDisponibles.add("ko");
            lenguajesDisponibles.add("tr");
            lenguajesDisponibles.add("nl");
            lenguajesDisponibles.add("ar");
            lenguajesDisponibles.add("he");
        }
        // Display labels, one per code, so each label sits at the same position as its code in
        // lenguajesDisponibles; the click handler depends on this to map which back to a code.
        ArrayList<CharSequence> charSequeceLenguajes = new ArrayList<>();
        int index = 0;
        int selectedItem = 0;

        // A case-insensitive match picks the preselected row, and index is compared before it is
        // incremented. Example: codes en, es, fr with current ES gives selectedItem 1. With no
        // match, the first row stays selected.
        for (String lenguaje : lenguajesDisponibles) {
            if (lenguajeActual.equalsIgnoreCase(lenguaje)) {
                selectedItem = index;
            }
            index++;
            // Known codes get a translated name. Any other code falls to default and is shown as
            // the raw code, so every pass still adds exactly one label.
            switch (lenguaje) {
                case "en":
                    charSequeceLenguajes.add(getString(R.string.language_en));
                    break;
                case "es":
                    charSequeceLenguajes.add(getString(R.string.language_es));
                    break;
                case "fr":
                    charSequeceLenguajes.add(getString(R.string.language_fr));
                    break;
                case "de":
                    charSequeceLenguajes.add(getString(R.string.language_de));
                    break;
                case "it":
                    charSequeceLenguajes.add(getString(R.string.language_it));
                    break;
                case "pt":
                    charSequeceLenguajes.add(getString(R.string.language_pt));
                    break;
                case "zh-Hans":
                    charSequeceLenguajes.add(getString(R.string.language_zhHans));
                    break;case "ja":
                    charSequeceLenguajes.add(getString(R.string.language_jp));
                    break;
                case "ko":
                    charSequeceLenguajes.add(getString(R.string.language_ko));
                    break;
                case "he":
                    charSequeceLenguajes.add(getString(R.string.language_he));
                    break;
                case "ru":
                    charSequeceLenguajes.add(getString(R.string.language_ru));
                    break;
                case "ar":
                    charSequeceLenguajes.add(getString(R.string.language_ar));
                    break;
                case "tr":
                    charSequeceLenguajes.add(getString(R.string.language_tr));
                    break;case "nl":
                    charSequeceLenguajes.add(getString(R.string.language_nl));
                    break;
                default:
                    charSequeceLenguajes.add(lenguaje);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_language_picker_title));

        // Final reference so the anonymous listener can capture the list.
        final List<String> finalLenguajesDisponibles = lenguajesDisponibles;
        builder.setSingleChoiceItems(
                charSequeceLenguajes.toArray(new CharSequence[charSequeceLenguajes.size()]), selectedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index and so also the index into the code list.
                        // The code goes to the controller, then is saved with commit so the write
                        // completes before the activity is finished and relaunched.
                        ControllerApp.cambiarIdiomaDeLaApp(finalLenguajesDisponibles.get(which), getActivity());
                        getActivity().getSharedPreferences(getActivity().getApplicationContext().getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                                .edit()
                                .putString("config_preferred_language", finalLenguajesDisponibles.get(which))
                                .commit();

                        Resources res = (getActivity()).getApplicationContext().getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        android.content.res.Configuration conf = res.getConfiguration();
                        // The application resources also get the new locale. The code is
                        // lowercased first, so zh-Hans becomes zh-hans as the Locale language.
                        conf.locale = new Locale(finalLenguajesDisponibles.get(which).toLowerCase());
                        res.updateConfiguration(conf, dm);

                        Intent intent =
                                new Intent(getActivity().getApplicationContext(), NodoAct.class);

                        // CLEAR_TOP removes activities above an existing NodoAct in the task, and
                        // the current activity is finished, so the screens are rebuilt under the
                        // new locale.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        getActivity().finish();
                        startActivity(intent);

                        getActivity().overridePendingTransition(R.anim.animacion2, R.anim.animacion2);
                        dialog.dismiss();

                    }
                });
        builder.show();
    }

    /**
     * Signs out of the Facebook SDK, printing any exception so the local sign-out still runs. It
     * then blanks user_id, which makes isLoggedIn false, and opens LoginAct. It does not finish
     * the host activity; showLogoutDialog does that after calling it.
     */
    public void logout(){
        try {
            LoginManager.getInstance().logOut();
        }catch (Exception e){
            e.printStackTrace();
        }
        setSharedPreferences("user_id","");
        Intent intent = new Intent(getActivity(), LoginAct.class);
        getActivity().startActivity(intent);
      }

    /**
     * Maps a stored code to its display name by exact, case-sensitive match. Any unlisted code,
     * including one that differs only in case, returns the English name.
     */
    private String getSelectedLanguage(String value) {
        switch (value) {
            case "en":
                return getString(R.string.language_en);
            case "es":
                return getString(R.string.language_es);
            case "fr":
                return getString(R.string.language_fr);
            case "de":
                return getString(R.string.language_de);
            case "it":
                return getString(R.string.language_it);
            case "pt":
                return getString(R.string.language_pt);
            case "zh-Hans":
                return getString(R.string.language_zhHans);
            case "ja":
                return getString(R.string.language_jp);
            case "ko":
                return getString(R.string.language_ko);
            case "ru":
                return getString(R.string.language_ru);
            case "tr":
                return getString(R.string.language_tr);
            case "ar":
                return getString(R.string.language_ar);
            case "he":
                return getString(R.string.language_he);
            case "nl":
                return getString(R.string.language_nl);
            default:
                return getString(R.string.language_en);
        }

    }
    /**
     * Writes one string into the personaldata store with commit, which writes synchronously;
     * logout calls it with an empty value to mark the user signed out.
     */
    public void setSharedPreferences(String key,String values){
        sharedPreferences = getActivity().getSharedPreferences("personaldata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,values);
        editor.commit();

    }
    /**
     * Returns the stored string for key, or an empty string when the key is absent.
     */
    public String retrivePreferencesValues(String key){
        sharedPreferences = getActivity().getSharedPreferences("personaldata",Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_sign :

                break;
        }

    }

    /**
     * Signed in means the stored user_id is neither null nor empty, so the empty value written by
     * logout reads as signed out.
     */
    public boolean isLoggedIn(){
        String userId = retrivePreferencesValues("user_id");
        if(userId!=null && !userId.equals("")){
            return true;
        }
        return false;
    }
    /**
     * Sign-out confirmation: yes runs logout, which starts LoginAct, and then finishes the host
     * activity; no only dismisses. It uses the framework dialog builder, not the AppCompat one
     * used by the language picker.
     */
    public void showLogoutDialog(){

        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.are_you_sure_you_want_to_logout))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                        getActivity().finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
