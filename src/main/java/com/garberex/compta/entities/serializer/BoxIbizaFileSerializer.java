/*
 * Turns a BoxIbizaFile into a flat JSON object, copying nine getter values under fixed keys. Those
 * keys, not the Java field names, set the wire format.
 */
package com.garberex.compta.entities.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garberex.compta.entities.BoxIbizaFile;

import java.lang.reflect.Type;

/**
 * JSON serializer for our BoxIbizaFile entity
 */

public class BoxIbizaFileSerializer implements JsonSerializer<BoxIbizaFile> {

    @Override
    public JsonElement serialize(BoxIbizaFile boxIbizaFile, Type typeOfSrc, JsonSerializationContext context) {
        // Gson's addProperty stores a null getter value as JsonNull, so whether that key appears
        // in the output depends on the serializeNulls setting of the Gson instance.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", boxIbizaFile.getName());
        jsonObject.addProperty("fileName",boxIbizaFile.getFileName());
        jsonObject.addProperty("mime",boxIbizaFile.getMime());
        jsonObject.addProperty("encodedData", boxIbizaFile.getEncodedData());
        jsonObject.addProperty("date", boxIbizaFile.getDate());
        jsonObject.addProperty("amount", boxIbizaFile.getAmount());
        jsonObject.addProperty("thirdParty", boxIbizaFile.getThirdParty());
        jsonObject.addProperty("refPiece", boxIbizaFile.getRefPiece());
        jsonObject.addProperty("tier", boxIbizaFile.getTier());

        return jsonObject;
    }
}
