/*
 * Holds the "HTMLCollection" object of a nodes JSON, keyed by path, in one shared instance and
 * returns a node's HTML in the current language. One of the two read methods must run before
 * getNodeForPath, which reads the stored object. getNodeHTML picks the current language's entry
 * and falls back to the default language.
 */
package com.prilano.systems.controller;

import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class NodeReader {
    private static NodeReader mInstance;
    /**
     * Null until readJson or readJsonFromInputStream runs.
     */
    private JSONObject mNodes;

    public static NodeReader getInstance() {
        if (mInstance == null) {
            mInstance = new NodeReader();
        }
        return mInstance;
    }

    /**
     * Without the key no node is found.
     */
    public void readJson(JSONObject allNodes) {
        mNodes = allNodes.optJSONObject("HTMLCollection");
        if (mNodes == null) {
            mNodes = new JSONObject();
        }
    }

    /**
     * On a read or parse failure no node is found, rather than the nodes of an earlier read.
     */
    public void readJsonFromInputStream(InputStream json) {

        try {


            StringWriter writer = new StringWriter();
            String encoding = "utf-8";
            IOUtils.copy(json, writer, encoding);
            String theString = writer.toString();
            if (theString != null) {
                // getJSONObject throws when "HTMLCollection" is missing; the catch then leaves an
                // empty object.
                mNodes = (new JSONObject(theString)).getJSONObject("HTMLCollection");
            }

        } catch (Exception e) {
            e.printStackTrace();
            mNodes = new JSONObject();
        }
    }

    /**
     * Returns null for a path that is not a key.
     */
    public JSONObject getNodeForPath(String path) {
        return mNodes.optJSONObject(path);
    }


    public boolean nodeHasPreferredLanguage(JSONObject jsonNode) {

        return jsonNode.has(ControllerApp.getLenguajeActual());


    }

    /**
     * Example: current "es", default "en", node {"en":"<p>x</p>"} returns "<p>x</p>". When neither
     * key exists, optString returns "".
     */
    public String getNodeHTML(JSONObject nodeToDisplay) {

        String desiredLanguage = ControllerApp.getLenguajeActual();
        String defaultLanguage = ControllerApp.getLenguajePorDefecto();

        if (nodeToDisplay.has(desiredLanguage)) {
            return nodeToDisplay.optString(desiredLanguage);
        } else {
            return nodeToDisplay.optString(defaultLanguage);
        }
    }

}
