// Stand-in server (see StandIn): the passbook portal (login, captcha, OTP, UAN list, member home, passbook
// pages) and the backend methods that read its pages for the app (steps in ../shared/gaps/passbook.md §5).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PassbookArea implements StandIn.Area {
    static final String HOST = "passbook.epfindia.gov.in";
    static final String PATH = "/MemberPassBook/";
    static final String BASE = "https://" + HOST + PATH;

    @Override
    public void register(StandIn server) {
        server.page(HOST, PATH + "login", this::loginPage);
        server.page(HOST, PATH + "passbook/api/ajax/checkLogin", this::checkLogin);
        server.page(HOST, PATH + "passbook/api/ajax/verifyOtp", this::verifyOtp);
        server.page(HOST, PATH + "passbook/uans", this::uanList);
        server.page(HOST, PATH + "passbook/api/ajax/selectUan", this::selectUan);
        server.page(HOST, PATH + "passbook/home", this::memberHome);
        server.page(HOST, PATH + "passbook", this::passbookPage);
        server.page(HOST, PATH + "passbook/api/ajax/getPassbook", this::getPassbook);
        server.method("getValidateLoginDetails", this::validateLoginDetails);
        server.method("getTokenForVerifyOTPLoginInEPFO", this::tokenForVerifyOtp);
        server.method("getHomeTokenFromGettingDataPage", this::homeToken);
        server.method("getPassbookTokenFromHomePage", this::passbookToken);
        server.method("getPassbookDataList", this::passbookDataList);
        server.method("getPassbookDataFromHTML", this::passbookDataFromHtml);
    }

    // ---- the portal ----

    static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>\n"
                + content + "\n</body></html>";
    }

    static Map<String, Object> failure(String message) {
        return Map.of("success", false, "message", message);
    }

    void loginPage(Call call) throws Exception {
        Portal.Session session = call.server.portal.newSession(call, "/MemberPassBook");
        call.html(page("Member Passbook Login", "<form id=\"login-form\" method=\"post\" action=\"" + PATH
                + "passbook/api/ajax/checkLogin\">\n<label>UAN <input type=\"text\" name=\"username\" maxlength=\"12\"></label>\n"
                + "<label>Password <input type=\"password\" name=\"password\"></label>\n<img id=\"captcha\" alt=\"captcha\" src=\"data:image/png;base64,"
                + call.server.portal.captchaBase64(session) + "\">\n<label>Captcha <input type=\"text\" name=\"answer\"></label>\n"
                + "<button type=\"submit\">Login</button></form>"));
    }

    /** Captcha first, then UAN and password, then an expired password; an OTP goes to the member's mobile. */
    void checkLogin(Call call) {
        Portal portal = call.server.portal;
        Portal.Session session = portal.session(call);
        Map<String, String> form = call.form();
        if (session == null) {
            call.json(failure(Portal.INVALID_SESSION));
            return;
        }
        if (!portal.checkCaptcha(session, form.get("answer"))) {
            call.json(failure("Invalid captcha. Please enter the characters shown in the image."));
            return;
        }
        Members.Member member = call.server.members.byUan(form.getOrDefault("username", ""));
        if (member == null || !member.password.equals(form.get("password"))) {
            call.json(failure("Invalid UAN/Password"));
            return;
        }
        if (member.passwordExpired) {
            call.json(failure("Your password is expired. Please reset it on the member portal."));
            return;
        }
        session.uan = member.uan;
        session.loggedIn = false;
        String mobile = portal.sendOtp(session, member, "the passbook login");
        call.json(Map.of("success", true, "message", "OTP has been sent to your registered mobile number " + mobile,
                "data", session.otpToken));
    }

    void verifyOtp(Call call) {
        Portal portal = call.server.portal;
        Portal.Session session = portal.session(call);
        Map<String, String> form = call.form();
        if (session == null || session.otpToken == null || !session.otpToken.equals(form.get("token"))) {
            call.json(failure(Portal.INVALID_SESSION));
        } else if (!portal.checkOtp(session, form.get("otp"))) {
            call.json(failure("The OTP entered is incorrect."));
        } else {
            session.loggedIn = true;
            session.otp = null;
            call.json(Map.of("success", true, "data", "passbook/uans"));
        }
    }

    /** The logged-in session, or null after answering: a page gets 401, an ajax call the portal's failure. */
    static Portal.Session loggedIn(Call call, boolean ajax) {
        Portal.Session session = call.server.portal.session(call);
        if (session != null && session.loggedIn) {
            return session;
        }
        if (ajax) {
            call.json(failure(Portal.INVALID_SESSION));
        } else {
            call.error(401, Portal.INVALID_SESSION);
        }
        return null;
    }

    /** Every UAN registered to the logged-in member's mobile. */
    void uanList(Call call) {
        Portal.Session session = loggedIn(call, false);
        if (session == null) {
            return;
        }
        String mobile = call.server.members.byUan(session.uan).mobile;
        StringBuilder rows = new StringBuilder("<table id=\"uan-list\"><tr><th>UAN</th><th>Name</th><th></th></tr>\n");
        for (Members.Member member : call.server.members.members) {
            if (member.mobile.equals(mobile)) {
                String token = call.server.portal.token(8);
                session.tokens.put(token, member.uan);
                rows.append("<tr><td>").append(member.uan).append("</td><td>").append(member.name)
                        .append("</td><td><button class=\"uan-entry\" data-username=\"").append(member.uan)
                        .append("\" data-token=\"").append(token).append("\" data-url=\"").append(PATH)
                        .append("passbook/api/ajax/selectUan\">View</button></td></tr>\n");
            }
        }
        call.html(page("Select UAN", rows + "</table>"));
    }

    void selectUan(Call call) {
        Portal.Session session = loggedIn(call, true);
        if (session == null) {
            return;
        }
        Map<String, String> form = call.form();
        String uan = form.getOrDefault("username", "");
        if (!uan.equals(session.tokens.get(form.getOrDefault("token", "")))) {
            call.json(failure(Portal.INVALID_SESSION));
        } else if (call.server.members.byUan(uan).memberIds.isEmpty()) {
            call.json(failure("Member list empty"));
        } else {
            session.uan = uan;
            call.json(Map.of("success", true, "object", "passbook/home"));
        }
    }

    /** The member's details and member IDs; its link opens the passbook of the latest member ID. */
    void memberHome(Call call) {
        Portal.Session session = loggedIn(call, false);
        if (session == null) {
            return;
        }
        Members.Member member = call.server.members.byUan(session.uan);
        StringBuilder html = new StringBuilder("<p id=\"member\">" + member.name + " | UAN " + member.uan + " | DOB "
                + member.dob + "</p>\n<table id=\"member-ids\"><tr><th>Member ID</th><th>Establishment</th><th>Joined</th></tr>\n");
        for (Members.Employment employment : member.memberIds) {
            html.append("<tr><td>").append(employment.id).append("</td><td>").append(employment.establishment)
                    .append("</td><td>").append(employment.joined).append("</td></tr>\n");
        }
        String token = call.server.portal.token(8);
        session.tokens.put(token, member.memberIds.get(member.memberIds.size() - 1).id);
        call.html(page("Member Home", html + "</table>\n<a id=\"view-passbook\" href=\"" + PATH + "passbook?token="
                + token + "\">View Passbook</a>"));
    }

    /** The passbook page of the member ID a token stands for: member IDs and years to choose from. */
    void passbookPage(Call call) {
        Portal.Session session = loggedIn(call, false);
        if (session == null) {
            return;
        }
        Members.Member member = call.server.members.byUan(session.uan);
        String mid = session.tokens.getOrDefault(call.query().getOrDefault("token", ""), "");
        Members.Employment selected = call.server.members.memberId(member, mid);
        if (selected == null) {
            call.error(400, "Invalid token. Please open the passbook again.");
            return;
        }
        StringBuilder html = new StringBuilder("<form id=\"passbook-form\" method=\"post\" action=\"" + PATH
                + "passbook/api/ajax/getPassbook\">\n<select id=\"mid\" name=\"mid\">");
        for (Members.Employment employment : member.memberIds) {
            html.append("<option value=\"").append(employment.id).append(employment == selected ? "\" selected>" : "\">")
                    .append(employment.id).append(" - ").append(employment.establishment).append("</option>");
        }
        html.append("</select>\n<select id=\"year\" name=\"year\">");
        List<Members.Year> years = call.server.members.passbook(selected);
        for (int i = years.size() - 1; i >= 0; i--) {
            int year = Integer.parseInt(years.get(i).year);
            html.append("<option value=\"").append(year).append("\">").append(year - 1).append('-').append(year).append("</option>");
        }
        call.html(page("Passbook", html + "</select>\n<button type=\"submit\">View</button></form>"));
    }

    /** A member ID's passbook for a year: {"success":true, "object": token of its passbook page, "data": table}. */
    void getPassbook(Call call) {
        Portal.Session session = loggedIn(call, true);
        if (session == null) {
            return;
        }
        Map<String, String> form = call.form();
        Members.Employment employment = call.server.members.memberId(call.server.members.byUan(session.uan),
                form.getOrDefault("mid", ""));
        if (employment == null) {
            call.json(failure("Invalid member ID"));
            return;
        }
        String token = call.server.portal.token(8);
        session.tokens.put(token, employment.id);
        String table = "<p>No contributions for the year " + form.get("year") + "</p>";
        for (Members.Year year : call.server.members.passbook(employment)) {
            if (year.year.equals(form.get("year"))) {
                table = passbookTable(employment, year);
            }
        }
        call.json(Map.of("success", true, "object", token, "data", table));
    }

    static String passbookTable(Members.Employment employment, Members.Year year) {
        StringBuilder html = new StringBuilder("<table class=\"passbook\" data-mid=\"" + employment.id + "\" data-year=\""
                + year.year + "\" data-closing-date=\"" + year.closingDate + "\" data-download=\"" + PATH
                + "passbook/api/ajax/downloadPassbook?mid=" + employment.id + "&amp;year=" + year.year + "\">\n"
                + "<tr><th>Particulars</th><th>Wages</th><th>Employee Share</th><th>Employer Share</th><th>Pension Contribution</th></tr>\n");
        int previous = Integer.parseInt(year.year) - 1;
        row(html, "ob", "OB Int. Updated upto 31/03/" + previous, "", year.opening);
        for (Members.Row row : year.rows) {
            row(html, "cont", "Cont. For Due-Month " + row.dueMonth, String.valueOf(row.wage),
                    new long[]{row.employee, row.employer, row.pension});
        }
        row(html, "int", "Int. Updated upto " + year.closingDate, "", year.interest);
        row(html, "cb", "Closing Balance as on " + year.closingDate, "", year.closing);
        return html + "</table>";
    }

    static void row(StringBuilder html, String type, String particulars, String wage, long[] amounts) {
        html.append("<tr class=\"").append(type).append("\"><td>").append(particulars).append("</td><td>").append(wage)
                .append("</td><td>").append(amounts[0]).append("</td><td>").append(amounts[1]).append("</td><td>")
                .append(amounts[2]).append("</td></tr>\n");
    }

    // ---- the backend: it reads the pages the app forwards and says what to request next ----

    /** Login page -> the login request: its form's fields (UAN, password, and "answer" = the captcha PNG, Base64). */
    void validateLoginDetails(Call call) {
        Map<String, String> pairs = call.pairs();
        String html = pairs.get("HTML");
        String action = Model.find(html, "<form[^>]*id=\"login-form\"[^>]*action=\"([^\"]*)\"");
        String captcha = Model.find(html, "src=\"data:image/\\w+;base64,([^\"]+)\"");
        if (action == null || captcha == null) {
            call.error(400, "The login page could not be read. Please try again.");
            return;
        }
        Model model = Model.request("POST", Model.absolute(BASE, action), pairs.get("Cookie"));
        model.GetPassbookUrl = BASE;
        for (String name : Model.findAll(html, "<input[^>]*name=\"([^\"]+)\"")) {
            model.body(name, name.contains("username") ? pairs.get("UAN") : name.contains("password")
                    ? pairs.get("Password") : name.contains("answer") ? captcha : "");
        }
        call.json(model);
    }

    /** Login answer (JSON) -> the OTP request: "token", the "OTPMessage" to show, Output = seconds the OTP lasts. */
    void tokenForVerifyOtp(Call call) {
        Map<String, String> pairs = call.pairs();
        JsonObject answer = JsonParser.parseString(pairs.get("HTML")).getAsJsonObject();
        if (!answer.has("success") || !answer.get("success").getAsBoolean()) {
            call.error(400, answer.has("message") ? answer.get("message").getAsString() : "Login failed");
            return;
        }
        Model model = Model.request("POST", BASE + "passbook/api/ajax/verifyOtp", pairs.get("Cookie"))
                .body("token", answer.get("data").getAsString()).body("OTPMessage", answer.get("message").getAsString());
        model.GetPassbookUrl = BASE;
        model.Output = String.valueOf(Portal.OTP_SECONDS);
        call.json(model);
    }

    /** UAN list page -> Output = [{username, token, url}], the member's own UAN first. */
    void homeToken(Call call) {
        Map<String, String> pairs = call.pairs();
        List<Map<String, String>> entries = new ArrayList<>();
        for (String button : Model.findAll(pairs.get("HTML"), "(<button[^>]*class=\"uan-entry\"[^>]*>)")) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("username", Model.attribute(button, "data-username"));
            entry.put("token", Model.attribute(button, "data-token"));
            entry.put("url", Model.absolute(BASE, Model.attribute(button, "data-url")));
            entries.add(entry.get("username").equals(pairs.get("UAN")) ? 0 : entries.size(), entry);
        }
        if (entries.isEmpty()) {
            call.error(400, "No UAN was found for this login.");
            return;
        }
        Model model = Model.request("POST", BASE, pairs.get("Cookie"));
        model.GetPassbookUrl = BASE;
        model.Output = entries;
        call.json(model);
    }

    /** Member home page -> the request for the passbook page. */
    void passbookToken(Call call) {
        Map<String, String> pairs = call.pairs();
        String link = Model.find(pairs.get("HTML"), "<a[^>]*id=\"view-passbook\"[^>]*href=\"([^\"]+)\"");
        if (link == null) {
            call.error(400, "The passbook link was not found on the member page.");
            return;
        }
        Model model = Model.request("GET", Model.absolute(BASE, link), pairs.get("Cookie"));
        model.GetPassbookUrl = BASE;
        call.json(model);
    }

    /**
     * Passbook page -> the passbook request (body "mid" and "year", latest year), Output = the member IDs, the
     * selected one first (the app's list starts on it), NextType = the years ("2025,2024,...") or, with none,
     * the message to show.
     */
    void passbookDataList(Call call) {
        Map<String, String> pairs = call.pairs();
        String html = pairs.get("Response");
        String action = Model.find(html, "<form[^>]*id=\"passbook-form\"[^>]*action=\"([^\"]*)\"");
        String mids = Model.find(html, "<select[^>]*id=\"mid\"[^>]*>(.*?)</select>");
        List<String> memberIds = Model.findAll(mids, "<option[^>]*value=\"([^\"]*)\"");
        if (action == null || memberIds.isEmpty()) {
            call.error(400, "No member ID was found on the passbook page.");
            return;
        }
        String selected = Model.find(mids, "<option[^>]*value=\"([^\"]*)\" selected");
        List<String> years = Model.findAll(Model.find(html, "<select[^>]*id=\"year\"[^>]*>(.*?)</select>"),
                "<option[^>]*value=\"([^\"]*)\"");
        Model model = Model.request("POST", Model.absolute(BASE, action), pairs.get("Cookie"))
                .body("mid", selected != null ? selected : memberIds.get(0));
        model.GetPassbookUrl = model.APIURL;
        if (years.isEmpty()) {
            model.NextType = "No contributions have been received for member ID " + model.Body.get(0).Value;
        } else {
            model.body("year", years.get(0));
            model.NextType = String.join(",", years);
        }
        memberIds.remove(model.Body.get(0).Value);
        memberIds.add(0, model.Body.get(0).Value);
        model.Output = memberIds;
        call.json(model);
    }

    /** {"PassbookData": [passbook answers or pages], "UAN"} -> the passbook: balances and each year's rows. */
    void passbookDataFromHtml(Call call) {
        JsonObject request = JsonParser.parseString(call.body).getAsJsonObject();
        List<Map<String, Object>> years = new ArrayList<>();
        for (JsonElement element : request.getAsJsonArray("PassbookData")) {
            String text = element.getAsString();
            if (text.trim().startsWith("{")) {
                JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
                if (!answer.get("success").getAsBoolean()) {
                    call.error(400, answer.get("message").getAsString());
                    return;
                }
                text = answer.get("data").getAsString();
            }
            String table = Model.find(text, "(<table class=\"passbook\".*?</table>)");
            if (table != null) {
                years.add(readYear(table));
            }
        }
        if (years.isEmpty()) {
            call.error(400, "No passbook data was found for the selected year.");
            return;
        }
        years.sort((a, b) -> b.get("year").toString().compareTo(a.get("year").toString()));
        Map<String, Object> latest = years.get(0);
        Map<String, Object> passbook = new LinkedHashMap<>();
        passbook.put("memberId", latest.get("passbookId"));
        passbook.put("balance", (double) latest.get("displayEmployeeBalance") + (double) latest.get("displayEmployerBalance"));
        passbook.put("totalBalance", latest.get("totalBalance"));
        passbook.put("passbookData", years);
        call.json(passbook);
    }

    /** One passbook table -> the app's PassbookData (key names are the app model's field names). */
    static Map<String, Object> readYear(String table) {
        String tag = Model.find(table, "(<table[^>]*>)");
        Map<String, Object> year = new LinkedHashMap<>();
        year.put("year", Model.attribute(tag, "data-year"));
        year.put("passbookId", Model.attribute(tag, "data-mid"));
        year.put("closingBalanceDate", Model.attribute(tag, "data-closing-date"));
        year.put("downloadURL", Model.absolute(BASE, Model.attribute(tag, "data-download")));
        List<Map<String, Object>> details = new ArrayList<>();
        for (String row : Model.findAll(table, "(<tr class=\"\\w+\">.*?</tr>)")) {
            String type = Model.find(row, "class=\"(\\w+)\"");
            List<String> cells = Model.findAll(row, "<td>(.*?)</td>");
            double employee = Double.parseDouble(cells.get(2)), employer = Double.parseDouble(cells.get(3)),
                    pension = Double.parseDouble(cells.get(4));
            if (type.equals("cb")) {
                year.put("displayEmployeeBalance", employee);
                year.put("displayEmployerBalance", employer);
                year.put("displayPension", pension);
                year.put("totalBalance", employee + employer + pension);
                continue;
            }
            if (type.equals("cont")) {
                year.put("employeeSalary", Double.parseDouble(cells.get(1)));
                year.put("lastMonthContribution", employee);
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("particulars", cells.get(0));
            detail.put("depositEmployeeShare", employee);
            detail.put("depositEmployerShare", employer);
            detail.put("pensionContributions", pension);
            details.add(detail);
        }
        year.put("passbookDataDetail", details);
        return year;
    }
}
