package com.prilano.systems.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.prilano.systems.R;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.views.SplashAct.SplashAct;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ControllerApp {

    private final static String prefijoGlobal = "world/";
    private final static String prefijoGlobalImgs = "file:///android_asset/world/";
    private static Picasso picasso;
    private static final int maxSize = 500000;
    private static List<Nodo> arrayNodos;
    private static Nodo nodoRoot;
    private static List<Nodo> nodesWithLocation = new ArrayList<>();
    private static String lenguajeActual;
    private static List<String> arrLenguajesDisponibles = new ArrayList<>();
    private static String lenguajePorDefecto;
    private static boolean hasRanBefore = false;

    public static void setHasRanBefore () {
        hasRanBefore = true;
    }

    public static boolean hasRanBefore () {
        return hasRanBefore;
    }

    /**
     * Must run before dameInstanciaPicasso is used, or that getter returns null. The cache is
     * capped at maxSize bytes (500000).
     */
    public static void inicializarPicasso(Activity act) {
        picasso = new Picasso.Builder(act)
                //Caché en memoria con tamaño máximo
                .memoryCache(new LruCache(maxSize))
                .build();
    }

    /**
     * Walks the whole tree depth-first from parent, or from nodoRoot when parent is null, so
     * setNodoRoot must be called first. Every visit appends to the gallery and to
     * nodesWithLocation, so running it twice duplicates entries.
     */
    public static void parseAllChildren (Nodo parent, boolean isDownloadFolderExit,
                                         SplashAct splashAct) {
        String prefix;
        if (parent == null) {
            parent = nodoRoot;
        }
        for (Nodo nodoTemp : parent.getChildrens()) {
            prefix = "file:///android_asset/world/";
            // Downloaded content lives under the app files directory; a node counts as downloaded
            // when it or its direct parent has a download entry.
            if (isDownloadFolderExit &&
                    (parent.getDownload() != null || nodoTemp.getDownload() != null)) {
                prefix = "file://" + splashAct.getFilesDir().getAbsolutePath()
                + "/" + Constants.worldDownloadFolderName + "/";
            }

            // Without the download folder, images of downloaded nodes are skipped, because their
            // files are not in the bundled assets.
            if (nodoTemp.getImages() != null &&
                    (isDownloadFolderExit ||
                            (parent.getDownload() == null && nodoTemp.getDownload() == null))) {
                GalleryResourcesController.addNodeToGallery(nodoTemp, prefix);

            }

            if (nodoTemp.hasLocation()) {
                ControllerApp.getNodesWithLocation().add(nodoTemp);
            }

            if (nodoTemp.hasChildren()) {
                ControllerApp.parseAllChildren(nodoTemp, isDownloadFolderExit, splashAct);
            }
        }
    }

    public static Picasso dameInstanciaPicasso() {
        return picasso;
    }

    public static List<Nodo> getArrayNodos() {
        return arrayNodos;
    }

    public static void setArrayNodos(List<Nodo> arrayNodos) {
        ControllerApp.arrayNodos = arrayNodos;
    }

    public static Nodo getNodoRoot() {
        return nodoRoot;
    }

    /**
     * Also replaces arrayNodos with the root's children; a null root throws here.
     */
    public static void setNodoRoot(Nodo nodoRoot) {
        ControllerApp.nodoRoot = nodoRoot;
        setArrayNodos(nodoRoot.getChildrens());
    }

    public static List<Nodo> getNodesWithLocation() {
        return nodesWithLocation;
    }

    /***
     * Devuelve el nodo con el que popular la vista.
     * Si el intent trae en el extra "rutaNodoAMostrar" la ruta a un nodo distinto del raíz,
     * se devuelve ese nodo; en otro caso, el nodo raíz.
     */
    public static Nodo recibirNodoParaPopularVista(Intent intent) {

        //Nodo objetivo por defecto:
        Nodo objetivo = ControllerApp.getNodoRoot();
        String rutaObjetivo = null;

        //Sacamos del intent el nodo de destino intentado acceder.
        try {
            // Wrapped so a failing extra lookup falls back to the root node instead of crashing.
            rutaObjetivo =  intent.getStringExtra("rutaNodoAMostrar");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Si se ha pedido concretamente un nodo de destino distinto del raíz, se busca por su ruta.
        if (rutaObjetivo != null && getNodoRoot().getPath() != null &&
                !getNodoRoot().getPath().equalsIgnoreCase(rutaObjetivo)) {
            objetivo = ControllerApp.getNodoRoot().dameNodoSegunPath(rutaObjetivo);
        }
        return objetivo;
    }

    /**
     * Devuelve el idioma actual en el que se muestra la app
     *
     * @return lenguajeActual
     */
    public static String getLenguajeActual() {
        return lenguajeActual;
    }

    /**
     * Actualiza el idioma actual de la app
     *
     * @param lenguajeActual string con el idioma nuevo en que mostrar la app
     */
    public static void setLenguajeActual(String lenguajeActual) {
        ControllerApp.lenguajeActual = lenguajeActual;
    }

    /**
     * Devuelve la lista de idiomas disponibles
     *
     * @return arrLenguajesDisponibles
     */
    public static List<String> getArrLenguajesDisponibles() {
        return arrLenguajesDisponibles;
    }

    /**
     * Actualiza la lista de idiomas disponibles
     *
     * @param arrLenguajesDisponibles con los idiomas disponibles
     */
    public static void setArrLenguajesDisponibles(List<String> arrLenguajesDisponibles) {
        ControllerApp.arrLenguajesDisponibles = arrLenguajesDisponibles;
    }

    /**
     * Devuelve el idioma fijado como idioma por defecto
     *
     * @return lenguajePorDefecto
     */
    public static String getLenguajePorDefecto() {
        return lenguajePorDefecto;
    }

    /**
     * Actualiza el idioma fijado como idioma por defecto
     *
     * @param lenguajePorDefecto string con el idioma por defecto
     */
    public static void setLenguajePorDefecto(String lenguajePorDefecto) {
        ControllerApp.lenguajePorDefecto = lenguajePorDefecto;
    }

    public static String getPreferredLanguageIfAvailable(Context context) {

        //Leemos la preferencia de idioma guardada por el usuario, si la hay
        String prefname = context.getString(R.string.config_repository_name);
        SharedPreferences nameFile = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        String userPreferences = nameFile.getString("config_preferred_language", null);

        //Determinamos el idioma por defecto de la app
        if (userPreferences == null) {

            //En caso de que no haya una opción de preferencia, averiguamos qué idioma usa Android
            String langCode = translateLangEquivalence(true,
                    context.getResources().getConfiguration().locale.getLanguage()
            );

            //Miramos si el idioma android está entre los soportados por la app
            if (ControllerApp.getArrLenguajesDisponibles().contains(langCode)) {

                //Si está, programamos que se lea este contenido por defecto
                userPreferences = langCode;
            } else {

                //Si no está, fijamos un idioma por defecto para la app
                userPreferences = context.getString(R.string.default_language);
            }

        }

        //Si hay una opción de preferencia, se usa directamente
        return userPreferences;
    }

    /**
     * Modifica la configuración de la aplicación para adaptarla al idioma indicado como argumento.
     *
     * @param lenguajeNuevo         código del idioma al que cambiar la app
     * @param activityParaHacerCositas actividad de cuyo contexto se obtienen los recursos
     */
    public static void cambiarIdiomaDeLaApp(String lenguajeNuevo,
                                            Activity activityParaHacerCositas) {
        //Asignamos el lenguaje como actual para la app
        ControllerApp.setLenguajeActual(lenguajeNuevo);

        //Transformamos el idioma recibido por parámetro en su equivalente para Android
        Resources recursos = activityParaHacerCositas.getBaseContext().getResources();
        DisplayMetrics dm = recursos.getDisplayMetrics();
        Configuration conf = recursos.getConfiguration();

        // Passing false maps the app code to the Android code, for example "he" to "iw". The
        // lowercasing means "zh-hans" matches whatever its stored case was. A null current
        // language throws here.
        conf.locale = new Locale(translateLangEquivalence(false, getLenguajeActual().toLowerCase()));

        //Aplicamos el idioma traducido
        recursos.updateConfiguration(conf, dm);
    }

    /**
     * Recibe por parámetros un idioma y lo devuelve tras sustituirlo por su equivalente
     * si está entre las equivalencias del mapa obtenido con getLangEquivalences().
     * En otro caso se devuelve el mismo que se recibió, sin modificaciones.
     *
     * @param androidAsKey     booleano que determina en qué sentido se buscan las equivalencias
     * @param idiomaActualCode código del idioma del que buscar equivalencias
     * @return el código equivalente, o el recibido si no hay equivalencia
     */
    private static String translateLangEquivalence(boolean androidAsKey, String idiomaActualCode) {

        //Recuperamos el mapa con inconsistencias conocidas 2 a 2
        Map<String, String> equivalencias = getLangEquivalences(androidAsKey);
        // Codes without an entry are returned unchanged.
        if (equivalencias.containsKey(idiomaActualCode)) {
            idiomaActualCode = equivalencias.get(idiomaActualCode);
        }

        return idiomaActualCode;
    }

    /**
     * Devuelve un HashMap con idiomas que pueden tener códigos distintos en Android.
     * Si androidAsKey es true, el mapa se invierte, intercambiando claves y valores.
     *
     * @param androidAsKey true si se quiere que la clave del mapa sea la traducción Android
     * @return equivalencias
     */
    private static Map<String, String> getLangEquivalences(boolean androidAsKey) {
        //Mapa de idiomas con variaciones para Android
        Map<String, String> equivalencias = new HashMap<>();
        // Both "jp" and "ja" are keys. When the map is inverted, the values "ja" and "jp" collide
        // with them, so the inverted mapping for these two depends on HashMap iteration order.
        equivalencias.put("he", "iw"); //Hebreo
        equivalencias.put("jp", "ja"); //Japonés
        equivalencias.put("ja", "jp"); //Japonés
        equivalencias.put("zh-hans", "zh"); //Chino

        //En caso de que se haya indicado true como parámetro
        if (androidAsKey) {
            // Inversion is safe for "he" and "zh-hans" only because their values are unique.
            Map<String, String> equivalenciasInvertido = new HashMap<>();
            for (String iterKey : equivalencias.keySet()) {
                equivalenciasInvertido.put(equivalencias.get(iterKey), iterKey);
            }
            equivalencias = equivalenciasInvertido;
        }

        return equivalencias;
    }

    public static String getPrefijoGlobal() {
        return prefijoGlobal;
    }

    public static String getPrefijoGlobalImgs() {
        return prefijoGlobalImgs;
    }
}
