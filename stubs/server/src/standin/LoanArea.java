// Stand-in server (see StandIn): the app's backend for the signed-in member's saved calculations: saved loans
// (LoanCalculationApi) and saved loan eligibility (LoanEligibilityApi), kept per profile id while it runs.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class LoanArea implements StandIn.Area {
    /** The saved records of each profile id, oldest first. */
    final Map<String, List<JsonObject>> loans = new ConcurrentHashMap<>();
    final Map<String, List<JsonObject>> eligibility = new ConcurrentHashMap<>();

    @Override
    public void register(StandIn server) {
        server.method("getLoanCalculation", call -> list(call, loans, call.query().get("profileId")));
        server.method("addLoanCalculation", this::addLoanCalculation);
        server.method("getLoanEligibilityCalculation", call -> list(call, eligibility, call.query().get("profileId")));
        server.method("addLoanEligibilityCalculation", this::addLoanEligibility);
    }

    /** The app sends the member's token as "Authorization: Bearer <token>"; without a token the answer is 401. */
    static boolean signedIn(Call call) {
        String authorization = call.header("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.substring(7).isBlank()) {
            call.error(401, "Please log in to use your saved calculations.");
            return false;
        }
        return true;
    }

    /** A profile's records; a request without a profile id is refused. */
    static void list(Call call, Map<String, List<JsonObject>> records, String profileId) {
        if (signedIn(call) && hasProfile(call, profileId)) {
            call.json(records.getOrDefault(profileId, List.of()));
        }
    }

    static boolean hasProfile(Call call, String profileId) {
        if (profileId == null || profileId.isBlank()) {
            call.error(400, "The profile id is missing.");
            return false;
        }
        return true;
    }

    static void save(Map<String, List<JsonObject>> records, String profileId, JsonObject record) {
        records.computeIfAbsent(profileId, id -> new ArrayList<>()).add(record);
    }

    /** The calculation comes as query parameters named as LoanCalculationModel's fields; amounts as numbers. */
    void addLoanCalculation(Call call) {
        Map<String, String> fields = call.query();
        if (!signedIn(call) || !hasProfile(call, fields.get("userProfileId"))) {
            return;
        }
        JsonObject loan = new JsonObject();
        fields.forEach((name, value) -> {
            if (List.of("loanAmount", "currentIncome", "emi", "income", "age").contains(name)) {
                loan.addProperty(name, Double.parseDouble(value));
            } else {
                loan.addProperty(name, value);
            }
        });
        save(loans, fields.get("userProfileId"), loan);
        call.json("Your loan calculation has been saved.");
    }

    /** The model as JSON; the server stamps createdOn (UTC) and answers with a message in HTML. */
    void addLoanEligibility(Call call) {
        JsonObject model = JsonParser.parseString(call.body).getAsJsonObject();
        String profileId = model.has("profileId") ? model.get("profileId").getAsString() : null;
        if (!signedIn(call) || !hasProfile(call, profileId)) {
            return;
        }
        SimpleDateFormat createdOn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        createdOn.setTimeZone(TimeZone.getTimeZone("UTC"));
        model.addProperty("createdOn", createdOn.format(new Date()));
        save(eligibility, profileId, model);
        call.json("Your loan eligibility calculation has been <b>saved</b>. Find it under Saved calculations.");
    }
}
