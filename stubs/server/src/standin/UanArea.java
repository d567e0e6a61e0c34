// Stand-in server (see StandIn): UAN services and member details: the member portal's forgot-password, activate-UAN
// and know-your-UAN pages and the backend methods that point the app's WebView at them; online UAN activation and
// modifying basic details on the factob backend (steps in ../shared/gaps/claims-profile-uan.md §5, J7-J12).
// The portal pages are what the WebView shows; the forms on them are not served.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UanArea implements StandIn.Area {
    static final String HOST = "unifiedportal-mem.epfindia.gov.in";
    static final String PATH = "/memberinterface/";
    static final String BASE = "https://" + HOST + PATH;
    static final String INVALID_CAPTCHA = "Invalid captcha. Please enter the characters shown in the image.";
    /** The modify-basic-details requests submitted, oldest first, as the employer would receive them. */
    final List<Map<String, String>> modifyRequests = new ArrayList<>();

    @Override
    public void register(StandIn server) {
        // The member portal's home page, unless another area serves a fuller one.
        server.pages.putIfAbsent(HOST + PATH, this::memberInterface);
        server.page(HOST, PATH + "forgotPassword", call -> portalPage(call, "Forgot Password", "UAN", "Captcha"));
        server.page(HOST, PATH + "activateUan", call -> portalPage(call, "Activate UAN", "UAN", "Name", "Date of Birth", "Mobile Number"));
        server.page(HOST, PATH + "knowYourUan", call -> portalPage(call, "Know Your UAN", "Mobile Number", "Captcha"));
        server.method("getForgotPasswordUrlFromMemberPage", call -> pageRequest(call, "forgotPassword"));
        server.method("getActivateUANUrlFromMemberPage", call -> pageRequest(call, "activateUan"));
        server.method("getKnowYourUANUrlFromMemberPage", call -> pageRequest(call, "knowYourUan"));
        server.method("getActivateUANStep1GetCaptcha", this::activateCaptcha);
        server.method("getActivateUANStep2GetOTP", this::activateOtp);
        server.method("getActivateUANStep3Submit", this::activateSubmit);
        server.method("getModifyBasicDetail1Captcha", this::modifyCaptcha);
        server.method("getModifyBasicDetail2GetData", this::modifyData);
        server.method("getModifyBasicDetail3SubmitData", this::modifySubmit);
    }

    // ---- the member portal ----

    void memberInterface(Call call) {
        call.server.portal.newSession(call, PATH.substring(0, PATH.length() - 1));
        call.html(PassbookArea.page("Member e-SEWA", "<a href=\"" + PATH + "forgotPassword\">Forgot Password</a>\n<a href=\""
                + PATH + "activateUan\">Activate UAN</a>\n<a href=\"" + PATH + "knowYourUan\">Know Your UAN</a>"));
    }

    void portalPage(Call call, String title, String... fields) {
        if (call.server.portal.session(call) == null) {
            call.error(401, Portal.INVALID_SESSION);
            return;
        }
        StringBuilder form = new StringBuilder("<form method=\"post\">\n");
        for (String field : fields) {
            form.append("<label>").append(field).append(" <input type=\"text\"></label>\n");
        }
        call.html(PassbookArea.page(title, form + "<button type=\"submit\">Submit</button></form>"));
    }

    /** The request that opens a portal page in the member's portal session (the cookie the app read with the HTML). */
    void pageRequest(Call call, String page) {
        Map<String, String> pairs = call.pairs();
        String cookie = pairs.getOrDefault("Cookie", "");
        String session = Model.find(cookie, "JSESSIONID=([^;]+)");
        if (pairs.getOrDefault("HTML", "").isEmpty() || session == null || !call.server.portal.sessions.containsKey(session)) {
            call.error(400, Portal.INVALID_SESSION);
            return;
        }
        call.json(Model.request("GET", BASE + page, cookie));
    }

    // ---- factob: online UAN activation ----

    /** A new portal session for a factob flow; AdditionalData is its token, sent back with each step. */
    static Portal.Session flow(Call call, Map<String, Object> answer) {
        Portal.Session session = call.server.portal.newSession(call, "/factob");
        session.tokens.put("AdditionalData", call.server.portal.token(8));
        answer.put("AdditionalData", session.tokens.get("AdditionalData"));
        return session;
    }

    /** The flow's session named in the request, or null after answering "invalid session". */
    static Portal.Session flow(Call call, Map<String, String> request, String idKey) {
        Portal.Session session = call.server.portal.sessions.get(request.getOrDefault(idKey, ""));
        if (session == null || !session.tokens.get("AdditionalData").equals(request.get("AdditionalData"))) {
            call.error(400, Portal.INVALID_SESSION);
            return null;
        }
        return session;
    }

    void activateCaptcha(Call call) throws Exception {
        Map<String, Object> answer = new LinkedHashMap<>();
        Portal.Session session = flow(call, answer);
        answer.put("CaptchaBase64", call.server.portal.captchaBase64(session));
        answer.put("SessionStateId", session.id);
        answer.put("OtpLength", 6);
        call.json(answer);
    }

    /** The captcha, then the member's details on record; an OTP goes to the member's mobile. */
    void activateOtp(Call call) {
        Map<String, String> request = call.pairs();
        Portal.Session session = flow(call, request, "SessionStateId");
        if (session == null) {
            return;
        }
        if (!call.server.portal.checkCaptcha(session, request.get("Captcha"))) {
            call.error(400, INVALID_CAPTCHA);
            return;
        }
        Members.Member member = call.server.members.byUan(request.getOrDefault("UAN", ""));
        if (member == null || !member.name.equalsIgnoreCase(request.getOrDefault("Name", "").trim())
                || !member.dob.equals(request.get("DateofBirth")) || !member.mobile.equals(request.get("MobileNo"))) {
            call.error(400, "The details entered do not match the records of this UAN.");
            return;
        }
        session.uan = member.uan;
        call.server.portal.sendOtp(session, member, "UAN activation");
        call.json(Map.of("SessionStateId", session.id, "AdditionalData", session.tokens.get("AdditionalData"),
                "OtpId", session.otpToken));
    }

    /** With the right OTP, a member with no password yet ("") gets one (by SMS): the UAN is active from then on. */
    void activateSubmit(Call call) {
        Map<String, String> request = call.pairs();
        Portal.Session session = flow(call, request, "SessionStateId");
        if (session == null) {
            return;
        }
        if (session.uan == null || !session.otpToken.equals(request.get("OtpId"))
                || !call.server.portal.checkOtp(session, request.get("OtpValue"))) {
            call.error(400, "Invalid OTP. Please enter the OTP sent to your mobile.");
            return;
        }
        session.otp = null;
        Members.Member member = call.server.members.byUan(session.uan);
        if (!member.password.isEmpty()) {
            call.error(409, "UAN " + member.uan + " is already activated. If you forgot your password, reset it with Forgot Password.");
            return;
        }
        member.password = "Pf@" + call.server.portal.token(3);
        call.server.log("SMS to " + member.mobile + ": your UAN " + member.uan + " is activated. Your password is " + member.password);
        call.json("Your UAN " + member.uan + " is activated. The password has been sent to your mobile XXXXXX"
                + member.mobile.substring(member.mobile.length() - 4) + ".");
    }

    // ---- factob: modify basic details ----

    void modifyCaptcha(Call call) throws Exception {
        Map<String, Object> answer = new LinkedHashMap<>();
        Portal.Session session = flow(call, answer);
        session.tokens.put("EncrChallenge", call.server.portal.token(8));
        answer.put("CaptchaBase64", call.server.portal.captchaBase64(session));
        answer.put("HDIV_STATE", session.id);
        answer.put("EncrChallenge", session.tokens.get("EncrChallenge"));
        answer.put("ChallengeEncryption", "SHA-256");
        answer.put("ChallengeParam", "captcha");
        call.json(answer);
    }

    /** The captcha, then UAN and password; the member's details on record and latest member ID. */
    void modifyData(Call call) {
        Map<String, String> request = call.pairs();
        Portal.Session session = flow(call, request, "HDIV_STATE");
        if (session == null) {
            return;
        }
        if (!session.tokens.get("EncrChallenge").equals(request.get("EncrChallenge"))
                || !call.server.portal.checkCaptcha(session, request.get("CaptchaValue"))) {
            call.error(400, INVALID_CAPTCHA);
            return;
        }
        Members.Member member = call.server.members.byUan(request.getOrDefault("UAN", ""));
        if (member == null || member.password.isEmpty() || !member.password.equals(request.get("Password"))) {
            call.error(400, "Invalid UAN/Password");
            return;
        }
        session.uan = member.uan;
        session.loggedIn = true;
        Members.Employment latest = member.memberIds.get(member.memberIds.size() - 1);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("AdditionalData", session.tokens.get("AdditionalData"));
        answer.put("HDIV_STATE", session.id);
        answer.put("EstSlName", latest.establishment);
        answer.put("EstSlNo", latest.id.substring(0, 15));
        answer.put("IsEstbClosed", latest.left == null ? "N" : "Y");
        answer.put("MemberId", latest.id);
        answer.put("UAN", member.uan);
        answer.put("OldName", member.name);
        answer.put("OldAadhaar", "");
        answer.put("OldDob", member.dob);
        answer.put("OldGenderCode", member.gender.substring(0, 1));
        call.json(answer);
    }

    /** Records a request that changes something, for the employer to approve; the session ends with it. */
    void modifySubmit(Call call) {
        Map<String, String> request = call.pairs();
        Portal.Session session = flow(call, request, "HDIV_STATE");
        if (session == null) {
            return;
        }
        if (!session.loggedIn || !session.uan.equals(request.get("UAN"))) {
            call.error(400, Portal.INVALID_SESSION);
            return;
        }
        if (request.getOrDefault("NewName", "").equalsIgnoreCase(request.get("OldName"))
                && request.getOrDefault("NewDob", "").equals(request.get("OldDob"))
                && request.getOrDefault("NewGenderCode", "").equals(request.get("OldGenderCode"))
                && request.getOrDefault("NewAadhaar", "").equals(request.get("OldAadhaar"))) {
            call.error(400, "No detail has changed. Change at least one detail to submit a request.");
            return;
        }
        session.loggedIn = false;
        String id = "MBD" + (modifyRequests.size() + 1001);
        request.put("RequestId", id);
        modifyRequests.add(request);
        call.server.log("modify basic details request " + id + ": " + request);
        call.json("Your request " + id + " to modify basic details has been sent to your employer "
                + request.get("EstSlName") + " for approval.");
    }
}
