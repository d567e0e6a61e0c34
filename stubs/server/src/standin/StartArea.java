// Stand-in server (see StandIn): the app's own backend for the start: the app settings (stubs/server/data/
// app-settings.json) and the app's users, who register as they sign in (kept in memory while it runs).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StartArea implements StandIn.Area {
    /** The registered users by email (lower case); each keeps its id across sign-ins. */
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();

    @Override
    public void register(StandIn server) {
        server.method("getAndroidSetting", call -> call.json(JsonParser.parseString(
                Files.readString(new File(StandIn.dataFile().getParentFile(), "app-settings.json").toPath()))));
        server.method("addOrUpdateUserProfile", this::addOrUpdateUserProfile);
        // An invite carries the profile id a user registered with: those users' names are answered here, any
        // other id by ContentArea's fixed profiles (registered before this area).
        StandIn.Handler profiles = server.methods.get("getReferrerByProfileId");
        server.method("getReferrerByProfileId", call -> {
            for (JsonObject user : users.values()) {
                if (user.get("id").getAsString().equals(call.query().get("id"))) {
                    call.json(user.get("name").getAsString());
                    return;
                }
            }
            profiles.handle(call);
        });
    }

    /**
     * The AddUserRequestModel as JSON. A user needs an email; a known email updates that user. The answer is the
     * user as stored and a new token for the user's later requests.
     */
    void addOrUpdateUserProfile(Call call) {
        JsonObject request = JsonParser.parseString(call.body).getAsJsonObject();
        String email = text(request, "Email");
        if (email == null || email.isBlank()) {
            call.error(400, "An email address is needed to register.");
            return;
        }
        JsonObject user = users.computeIfAbsent(email.toLowerCase(), key -> {
            JsonObject added = new JsonObject();
            added.addProperty("id", UUID.randomUUID().toString());
            return added;
        });
        user.addProperty("name", text(request, "Name"));
        user.addProperty("email", email);
        if (text(request, "MobileNo") != null) {
            user.addProperty("mobileNo", text(request, "MobileNo"));
        }
        user.addProperty("verifiedEmail", request.has("VerifiedEmail") && request.get("VerifiedEmail").getAsBoolean());
        user.addProperty("verifiedMobileNo", request.has("VerifiedMobileNo") && request.get("VerifiedMobileNo").getAsBoolean());
        JsonObject answer = new JsonObject();
        answer.addProperty("token", UUID.randomUUID().toString());
        answer.add("user", user);
        call.server.log("user " + email + " registered as " + user.get("id").getAsString());
        call.json(answer);
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
