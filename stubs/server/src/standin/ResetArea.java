// Stand-in server (see StandIn): the member portal's sign-in (captcha, two-factor OTP), member home and password
// change, and the backend methods that read its pages for the reset-password screens (../shared/gaps/claims-profile-uan.md J6).
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ResetArea implements StandIn.Area {
    static final String HOST = "unifiedportal-mem.epfindia.gov.in";
    static final String PATH = "/memberinterface/";
    static final String BASE = "https://" + HOST + PATH;
    /** Cookie a signed-in page sets besides JSESSIONID: the secure session, which finds the session too. */
    static final String SECURE = "SEC_SESSION";
    /** Session token: the ID the two-factor OTP is encrypted with. */
    static final String DATA_ID = "dataId";

    @Override
    public void register(StandIn server) {
        server.page(HOST, PATH, this::home);
        server.page(HOST, PATH + "captcha", this::captcha);
        server.page(HOST, PATH + "login", this::login);
        server.page(HOST, PATH + "twoFactorAuth", this::twoFactorPage);
        server.page(HOST, PATH + "twoFactorAuth/verify", this::twoFactorVerify);
        server.page(HOST, PATH + "changePassword", this::changePasswordPage);
        server.page(HOST, PATH + "changePassword/sendOtp", this::sendOtp);
        server.page(HOST, PATH + "changePassword/verifyOtp", this::verifyOtp);
        server.method("getValidateLoginDetailsForResetPassword", this::loginRequest);
        server.method("getCaptchaForTwoFactorAuthentication", this::twoFactorRequest);
        server.method("GetEncryptedOtpForMemberPortal", this::encryptedOtp);
        server.method("getChangePasswordURLOnLoginSuccess", this::changePasswordRequest);
        server.method("getOTPForResetPassword", this::sendOtpRequest);
        server.method("getVerifyOTPAndResetPassword", this::verifyOtpRequest);
    }

    // ---- the portal ----

    /** The caller's session: by JSESSIONID, or by the secure-session cookie of a signed-in page. */
    static Portal.Session session(Call call) {
        Portal.Session session = call.server.portal.session(call);
        String secure = call.cookies().get(SECURE);
        if (session == null && secure != null) {
            for (Portal.Session other : call.server.portal.sessions.values()) {
                if (secure.equals(other.tokens.get(SECURE))) {
                    return other;
                }
            }
        }
        return session;
    }

    static Portal.Session signedIn(Call call) {
        Portal.Session session = session(call);
        return session != null && session.loggedIn ? session : null;
    }

    /** Signs the session in; the page sets the session, the secure session and a request token. */
    static void signIn(Call call, Portal.Session session) {
        session.loggedIn = true;
        session.tokens.putIfAbsent(SECURE, call.server.portal.token(16));
        call.setCookie("JSESSIONID=" + session.id + "; Path=/memberinterface; Secure; HttpOnly");
        call.setCookie(SECURE + "=" + session.tokens.get(SECURE) + "; Path=/memberinterface; Secure; HttpOnly");
        call.setCookie("XSRF-TOKEN=" + call.server.portal.token(8) + "; Path=/memberinterface; Secure");
    }

    static void redirect(Call call, int status, String location) {
        call.exchange.getResponseHeaders().set("Location", location);
        call.send(status, "text/html; charset=utf-8", new byte[0]);
    }

    static void message(Call call, String title, String kind, String text) {
        call.html(PassbookArea.page(title, "<p class=\"" + kind + "\">" + text + "</p>"));
    }

    /** Signed in: the member home (UAN, name, change-password link). Else a new session and the login form, with UanArea's pages. */
    void home(Call call) {
        Portal.Session session = signedIn(call);
        if (session == null) {
            call.server.portal.newSession(call, "/memberinterface");
            loginPage(call, "");
            return;
        }
        Members.Member member = call.server.members.byUan(session.uan);
        signIn(call, session);
        call.html(PassbookArea.page("Member Home", "<p id=\"member\">" + member.name + " | UAN " + member.uan
                + "</p>\n<a id=\"change-password\" href=\"" + PATH + "changePassword\">Change Password</a>" + ProfileArea.LINKS));
    }

    static void loginPage(Call call, String error) {
        call.html(PassbookArea.page("Member Login", (error.isEmpty() ? "" : "<p class=\"error\">" + error + "</p>\n")
                + "<form id=\"login-form\" method=\"post\" action=\"" + PATH + "login\">\n<label>UAN <input type=\"text\" name=\"username\" maxlength=\"12\"></label>\n"
                + "<label>Password <input type=\"password\" name=\"password\"></label>\n<img id=\"captchaImg\" alt=\"captcha\" src=\"" + PATH
                + "captcha\">\n<label>Captcha <input type=\"text\" name=\"captcha\"></label>\n<button type=\"submit\">Sign In</button></form>\n"
                + "<a href=\"" + PATH + "forgotPassword\">Forgot Password</a>\n<a href=\"" + PATH + "activateUan\">Activate UAN</a>\n<a href=\""
                + PATH + "knowYourUan\">Know Your UAN</a>"));
    }

    void captcha(Call call) throws Exception {
        Portal.Session session = session(call);
        if (session == null) {
            call.error(401, Portal.INVALID_SESSION);
        } else {
            call.send(200, "image/png", call.server.portal.captcha(session));
        }
    }

    /**
     * Captcha, then UAN and password (errors: the login page again with the message). Signed in: 302 to the home;
     * a member with two-factor sign-in or an expired password: 303 to the two-factor step.
     */
    void login(Call call) {
        Portal portal = call.server.portal;
        Portal.Session session = session(call);
        Map<String, String> form = call.form();
        Members.Member member = call.server.members.byUan(form.getOrDefault("username", ""));
        if (session == null) {
            loginPage(call, Portal.INVALID_SESSION);
        } else if (!portal.checkCaptcha(session, form.get("captcha"))) {
            loginPage(call, "Invalid Captcha");
        } else if (member == null || !form.getOrDefault("password", "").equals(member.password)) {
            loginPage(call, "Invalid Username or Password");
        } else {
            session.uan = member.uan;
            session.loggedIn = !member.twoFactor && !member.passwordExpired;
            redirect(call, session.loggedIn ? 302 : 303, PATH + (session.loggedIn ? "" : "twoFactorAuth"));
        }
    }

    /** The two-factor step: an OTP to the member's mobile, a captcha, and the data ID the OTP is encrypted with. */
    void twoFactorPage(Call call) {
        Portal.Session session = session(call);
        if (session == null || session.uan == null) {
            call.error(401, Portal.INVALID_SESSION);
            return;
        }
        String mobile = call.server.portal.sendOtp(session, call.server.members.byUan(session.uan), "signing in to the member portal");
        session.tokens.put(DATA_ID, call.server.portal.token(8));
        call.html(PassbookArea.page("Two Factor Authentication", "<p class=\"info\">OTP has been sent to your registered mobile number "
                + mobile + "</p>\n<form id=\"otp-form\" method=\"post\" action=\"" + PATH + "twoFactorAuth/verify\">\n"
                + "<input type=\"hidden\" name=\"dataId\" value=\"" + session.tokens.get(DATA_ID) + "\">\n<img id=\"captchaImg\" alt=\"captcha\" src=\""
                + PATH + "captcha\">\n<label>Captcha <input type=\"text\" name=\"captcha\"></label>\n"
                + "<label>OTP <input type=\"text\" name=\"otpEnt.otp\" maxlength=\"6\"></label>\n<button type=\"submit\">Verify</button></form>"));
    }

    /**
     * The encrypted OTP (and the captcha, when the form carries it: the app's form leaves it out). Errors: a page
     * with the message. Right: signed in, and the member home, or 303 to the change-password page when the password
     * expired.
     */
    void twoFactorVerify(Call call) {
        Portal portal = call.server.portal;
        Portal.Session session = session(call);
        Map<String, String> form = call.form();
        String otp = session == null ? null : decrypt(session.tokens.get(DATA_ID), form.getOrDefault("otpEnt.otp", ""));
        String error = session == null || session.uan == null || !form.getOrDefault(DATA_ID, "").equals(session.tokens.get(DATA_ID))
                ? Portal.INVALID_SESSION : form.containsKey("captcha") && !portal.checkCaptcha(session, form.get("captcha"))
                ? "Invalid captcha entered" : otp == null || !otp.matches("\\d{6}") ? "Enter valid 6 digit OTP."
                : session.otp != null && System.currentTimeMillis() >= session.otpUntil ? "OTP has been expired. Please login again."
                : !portal.checkOtp(session, otp) ? "Invalid OTP. Please enter the OTP sent to your mobile." : null;
        if (error != null) {
            message(call, "Two Factor Authentication", "error", error);
        } else if (call.server.members.byUan(session.uan).passwordExpired) {
            session.otp = null;
            signIn(call, session);
            redirect(call, 303, PATH + "changePassword");
        } else {
            session.otp = null;
            session.loggedIn = true;
            home(call);
        }
    }

    /** The change-password form, with a token for the signed-in member. */
    void changePasswordPage(Call call) {
        Portal.Session session = signedIn(call);
        if (session == null) {
            call.error(401, Portal.INVALID_SESSION);
            return;
        }
        String token = call.server.portal.token(8);
        session.tokens.put(token, session.uan);
        call.html(PassbookArea.page("Change Password", "<form id=\"change-password-form\" method=\"post\" action=\"" + PATH
                + "changePassword/sendOtp\">\n<input type=\"hidden\" name=\"token\" value=\"" + token + "\">\n"
                + "<label>Old Password <input type=\"password\" name=\"oldPassword\"></label>\n"
                + "<label>New Password <input type=\"password\" name=\"newPassword\"></label>\n"
                + "<label>Confirm Password <input type=\"password\" name=\"confirmPassword\"></label>\n<button type=\"submit\">Get OTP</button></form>"));
    }

    /** Old, new and confirmed password: the portal's message, or an OTP to the member's mobile and the OTP form. */
    void sendOtp(Call call) {
        Portal.Session session = signedIn(call);
        Map<String, String> form = call.form();
        Members.Member member = session == null ? null : call.server.members.byUan(session.uan);
        String password = form.getOrDefault("newPassword", "");
        String error = member == null || !member.uan.equals(session.tokens.get(form.getOrDefault("token", "")))
                ? Portal.INVALID_SESSION : !member.password.equals(form.get("oldPassword"))
                ? "Old password must be same as system generated password or your current password."
                : password.isEmpty() || !password.equals(form.get("confirmPassword")) ? "New password and confirm password must be same."
                : password.equals(member.password) ? "New password must be different from the old password." : null;
        if (error != null) {
            message(call, "Change Password", "error", error);
            return;
        }
        String token = call.server.portal.token(8);
        session.tokens.put(token, password);
        String mobile = call.server.portal.sendOtp(session, member, "changing your member portal password");
        call.html(PassbookArea.page("Verify OTP", "<p class=\"info\">OTP has been sent to your registered mobile number " + mobile
                + "</p>\n<form id=\"verify-otp-form\" method=\"post\" action=\"" + PATH + "changePassword/verifyOtp\">\n"
                + "<input type=\"hidden\" name=\"token\" value=\"" + token + "\">\n<label>OTP <input type=\"text\" name=\"otp\" maxlength=\"6\"></label>\n"
                + "<button type=\"submit\">Change Password</button></form>"));
    }

    /** The OTP for the change: the new password replaces the old one (in memory) and the member is signed out (303). */
    void verifyOtp(Call call) {
        Portal.Session session = signedIn(call);
        Map<String, String> form = call.form();
        String password = session == null ? null : session.tokens.get(form.getOrDefault("token", ""));
        if (password == null) {
            message(call, "Verify OTP", "error", Portal.INVALID_SESSION);
        } else if (!call.server.portal.checkOtp(session, form.get("otp"))) {
            message(call, "Verify OTP", "error", "Invalid OTP. Please enter the OTP sent to your mobile.");
        } else {
            Members.Member member = call.server.members.byUan(session.uan);
            member.password = password;
            member.passwordExpired = false;
            call.server.log("password of UAN " + member.uan + " changed");
            session.loggedIn = false;
            session.otp = null;
            session.tokens.clear();
            redirect(call, 303, PATH);
        }
    }

    /** The two-factor OTP as the portal's page script sends it: AES with a key made from the data ID, Base64 (URL-safe). */
    static String encrypt(String dataId, String otp) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(dataId));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(otp.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String dataId, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(dataId));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static SecretKeySpec key(String dataId) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(dataId.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    // ---- the backend: it reads the pages the app forwards and says what to request next ----

    /** A form of a page -> the request that submits it: its inputs with the given values, or their own. Null without it. */
    static Model formRequest(String html, String id, Map<String, String> values, String cookie) {
        String form = Model.find(html, "(<form[^>]*id=\"" + id + "\".*?</form>)");
        if (form == null) {
            return null;
        }
        Model model = Model.request("POST", Model.absolute(BASE, Model.attribute(Model.find(form, "(<form[^>]*>)"), "action")), cookie);
        model.GetPassbookUrl = model.APIURL;
        for (String input : Model.findAll(form, "(<input[^>]*>)")) {
            String name = Model.attribute(input, "name"), value = Model.attribute(input, "value");
            model.body(name, values.getOrDefault(name, value == null ? "" : value));
        }
        return model;
    }

    /** A page's info or error text. */
    static String text(String html, String kind) {
        return Model.find(html, "<p class=\"" + kind + "\">(.*?)</p>");
    }

    static void answer(Call call, Model model, String html, String what) {
        if (model == null) {
            String error = text(html, "error");
            call.error(400, error != null ? error : "The " + what + " page could not be read. Please try again.");
        } else {
            call.json(model);
        }
    }

    /** Login page -> the login request: UAN, password, and "captcha" = the captcha image's URL (the app puts the answer there). */
    void loginRequest(Call call) {
        Map<String, String> pairs = call.pairs();
        String html = pairs.get("HTML");
        String image = Model.find(html, "<img[^>]*id=\"captchaImg\"[^>]*src=\"([^\"]*)\"");
        Map<String, String> values = new HashMap<>(Map.of("username", pairs.getOrDefault("UAN", ""),
                "password", pairs.getOrDefault("Password", "")));
        if (image != null) {
            values.put("captcha", Model.absolute(BASE, image));
        }
        answer(call, image == null ? null : formRequest(html, "login-form", values, pairs.get("Cookie")), html, "login");
    }

    /** Two-factor page -> its request: Output = the data ID, NextType = where the OTP went, "captcha" = the image URL. */
    void twoFactorRequest(Call call) {
        Map<String, String> pairs = call.pairs();
        String html = pairs.get("HTML");
        String image = Model.find(html, "<img[^>]*id=\"captchaImg\"[^>]*src=\"([^\"]*)\"");
        Model model = image == null ? null : formRequest(html, "otp-form", Map.of("captcha", Model.absolute(BASE, image)), pairs.get("Cookie"));
        if (model != null) {
            model.Output = Model.find(html, "name=\"dataId\" value=\"([^\"]*)\"");
            model.NextType = text(html, "info");
        }
        answer(call, model, html, "two-factor");
    }

    /** [DataId, OTP] -> the OTP encrypted as the two-factor page expects it (a JSON string). */
    void encryptedOtp(Call call) throws Exception {
        Map<String, String> pairs = call.pairs();
        call.json(encrypt(pairs.getOrDefault("DataId", ""), pairs.getOrDefault("OTP", "")));
    }

    /**
     * Member home -> the request for its change-password page. With no page (the password must change at login, and
     * the app requests the portal's redirect instead), the portal's change-password page.
     */
    void changePasswordRequest(Call call) {
        Map<String, String> pairs = call.pairs();
        String link = Model.find(pairs.get("HTML"), "<a[^>]*id=\"change-password\"[^>]*href=\"([^\"]+)\"");
        call.json(Model.request("GET", Model.absolute(BASE, link != null ? link : PATH + "changePassword"), pairs.get("Cookie")));
    }

    /** Change-password page -> the request that sends old, new and confirmed password (the portal then sends an OTP). */
    void sendOtpRequest(Call call) {
        Map<String, String> pairs = call.pairs();
        Map<String, String> values = Map.of("oldPassword", pairs.getOrDefault("OldPassword", ""),
                "newPassword", pairs.getOrDefault("NewPassword", ""), "confirmPassword", pairs.getOrDefault("ConfirmPassword", ""));
        answer(call, formRequest(pairs.get("HTML"), "change-password-form", values, pairs.get("Cookie")), pairs.get("HTML"), "change password");
    }

    /** OTP page -> NextType = where the OTP went, and the request that submits the OTP (when given). Else the page's error. */
    void verifyOtpRequest(Call call) {
        Map<String, String> pairs = call.pairs();
        String html = pairs.get("HTML");
        Model model = formRequest(html, "verify-otp-form", Map.of("otp", pairs.getOrDefault("OTP", "")), pairs.get("Cookie"));
        if (model != null) {
            model.NextType = text(html, "info");
        }
        answer(call, model, html, "OTP");
    }
}
