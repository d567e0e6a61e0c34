// Stand-in server (see StandIn): the claim status on the passbook portal (the claims of the member IDs a
// member page lists; a login that passed the UAN, password and captcha checks opens them, with or without
// the OTP) and the backend methods that read those pages for the app (../shared/gaps/claims-profile-uan.md §5).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClaimArea implements StandIn.Area {
    static final String HOST = PassbookArea.HOST, PATH = PassbookArea.PATH, BASE = PassbookArea.BASE;

    @Override
    public void register(StandIn server) {
        server.page(HOST, PATH + "passbook/claims/uans", this::uanList);
        server.page(HOST, PATH + "passbook/api/ajax/claims/selectUan", this::selectUan);
        server.page(HOST, PATH + "passbook/claims/home", this::memberPage);
        server.page(HOST, PATH + "passbook/api/ajax/getClaimStatus", this::claimStatus);
        server.method("getEncryptedPassword", this::encryptedPassword);
        server.method("getEPFORequestDataModel", this::requestDataModel);
        server.method("getPassbookClaimTokenFromGettingDataPage", this::claimRequest);
        server.method("getPassbookClaimStatusDetailData", call -> claimStatusDetail(call, false));
        server.method("getClaimStatusDetailData", call -> claimStatusDetail(call, true));
    }

    // ---- the portal ----

    /** The session of a login whose UAN, password and captcha were right, or null after answering. */
    static Portal.Session checked(Call call, boolean ajax) {
        Portal.Session session = call.server.portal.session(call);
        if (session != null && session.uan != null) {
            return session;
        }
        if (ajax) {
            call.json(PassbookArea.failure(Portal.INVALID_SESSION));
        } else {
            call.error(401, Portal.INVALID_SESSION);
        }
        return null;
    }

    /** Every UAN registered to the member's mobile, each with its claim status entry. */
    void uanList(Call call) {
        Portal.Session session = checked(call, false);
        if (session == null) {
            return;
        }
        String mobile = call.server.members.byUan(session.uan).mobile;
        StringBuilder rows = new StringBuilder("<table id=\"uan-list\">\n");
        for (Members.Member member : call.server.members.members) {
            if (member.mobile.equals(mobile)) {
                String token = call.server.portal.token(8);
                session.tokens.put(token, member.uan);
                rows.append("<tr><td>").append(member.uan).append("</td><td><button class=\"uan-entry\" data-username=\"")
                        .append(member.uan).append("\" data-token=\"").append(token).append("\" data-url=\"").append(PATH)
                        .append("passbook/api/ajax/claims/selectUan\">Claim status</button></td></tr>\n");
            }
        }
        call.html(PassbookArea.page("Claim Status: Select UAN", rows + "</table>"));
    }

    void selectUan(Call call) {
        Portal.Session session = checked(call, true);
        if (session == null) {
            return;
        }
        Map<String, String> form = call.form();
        String uan = form.getOrDefault("username", "");
        if (!uan.equals(session.tokens.get(form.getOrDefault("token", "")))) {
            call.json(PassbookArea.failure(Portal.INVALID_SESSION));
        } else if (call.server.members.byUan(uan).memberIds.isEmpty()) {
            call.json(PassbookArea.failure("Member list empty"));
        } else {
            session.uan = uan;
            call.json(Map.of("success", true, "object", "passbook/claims/home"));
        }
    }

    /** The member's IDs, as the member home lists them. */
    void memberPage(Call call) {
        Portal.Session session = checked(call, false);
        if (session == null) {
            return;
        }
        Members.Member member = call.server.members.byUan(session.uan);
        StringBuilder html = new StringBuilder("<p id=\"member\">" + member.name + " | UAN " + member.uan
                + "</p>\n<table id=\"member-ids\"><tr><th>Member ID</th><th>Establishment</th></tr>\n");
        for (Members.Employment employment : member.memberIds) {
            html.append("<tr><td>").append(employment.id).append("</td><td>").append(employment.establishment).append("</td></tr>\n");
        }
        call.html(PassbookArea.page("Claim Status", html + "</table>"));
    }

    /** The claims of the member IDs posted as "mid" (one or more), one row each. */
    void claimStatus(Call call) {
        Portal.Session session = checked(call, false);
        if (session == null) {
            return;
        }
        Members.Member member = call.server.members.byUan(session.uan);
        List<String> mids = new ArrayList<>();
        for (String pair : call.body.split("&")) {
            if (pair.startsWith("mid=")) {
                mids.add(pair.substring(4));
            }
        }
        StringBuilder html = new StringBuilder("<table class=\"claims\" data-uan=\"" + member.uan + "\">\n"
                + "<tr><th>Claim ID</th><th>Establishment</th><th>Form</th><th>Received</th><th>Status</th><th>Date</th><th>Amount</th><th>Remarks</th></tr>\n");
        for (Members.Claim claim : member.claims) {
            if (mids.contains(claim.memberId)) {
                html.append("<tr class=\"claim\">");
                for (String cell : new String[]{claim.id, call.server.members.memberId(member, claim.memberId).establishment,
                        claim.formType, claim.received, claim.status, claim.settled, claim.amount, claim.remarks}) {
                    html.append("<td>").append(cell == null ? "" : cell).append("</td>");
                }
                html.append("</tr>\n");
            }
        }
        call.html(PassbookArea.page("Claim Status", html + "</table>"));
    }

    // ---- the backend ----

    /** The password in the form this portal's login takes, which is as typed. */
    void encryptedPassword(Call call) {
        String password = call.pairs().getOrDefault("Password", "");
        call.json(Map.of("hashPassword", password, "Message", password.isEmpty() ? "Please enter your password." : ""));
    }

    /** Claim status login answer (JSON) -> the request for the claim status UAN list, or the portal's refusal. */
    void requestDataModel(Call call) {
        Map<String, String> pairs = call.pairs();
        if (!"ClaimStatus".equals(pairs.get("Type"))) {
            call.error(400, "Unknown request type: " + pairs.get("Type"));
            return;
        }
        JsonObject answer = JsonParser.parseString(pairs.get("Response")).getAsJsonObject();
        if (!answer.get("success").getAsBoolean()) {
            call.error(400, answer.get("message").getAsString());
            return;
        }
        Model model = Model.request("GET", BASE + "passbook/claims/uans", pairs.get("Cookie"));
        model.GetPassbookUrl = BASE;
        call.json(model);
    }

    /** A member page -> the claim status request of all its member IDs (body "mid" each), Output = the IDs. */
    void claimRequest(Call call) {
        Map<String, String> pairs = call.pairs();
        List<String> ids = Model.findAll(Model.find(pairs.get("HTML"), "<table[^>]*id=\"member-ids\"[^>]*>(.*?)</table>"),
                "<tr><td>([^<]+)</td>");
        if (ids.isEmpty()) {
            call.error(400, "No member ID was found on the member page.");
            return;
        }
        Model model = Model.request("POST", BASE + "passbook/api/ajax/getClaimStatus", pairs.get("Cookie"));
        for (String id : ids) {
            model.body("mid", id);
        }
        model.GetPassbookUrl = BASE;
        model.Output = ids;
        call.json(model);
    }

    /**
     * A claim status page -> Output = [the app's ClaimStatusResponse] (key names are its fields). For one
     * member ID (memberWise) a page without claims is refused with the portal's message.
     */
    void claimStatusDetail(Call call, boolean memberWise) {
        Map<String, String> pairs = call.pairs();
        String page = pairs.get("Response");
        String uan = Model.find(page, "<table class=\"claims\" data-uan=\"(\\d+)\"");
        if (uan == null) {
            call.error(400, "The claim status page could not be read. Please try again.");
            return;
        }
        List<Map<String, String>> claims = new ArrayList<>();
        Set<String> establishments = new LinkedHashSet<>();
        String[] keys = {"claimId", "establishment", "formType", "receivedDate", "status", "statusDate", "amount", "remarks"};
        for (String row : Model.findAll(page, "<tr class=\"claim\">(.*?)</tr>")) {
            List<String> cells = Model.findAll(row, "<td>(.*?)</td>");
            Map<String, String> claim = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) {
                claim.put(keys[i], cells.get(i));
            }
            establishments.add(cells.get(1));
            claims.add(claim);
        }
        if (memberWise && claims.isEmpty()) {
            call.error(400, "No claim has been filed with this member ID.");
            return;
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("UAN", uan);
        response.put("companyName", String.join(", ", establishments));
        response.put("message", "Status as on " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        response.put("claimStatusDetails", claims);
        Model model = new Model();
        model.Output = List.of(response);
        call.json(model);
    }
}
