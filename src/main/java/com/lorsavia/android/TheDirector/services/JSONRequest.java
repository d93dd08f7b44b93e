package com.lorsavia.android.TheDirector.services;

import android.util.Log;
import android.util.Pair;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Contains some basic functionality for retrieving JSON data from the server
 */
public class JSONRequest<T> {
    public ObjectMapper mapper =  new ObjectMapper();

    // retrieve JSON from the given URL and map it onto clazz
    @SuppressWarnings("unchecked")
    public T fetch (String urlStr, List<Pair<String, String>> qParams, @SuppressWarnings("rawtypes") Class clazz) throws Exception {
        // Maps the body onto clazz for 2xx codes. Other codes are read as WSBase and thrown as
        // message:code, e.g. "null:302" when the body has no message.
        InputStream is = null;
        HttpURLConnection conn = null;
        String jsonStr;
        int responseCode = 500;
        urlStr = appendQueryParams(urlStr, qParams);
        try {
            conn = (HttpURLConnection)new URL(urlStr).openConnection();
            // Timeouts are 10 s for reads and 15 s for connecting. Either one, like any
            // IOException here, is rethrown with the full URL.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            responseCode = conn.getResponseCode();
            // error codes carry their body on the error stream
            is = responseCode >= 400 && conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream();
            jsonStr = IOUtils.toString(is, "UTF-8");
        } catch (IOException e) {
            throw new Exception("Error communicating with server, " + urlStr, e);
        } finally {
            IOUtils.closeQuietly(is);
            if (conn != null) conn.disconnect();
        }

        // turn off FAIL_ON_UNKNOWN_PROPERTIES, so keys the target class lacks are ignored
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Log.i("JSONRequest", responseCode+" "+jsonStr+" "+clazz);
        try {
            if (responseCode >= 200 && responseCode < 300) {
                return (T)mapper.readValue(jsonStr, clazz);
            } else {
                WSBase wsBase = mapper.readValue(jsonStr, WSBase.class);
                throw new Exception(wsBase.getMessage()+":"+responseCode);
            }
        } catch (IOException e) {
            Log.e("JSONRequest", e.getMessage());
            e.printStackTrace();
            // The raw body and code are kept in the message, for parse failures of either branch.
            throw new Exception("Cannot parse result "+jsonStr+":"+responseCode);
        }
    }

    /**
     * Encapsulate complexity of adding query parameters to the end of the URL to create
     * the desired final constructed string.
     *
     * @param url The string to append query parameters to
     * @param qParams A list of query name / params. Can be null.
     *
     * @return The input string to which we've appended query parameters.
     */
    public final String appendQueryParams(String url, List<Pair<String, String>> qParams) {

        // Assumes url has no query yet, because the first pair always starts with '?'. Values are
        // form-encoded, so a space becomes '+', and a null name or value throws.
        if (qParams != null) {
            try {
                char leader = '?';
                for (Pair<String,String> qPair : qParams) {
                    url = url + leader + URLEncoder.encode(qPair.first, "UTF-8") + '=' + URLEncoder.encode(qPair.second, "UTF-8");
                    leader = '&';
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        return url;
    }
}
