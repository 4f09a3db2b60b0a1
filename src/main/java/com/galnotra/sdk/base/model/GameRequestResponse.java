/*
 * Parses a paged server response of game requests into two lists, to-data and from-data. Each
 * entry holds a uid, optional ext text and a creation time; the response also carries the page
 * size and a total count for each list. parse(String) wraps parse(JSONObject), which returns null
 * unless total_to_count, total_from_count and per_page are all present. The caller sets pageIndex
 * afterwards through the chained setter, and the hasNext checks compare pageSize * pageIndex with
 * each total. The list getters return copies, so callers cannot change the parsed lists.
 */
package com.galnotra.sdk.base.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRequestResponse implements Serializable {

    private List<Data> toDataList = new ArrayList<Data>();
    private List<Data> fromDataList = new ArrayList<Data>();
    /**
     * Until setPageIndex is called, pageIndex is 0, so both hasNext checks report true whenever
     * the matching total is positive.
     */
    private int pageSize = 0;
    private int pageIndex = 0;
    private int toDataCount = 0;
    private int fromDataCount = 0;

    /**
     * Returns this so it can be chained after parse; for example, pageSize 20 and total 45 give
     * hasNext true at pageIndex 2 (40 < 45) and false at pageIndex 3 (60 is not below 45).
     */
    public GameRequestResponse setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    /**
     * Null or empty text and malformed JSON both return null; a JSONException is only printed.
     */
    public static GameRequestResponse parse(String jsonStr) {
        GameRequestResponse response = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(jsonStr);
                response = parse(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getToDataTotalCount() {
        return toDataCount;
    }

    public int getFromDataTotalCount() {
        return fromDataCount;
    }

    public boolean toDataHasNext() {
        return pageSize * pageIndex < toDataCount;
    }

    public boolean fromDataHasNext() {
        return pageSize * pageIndex < fromDataCount;
    }

    public List<Data> getToDataList() {
        List<Data> datas = new ArrayList<Data>();
        datas.addAll(toDataList);
        return datas;
    }

    public List<Data> getFromDataList() {
        List<Data> datas = new ArrayList<Data>();
        datas.addAll(fromDataList);
        return datas;
    }

    public static GameRequestResponse parse(JSONObject dataObj) {
        GameRequestResponse response = null;
        if (dataObj != null) {
            // All three keys must exist, but optInt turns a non-numeric value into 0 rather than
            // rejecting the response.
            if (dataObj.has("total_to_count") && dataObj.has("total_from_count") && dataObj.has("per_page")) {
                response = new GameRequestResponse();
                response.pageSize = dataObj.optInt("per_page");
                response.toDataCount = dataObj.optInt("total_to_count");
                response.fromDataCount = dataObj.optInt("total_from_count");

                // Both arrays are optional; elements that are not objects or lack a uid make
                // Data.parse return null and are dropped, so a list can be shorter than its JSON
                // array.
                if (dataObj.has("to_data")) {
                    JSONArray tmpArray = dataObj.optJSONArray("to_data");
                    if (tmpArray != null) {
                        for (int i = 0; i < tmpArray.length(); i++) {
                            Data data = Data.parse(tmpArray.optJSONObject(i));
                            if (data != null) {
                                response.toDataList.add(data);
                            }
                        }
                    }
                }
                if (dataObj.has("from_data")) {
                    JSONArray tmpArray = dataObj.optJSONArray("from_data");
                    if (tmpArray != null) {
                        for (int i = 0; i < tmpArray.length(); i++) {
                            Data data = Data.parse(tmpArray.optJSONObject(i));
                            if (data != null) {
                                response.fromDataList.add(data);
                            }
                        }
                    }
                }
            }
        }
        return response;
    }

    /**
     * Public mutable fields; createtime stays 0 when created_time is missing or cannot be parsed.
     */
    public static class Data implements Serializable {
        public long uid;
        public String ext;
        public long createtime;

        public static Data parse(String jsonStr) {
            Data data = null;
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonStr);
                    data = parse(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        public static Data parse(JSONObject dataObj) {
            Data data = null;
            if (dataObj != null) {
                // An object without uid yields null, so the entry is skipped; ext is set only when
                // its key exists.
                if (dataObj.has("uid")) {
                    data = new Data();
                    data.uid = dataObj.optLong("uid");
                    if (dataObj.has("ext")) {
                        data.ext = dataObj.optString("ext");
                    }
                    if (dataObj.has("created_time")) {
                        // A new formatter per entry avoids sharing a SimpleDateFormat, which holds
                        // parse state; the Z pattern reads a numeric offset such as +0800, and a
                        // ParseException leaves createtime at 0.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        try {
                            Date date = format.parse(dataObj.optString("created_time"));
                            data.createtime = date.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return data;
        }
    }
}
