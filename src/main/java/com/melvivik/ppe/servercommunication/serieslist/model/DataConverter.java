/*
 * Converts a list of strings to JSON text and back with Gson so Room can store it in one column; a
 * null value maps to null in both directions.
 */
package com.melvivik.ppe.servercommunication.serieslist.model;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class DataConverter {

    @TypeConverter
    public String fromCountryLangList(List<String> countryLang) {
        if (countryLang == null) {
            return (null);
        }
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic type List<String> at runtime, so Gson writes
        // and reads a list of strings rather than an untyped list.
        Type type = new TypeToken<List<String>>() {}.getType();
        String json = gson.toJson(countryLang, type);
        return json;
    }

    @TypeConverter
    public List<String> toCountryLangList(String countryLangString) {
        if (countryLangString == null) {
            return (null);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> countryLangList = gson.fromJson(countryLangString, type);
        return countryLangList;
    }
}
