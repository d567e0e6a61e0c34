// Stand-in server (see StandIn): what the member portals share: sessions behind cookies, captchas, OTPs.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Portal {
    static final long SESSION_MILLIS = 30 * 60 * 1000L;
    public static final int OTP_SECONDS = 120;
    public static final String INVALID_SESSION = "Invalid session. Please login again.";
    static final String CAPTCHA_LETTERS = "23456789ABCDEFHKMNPRTWXY";
    /** 5x7 glyphs of CAPTCHA_LETTERS, one hex byte per row (bit 4 = left column): no fonts needed. */
    static final String[] GLYPHS = {"0E11010204081F", "1F02040201110E", "02060A121F0202", "1F101E0101110E",
            "0608101E11110E", "1F010204080808", "0E11110E11110E", "0E11110F01020C", "0E1111111F1111",
            "1E11111E11111E", "0E11101010110E", "1C12111111121C", "1F10101E10101F", "1F10101E101010",
            "1111111F111111", "11121418141211", "111B1515111111", "11111915131111", "1E11111E101010",
            "1E11111E141211", "1F040404040404", "1111111515150A", "11110A040A1111", "1111110A040404"};

    /** One visitor of a portal, known by its JSESSIONID cookie. */
    public static class Session {
        public final String id;
        public String uan;
        public String captcha;
        public String otp;
        public String otpToken;
        public long otpUntil;
        public boolean loggedIn;
        /** Tokens the portal handed out in its pages, and what each stands for (a UAN, a member ID...). */
        public final Map<String, String> tokens = new ConcurrentHashMap<>();
        long lastUsed = System.currentTimeMillis();

        Session(String id) {
            this.id = id;
        }
    }

    final StandIn server;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    volatile String latestCaptcha;
    volatile String latestOtp;

    Portal(StandIn server) {
        this.server = server;
    }

    /** A new session, with its cookies set on the answer (JSESSIONID for the path, and a server-id cookie). */
    public Session newSession(Call call, String cookiePath) {
        Session session = new Session(token(16));
        sessions.put(session.id, session);
        call.setCookie("JSESSIONID=" + session.id + "; Path=" + cookiePath + "; Secure; HttpOnly");
        call.setCookie("SERVERID=" + call.host.split("\\.")[0] + "-" + (1 + random.nextInt(4)) + "; Path=/");
        return session;
    }

    /** The caller's session, or null when the cookie is missing, unknown or idle too long. */
    public Session session(Call call) {
        Session session = sessions.get(call.cookies().getOrDefault("JSESSIONID", ""));
        if (session == null || session.lastUsed < System.currentTimeMillis() - SESSION_MILLIS) {
            return null;
        }
        session.lastUsed = System.currentTimeMillis();
        return session;
    }

    public String token(int bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            text.append(String.format("%02x", random.nextInt(256)));
        }
        return text.toString();
    }

    /** A new captcha for the session: a PNG of random text, which the log also shows. */
    public byte[] captcha(Session session) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            text.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
        }
        session.captcha = text.toString();
        latestCaptcha = session.captcha;
        server.log("captcha for session " + session.id.substring(0, 8) + ": " + session.captcha);
        int scale = 4;
        BufferedImage image = new BufferedImage(6 * 7 * scale + 16, 9 * scale + 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, random.nextInt(9) == 0 ? 0x9090A0 : 0xF4F4EC);
            }
        }
        for (int i = 0; i < 6; i++) {
            String glyph = GLYPHS[CAPTCHA_LETTERS.indexOf(session.captcha.charAt(i))];
            int left = 8 + i * 7 * scale;
            int top = 4 + random.nextInt(scale * 2);
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(glyph.substring(row * 2, row * 2 + 2), 16);
                for (int column = 0; column < 5; column++) {
                    if ((bits & (0x10 >> column)) != 0) {
                        for (int dx = 0; dx < scale; dx++) {
                            for (int dy = 0; dy < scale; dy++) {
                                image.setRGB(left + column * scale + dx, top + row * scale + dy, 0x203060);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public String captchaBase64(Session session) throws IOException {
        return Base64.getEncoder().encodeToString(captcha(session));
    }

    /** Checks the answer (any case); a captcha answers once. */
    public boolean checkCaptcha(Session session, String answer) {
        boolean right = session.captcha != null && session.captcha.equalsIgnoreCase(answer == null ? "" : answer.trim());
        session.captcha = null;
        return right;
    }

    /** Sends a new OTP to the member's mobile (the log plays the SMS) and returns the masked number. */
    public String sendOtp(Session session, Members.Member member, String purpose) {
        session.otp = String.format("%06d", random.nextInt(1_000_000));
        session.otpToken = token(12);
        session.otpUntil = System.currentTimeMillis() + OTP_SECONDS * 1000L;
        latestOtp = session.otp;
        String masked = "XXXXXX" + member.mobile.substring(member.mobile.length() - 4);
        server.log("SMS to " + member.mobile + ": " + session.otp + " is your OTP for " + purpose
                + ". It is valid for " + OTP_SECONDS / 60 + " minutes.");
        return masked;
    }

    /** Checks an OTP against the session's latest one while it is valid. */
    public boolean checkOtp(Session session, String otp) {
        return session.otp != null && session.otp.equals(otp) && System.currentTimeMillis() < session.otpUntil;
    }
}
