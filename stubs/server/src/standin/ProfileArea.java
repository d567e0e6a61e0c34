// Stand-in server (see StandIn): the member interface portal (login with its captcha, the two-factor step
// with its OTP, the member home, profile, service history and UAN card pages and PDFs) and the backend
// methods that read its pages for the app (../shared/gaps/claims-profile-uan.md J3-J5, §5).
package standin;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ProfileArea implements StandIn.Area {
    static final String HOST = "unifiedportal-mem.epfindia.gov.in";
    static final String PATH = "/memberinterface/";
    static final String BASE = "https://" + HOST + PATH;
    /** Profile fields: the ids of the profile page's cells, which are the names the app's model reads. */
    static final String[] PROFILE = {"Name", "MobileNo", "EmailId", "DOB", "Gender", "FathersName", "Relation",
            "IsInternationalWorker", "Qualification", "MaritalStatus", "CurrentAddress", "PermanentAddress", "DifferentlyAbled"};

    @Override
    public void register(StandIn server) {
        server.page(HOST, PATH, this::home);
        server.page(HOST, PATH + "captcha", this::captcha);
        server.page(HOST, PATH + "login", this::login);
        server.page(HOST, PATH + "twoFactorAuth", this::twoFactorPage);
        server.page(HOST, PATH + "verifyOtp", this::verifyOtp);
        server.page(HOST, PATH + "profile", this::profilePage);
        server.page(HOST, PATH + "serviceHistory", this::serviceHistoryPage);
        server.page(HOST, PATH + "serviceHistory/download", call -> pdf(call, false));
        server.page(HOST, PATH + "uanCard", this::uanCardPage);
        server.page(HOST, PATH + "uanCard/download", call -> pdf(call, true));
        server.method("getValidateLoginDetailsForResetPassword", this::validateLoginDetails);
        server.method("getCaptchaForTwoFactorAuthentication", this::twoFactorCaptcha);
        server.method("GetEncryptedOtpForMemberPortal", this::encryptedOtp);
        server.method("getViewProfileUrlFromMemberPage", call -> link(call, "view-profile"));
        server.method("getServiceHistoryUrlFromMemberPage", call -> link(call, "service-history"));
        server.method("getUANCardUrlFromMemberPage", call -> link(call, "uan-card"));
        server.method("getUANCardDownloadUrlFromMemberPage", call -> link(call, "download-uan-card"));
        server.method("getProfileDetailsFromHtml", this::profileDetails);
        server.method("getServiceDetailsFromHtml", this::serviceDetails);
    }

    // ---- the portal ----

    /** Logged in: the member home (the portal refreshes its cookies); otherwise a new session's login page. */
    void home(Call call) {
        Portal.Session session = call.server.portal.session(call);
        if (session != null && session.loggedIn) {
            call.setCookie("SERVERID=" + call.cookies().getOrDefault("SERVERID", "") + "; Path=/");
            memberHome(call, session);
            return;
        }
        call.server.portal.newSession(call, "/memberinterface");
        call.html(loginPage(""));
    }

    static String loginPage(String error) {
        return PassbookArea.page("Member Interface Login", error + "<form id=\"login-form\" method=\"post\" action=\"" + PATH
                + "login\">\n<label>UAN <input type=\"text\" name=\"username\" maxlength=\"12\"></label>\n<label>Password "
                + "<input type=\"password\" name=\"password\"></label>\n<img id=\"captcha-image\" alt=\"captcha\" src=\"" + PATH
                + "captcha\">\n<label>Captcha <input type=\"text\" name=\"captcha\"></label>\n<button type=\"submit\">Sign In</button></form>");
    }

    /** The member's home page, with a new session cookie pair: JSESSIONID and _sec_sess_id. */
    static void memberHome(Call call, Portal.Session session) {
        Members.Member member = call.server.members.byUan(session.uan);
        call.setCookie("JSESSIONID=" + session.id + "; Path=/memberinterface; Secure; HttpOnly");
        call.setCookie("_sec_sess_id=" + call.server.portal.token(8) + "; Path=/; Secure; HttpOnly");
        call.html(PassbookArea.page("Member Home", "<p id=\"member\">" + member.name + " | UAN " + member.uan + "</p>\n<ul>"
                + "<li><a id=\"view-profile\" href=\"" + PATH + "profile\">View Profile</a></li>\n<li><a id=\"service-history\" href=\""
                + PATH + "serviceHistory\">Service History</a></li>\n<li><a id=\"uan-card\" href=\"" + PATH + "uanCard\">UAN Card</a></li></ul>"));
    }

    void captcha(Call call) throws Exception {
        Portal.Session session = call.server.portal.session(call);
        if (session == null) {
            call.error(401, Portal.INVALID_SESSION);
        } else {
            call.send(200, "image/png", call.server.portal.captcha(session));
        }
    }

    /**
     * Captcha first, then UAN and password (errors come back on the login page). Then 303 to the two-factor
     * page for a member who has it, else 302 to the member home.
     */
    void login(Call call) {
        Portal.Session session = call.server.portal.session(call);
        Map<String, String> form = call.form();
        Members.Member member = call.server.members.byUan(form.getOrDefault("username", ""));
        if (session == null) {
            call.html(loginPage("<p class=\"error\">" + Portal.INVALID_SESSION + "</p>\n"));
        } else if (!call.server.portal.checkCaptcha(session, form.get("captcha"))) {
            call.html(loginPage("<p class=\"error\">Invalid Captcha</p>\n"));
        } else if (member == null || !member.password.equals(form.get("password"))) {
            call.html(loginPage("<p class=\"error\">Invalid Username or Password</p>\n"));
        } else {
            session.uan = member.uan;
            session.loggedIn = !member.twoFactor;
            redirect(call, member.twoFactor ? 303 : 302, PATH + (member.twoFactor ? "twoFactorAuth" : ""));
        }
    }

    static void redirect(Call call, int status, String location) {
        call.exchange.getResponseHeaders().set("Location", location);
        call.send(status, "text/html; charset=utf-8", new byte[0]);
    }

    /** Sends the OTP and asks for it: the form carries a data ID, the key the OTP is encrypted with. */
    void twoFactorPage(Call call) {
        Portal.Session session = call.server.portal.session(call);
        if (session == null || session.uan == null) {
            call.error(401, Portal.INVALID_SESSION);
            return;
        }
        String mobile = call.server.portal.sendOtp(session, call.server.members.byUan(session.uan), "the member interface login");
        String dataId = call.server.portal.token(8);
        session.tokens.put(dataId, session.uan);
        call.html(PassbookArea.page("Two Factor Authentication", "<p id=\"otp-message\">OTP has been sent to your registered mobile number "
                + mobile + "</p>\n<form id=\"otp-form\" method=\"post\" action=\"" + PATH + "verifyOtp\">\n<input type=\"hidden\" "
                + "name=\"dataId\" value=\"" + dataId + "\">\n<img id=\"captcha-image\" alt=\"captcha\" src=\"" + PATH + "captcha\">\n"
                + "<label>Captcha <input type=\"text\" name=\"captcha\"></label>\n<label>OTP <input type=\"text\" name=\"otpEnt.otp\" "
                + "maxlength=\"6\"></label>\n<button type=\"submit\">Verify</button></form>"));
    }

    /** The OTP (encrypted with the data ID): expired, wrong, a password that must change (303), or the member home. */
    void verifyOtp(Call call) {
        Portal portal = call.server.portal;
        Portal.Session session = portal.session(call);
        Map<String, String> form = call.form();
        if (session == null || session.uan == null || !session.tokens.containsKey(form.getOrDefault("dataId", ""))) {
            call.error(401, Portal.INVALID_SESSION);
        } else if (session.otp != null && System.currentTimeMillis() >= session.otpUntil) {
            call.html(PassbookArea.page("Two Factor Authentication", "<p class=\"error\">OTP has been expired. Please login again.</p>"));
        } else if (!portal.checkOtp(session, decryptOtp(form.get("dataId"), form.get("otpEnt.otp")))) {
            call.html(PassbookArea.page("Two Factor Authentication", "<p class=\"error\">Invalid OTP</p>"));
        } else if (call.server.members.byUan(session.uan).passwordExpired) {
            redirect(call, 303, PATH + "changePassword");
        } else {
            session.otp = null;
            session.loggedIn = true;
            memberHome(call, session);
        }
    }

    static Cipher cipher(int mode, String dataId) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(dataId.getBytes(StandardCharsets.UTF_8)), 16), "AES"));
        return cipher;
    }

    static String decryptOtp(String dataId, String encrypted) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, dataId).doFinal(Base64.getUrlDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    void profilePage(Call call) throws Exception {
        Portal.Session session = PassbookArea.loggedIn(call, false);
        if (session == null) {
            return;
        }
        Members.Member m = call.server.members.byUan(session.uan);
        String[] values = {m.name, m.mobile, m.email, m.dob, m.gender, m.father, "Father", m.internationalWorker ? "Yes" : "No",
                m.qualification, m.maritalStatus, m.currentAddress, m.permanentAddress, m.differentlyAbled ? "Yes" : "No"};
        StringBuilder html = new StringBuilder("<img id=\"ProfileImage\" alt=\"photo\" src=\"data:image/jpeg;base64," + photo(m)
                + "\">\n<table id=\"profile\">\n");
        for (int i = 0; i < PROFILE.length; i++) {
            html.append("<tr><th>").append(PROFILE[i]).append("</th><td id=\"").append(PROFILE[i]).append("\">")
                    .append(values[i] == null ? "" : values[i]).append("</td></tr>\n");
        }
        call.html(PassbookArea.page("View Profile", html + "</table>"));
    }

    /** A passport-style photo: head and shoulders in a colour of the member's own. */
    static String photo(Members.Member member) throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(member.uan.hashCode(), 360) / 360f, 0.35f, 0.95f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0x3A3A5A));
        g.fillOval(30, 14, 36, 40);
        g.fillOval(14, 58, 68, 60);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return Base64.getEncoder().encodeToString(jpeg.toByteArray());
    }

    void serviceHistoryPage(Call call) {
        Portal.Session session = PassbookArea.loggedIn(call, false);
        if (session == null) {
            return;
        }
        StringBuilder html = new StringBuilder("<table id=\"service-history\"><tr><th>Member ID</th><th>Establishment</th>"
                + "<th>Date of Joining</th><th>Date of Exit</th></tr>\n");
        for (String[] row : service(call.server.members.byUan(session.uan))) {
            html.append("<tr class=\"service\"><td>").append(String.join("</td><td>", row)).append("</td></tr>\n");
        }
        call.html(PassbookArea.page("Service History", html + "</table>\n<a id=\"download-service-history\" href=\"" + PATH
                + "serviceHistory/download\">Download</a>"));
    }

    /** One row per member ID: ID, establishment, joining and exit dates. */
    static List<String[]> service(Members.Member member) {
        List<String[]> rows = new ArrayList<>();
        for (Members.Employment e : member.memberIds) {
            rows.add(new String[]{e.id, e.establishment, e.joined, e.left == null ? "NOT AVAILABLE" : e.left});
        }
        return rows;
    }

    void uanCardPage(Call call) {
        if (PassbookArea.loggedIn(call, false) != null) {
            call.html(PassbookArea.page("UAN Card", "<p>Download your UAN card as a PDF.</p>\n<a id=\"download-uan-card\" href=\""
                    + PATH + "uanCard/download\">Download UAN Card</a>"));
        }
    }

    /** The UAN card or the service history as a PDF made from the member's data; 409 without a login. */
    void pdf(Call call, boolean uanCard) throws Exception {
        Portal.Session session = call.server.portal.session(call);
        if (session == null || !session.loggedIn) {
            call.error(409, Portal.INVALID_SESSION);
            return;
        }
        Members.Member m = call.server.members.byUan(session.uan);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(uanCard ? new Rectangle(360, 230) : new Rectangle(595, 842), 24, 24, 24, 24);
        PdfWriter.getInstance(document, out);
        document.open();
        Font bold = new Font(Font.FontFamily.HELVETICA, 13, Font.BOLD);
        Paragraph title = new Paragraph(uanCard ? "Universal Account Number (UAN) Card" : "Service History", bold);
        title.setAlignment(Element.ALIGN_CENTER);
        title.setSpacingAfter(10);
        document.add(title);
        PdfPTable table;
        if (uanCard) {
            Members.Employment latest = m.memberIds.get(m.memberIds.size() - 1);
            table = new PdfPTable(2);
            for (String cell : new String[]{"UAN", m.uan, "Name", m.name, "Father's Name", m.father, "Date of Birth", m.dob,
                    "Gender", m.gender, "Member ID", latest.id, "Establishment", latest.establishment}) {
                table.addCell(cell);
            }
        } else {
            document.add(new Paragraph(m.name + "   UAN " + m.uan));
            table = new PdfPTable(new float[]{4, 4, 2, 2});
            table.setSpacingBefore(10);
            for (String cell : new String[]{"Member ID", "Establishment", "Date of Joining", "Date of Exit"}) {
                table.addCell(cell);
            }
            for (String[] row : service(m)) {
                Arrays.stream(row).forEach(table::addCell);
            }
        }
        table.setWidthPercentage(100);
        document.add(table);
        document.close();
        call.send(200, "application/pdf", out.toByteArray());
    }

    // ---- the backend: it reads the pages the app forwards and says what to request next ----

    /** Login page -> the login request: its form's fields, "captcha" holding the captcha image's address. */
    void validateLoginDetails(Call call) {
        Map<String, String> pairs = call.pairs();
        String html = pairs.get("HTML");
        String action = Model.find(html, "<form[^>]*id=\"login-form\"[^>]*action=\"([^\"]*)\"");
        String image = Model.find(html, "<img[^>]*id=\"captcha-image\"[^>]*src=\"([^\"]+)\"");
        if (action == null || image == null) {
            call.error(400, "The login page could not be read. Please try again.");
            return;
        }
        Model model = Model.request("POST", Model.absolute(BASE, action), pairs.get("Cookie"));
        model.GetPassbookUrl = BASE;
        for (String name : Model.findAll(html, "<input[^>]*name=\"([^\"]+)\"")) {
            model.body(name, name.equals("username") ? pairs.get("UAN") : name.equals("password") ? pairs.get("Password")
                    : name.equals("captcha") ? Model.absolute(BASE, image) : "");
        }
        call.json(model);
    }

    /**
     * Two-factor page -> the OTP request (posted to GetPassbookUrl): Output = the data ID, NextType = the
     * portal's message, Body = the form's fields ("captcha" = the image's address, "otpEnt.otp").
     */
    void twoFactorCaptcha(Call call) {
        Map<String, String> pairs = call.pairs();
        String html = pairs.get("HTML");
        String form = Model.find(html, "(<form[^>]*id=\"otp-form\".*?</form>)");
        if (form == null) {
            call.error(400, "The two factor authentication page could not be read. Please login again.");
            return;
        }
        Model model = Model.request("POST", Model.absolute(BASE, Model.find(form, "action=\"([^\"]*)\"")), pairs.get("Cookie"));
        model.GetPassbookUrl = model.APIURL;
        for (String input : Model.findAll(form, "(<input[^>]*>)")) {
            String name = Model.attribute(input, "name");
            String value = Model.attribute(input, "value");
            model.body(name, name.equals("captcha") ? Model.absolute(BASE, Model.find(form, "<img[^>]*src=\"([^\"]+)\""))
                    : value == null ? "" : value);
            if (name.equals("dataId")) {
                model.Output = value;
            }
        }
        model.NextType = Model.find(html, "<p id=\"otp-message\">(.*?)</p>");
        call.json(model);
    }

    /** [DataId, OTP] -> the OTP encrypted as the portal's page would (AES keyed by the data ID), as a JSON string. */
    void encryptedOtp(Call call) throws Exception {
        Map<String, String> pairs = call.pairs();
        call.json(Base64.getUrlEncoder().withoutPadding().encodeToString(cipher(Cipher.ENCRYPT_MODE, pairs.get("DataId"))
                .doFinal(pairs.get("OTP").getBytes(StandardCharsets.UTF_8))));
    }

    /** A page -> the GET request for its link with that id. */
    void link(Call call, String id) {
        Map<String, String> pairs = call.pairs();
        String href = Model.find(pairs.get("HTML"), "<a[^>]*id=\"" + id + "\"[^>]*href=\"([^\"]+)\"");
        if (href == null) {
            call.error(400, "The page did not have the link asked for. Please login again.");
            return;
        }
        Model model = Model.request("GET", Model.absolute(BASE, href), pairs.get("Cookie"));
        model.GetPassbookUrl = BASE;
        call.json(model);
    }

    /** Profile page -> the profile (every field present) with the photo as Base64 JPEG. */
    void profileDetails(Call call) {
        String html = call.pairs().get("HTML");
        String photo = Model.find(html, "<img[^>]*id=\"ProfileImage\"[^>]*src=\"data:image/jpeg;base64,([^\"]*)\"");
        if (photo == null) {
            call.error(400, "The profile page could not be read. Please try again.");
            return;
        }
        Map<String, String> profile = new LinkedHashMap<>();
        for (String key : PROFILE) {
            String value = Model.find(html, "<td id=\"" + key + "\">(.*?)</td>");
            profile.put(key, value == null ? "" : value);
        }
        profile.put("ProfileImage", photo);
        call.json(profile);
    }

    /** Service history page -> {serviceHistoryDataModelList: [rows], downloadUrl}. */
    void serviceDetails(Call call) {
        String html = call.pairs().get("HTML");
        String download = Model.find(html, "<a[^>]*id=\"download-service-history\"[^>]*href=\"([^\"]+)\"");
        if (download == null) {
            call.error(400, "The service history page could not be read. Please try again.");
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (String row : Model.findAll(html, "<tr class=\"service\">(.*?)</tr>")) {
            List<String> cells = Model.findAll(row, "<td>(.*?)</td>");
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("memberId", cells.get(0));
            entry.put("establishmentName", cells.get(1));
            entry.put("dateOfJoining", cells.get(2));
            entry.put("dateOfExit", cells.get(3));
            rows.add(entry);
        }
        call.json(Map.of("serviceHistoryDataModelList", rows, "downloadUrl", Model.absolute(BASE, download)));
    }
}
