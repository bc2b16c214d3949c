/*
 * Writes a User as JSON by hand. Scalar fields are copied under fixed keys, the companies
 * collection is passed back to Gson's serialization context, and the roles are rebuilt as a JSON
 * array of strings.
 */
package com.garberex.compta.entities.serializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garberex.compta.entities.User;

import java.lang.reflect.Type;

/**
 * JSON serializer for our User entity
 */

public class UserSerializer implements JsonSerializer<User> {

    @Override
    public JsonElement serialize(User user, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", user.getId());
        jsonObject.addProperty("username", user.getUsername());
        jsonObject.addProperty("password", user.getPassword());
        jsonObject.addProperty("salt", user.getSalt());
        jsonObject.addProperty("nom", user.getNom());
        jsonObject.addProperty("prenom", user.getPrenom());
        jsonObject.addProperty("tel", user.getTel());
        jsonObject.addProperty("email", user.getEmail());
        jsonObject.addProperty("ste", user.getSte());
        jsonObject.addProperty("plainPassword", user.getPlainPassword());

        // Delegating to the context applies any type adapters registered on the same Gson instance
        // to the company objects.
        JsonElement jsonCompanies = context.serialize(user.getCompanies());
        jsonObject.add("companies", jsonCompanies);

        jsonObject.addProperty("enabled", user.getEnabled());

        JsonArray jsonRolesArray = new JsonArray();

        // getRoles must not return null. An empty list yields an empty roles array, so the key is
        // still written.
        if (user.getRoles().size() > 0) {
            for (String role : user.getRoles()) {
                JsonPrimitive jsonRole = new JsonPrimitive(role);
                jsonRolesArray.add(jsonRole);
            }
        }

        jsonObject.add("roles", jsonRolesArray);

        return jsonObject;
    }
}
