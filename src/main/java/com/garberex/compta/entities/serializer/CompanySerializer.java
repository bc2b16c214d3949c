/*
 * Writes a Company as a flat JSON object whose three keys match its field names, so Gson's
 * reflection can read the same object back.
 */
package com.garberex.compta.entities.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garberex.compta.entities.Company;

import java.lang.reflect.Type;

/**
 * JSON serializer for our Company entity
 */

public class CompanySerializer implements JsonSerializer<Company> {

    @Override
    public JsonElement serialize(Company company, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // id is a primitive int, so an unset company is written as 0, never null.
        jsonObject.addProperty("id", company.getId());
        jsonObject.addProperty("nom", company.getNom());
        jsonObject.addProperty("ibiza_id", company.getIbiza_id());

        return jsonObject;
    }
}
