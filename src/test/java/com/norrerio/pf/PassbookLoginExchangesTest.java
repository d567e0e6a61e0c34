package com.norrerio.pf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.ui.Tls12SocketFactory;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import standin.StandIn;

/**
 * The passbook login exchanges against the stand-in server (stubs/server), sent as the app's request code
 * sends them (EpfoRequestHelper, LoginPageFetcher, EpfoApi), to the URLs the code names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassbookLoginExchangesTest {
    static final String LOGIN_PAGE = "https://passbook.epfindia.gov.in/MemberPassBook/login";
    StandIn server = StandIn.shared();
    OkHttpClient client = appClient();
    String cookie;

    public PassbookLoginExchangesTest() throws Exception {
    }

    interface Backend {
        @POST("{method}")
        retrofit2.Call<JsonObject> call(@Path("method") String method, @Body Object request);
    }

    @Test
    public void codeUrlsReachTheStandInThroughTheProxySettings() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(LOGIN_PAGE).openConnection();
        assertEquals(200, page.getResponseCode());
        assertNotNull(page.getHeaderField("Set-Cookie"));
        assertTrue(new String(page.getInputStream().readAllBytes()).contains("id=\"login-form\""));
        JsonObject model = backend("getValidateLoginDetails", "HTML", "<html></html>", "Cookie", "a=1");
        assertEquals("The login page could not be read. Please try again.", model.get("Message").getAsString());
    }

    @Test
    public void loginOtpMemberWalkAndPassbook() throws Exception {
        String login = submitLogin("100200300400", "Asha@2024", null);
        assertTrue(login, json(login).get("success").getAsBoolean());
        JsonObject otp = backend("getTokenForVerifyOTPLoginInEPFO", "HTML", login, "Cookie", cookie, "Type", "Login");
        assertEquals("OTP has been sent to your registered mobile number XXXXXX3210", body(otp, "OTPMessage"));
        assertEquals("120", otp.get("Output").getAsString());
        String data = json(execute(otpSubmit(otp, server.latestOtp()))).get("data").getAsString();
        String home = execute(model("GET", otp.get("GetPassbookUrl").getAsString() + data, otp));
        JsonObject entries = backend("getHomeTokenFromGettingDataPage", "UAN", "100200300400", "HTML", home, "Cookie", cookie);
        JsonObject entry = entries.getAsJsonArray("Output").get(0).getAsJsonObject();
        JsonObject select = model("POST", entry.get("url").getAsString(), entries, "username",
                entry.get("username").getAsString(), "token", entry.get("token").getAsString());
        String object = json(execute(select)).get("object").getAsString();
        String memberPage = execute(model("GET", entries.get("GetPassbookUrl").getAsString() + object, entries));
        JsonObject pageModel = backend("getPassbookTokenFromHomePage", "HTML", memberPage, "Cookie", cookie);
        JsonObject list = backend("getPassbookDataList", "Response", execute(pageModel), "Cookie", cookie);
        assertEquals("[\"DLCPM00123450000012345\",\"KNBNG00543210000067890\"]", list.get("Output").toString());
        assertEquals("2025,2024,2023,2022,2021,2020", list.get("NextType").getAsString());
        assertEquals("KNBNG00543210000067890", body(list, "mid"));

        Map<String, Object> request = Map.of("UAN", "100200300400", "PassbookData", List.of(execute(list)));
        JsonObject passbook = backend().call("getPassbookDataFromHTML", request).execute().body();
        JsonObject year = passbook.getAsJsonArray("passbookData").get(0).getAsJsonObject();
        assertEquals("KNBNG00543210000067890", passbook.get("memberId").getAsString());
        assertEquals("2025", year.get("year").getAsString());
        assertEquals("31/03/2025", year.get("closingBalanceDate").getAsString());
        assertEquals(48500, year.get("employeeSalary").getAsDouble(), 0);
        assertEquals(5820, year.get("lastMonthContribution").getAsDouble(), 0);
        assertEquals(13, year.getAsJsonArray("passbookDataDetail").size());
        assertEquals(passbook.get("balance").getAsDouble() + year.get("displayPension").getAsDouble(),
                passbook.get("totalBalance").getAsDouble(), 0.001);
    }

    @Test
    public void wrongCaptchaPasswordAndOtpAnswerWithTheTextsTheAppMatches() throws Exception {
        assertMessage("invalid captcha", submitLogin("100200300400", "Asha@2024", "WRONG"));
        assertMessage("invalid uan/password", submitLogin("100200300400", "Asha@2025", null));
        assertMessage("password is expired", submitLogin("100200300402", "Meena@1234", null));
        String login = submitLogin("100200300401", "Ravi@5678", null);
        JsonObject otp = backend("getTokenForVerifyOTPLoginInEPFO", "HTML", login, "Cookie", cookie, "Type", "Login");
        String wrong = server.latestOtp().equals("123456") ? "654321" : "123456";
        assertMessage("the otp entered is incorrect.", execute(otpSubmit(otp, wrong)));
        cookie = "JSESSIONID=ended;SERVERID=x";
        assertMessage("invalid session", execute(otpSubmit(otp, server.latestOtp())));
    }

    static void assertMessage(String expected, String answer) {
        JsonObject reply = json(answer);
        assertTrue(answer, !reply.get("success").getAsBoolean()
                && reply.get("message").getAsString().toLowerCase().contains(expected));
    }

    /** Steps 1-3: login page and cookie, captcha model, the member's answer (null = the right one). */
    String submitLogin(String uan, String password, String answer) throws Exception {
        Response page = client.newCall(new Request.Builder().url(LOGIN_PAGE).build()).execute();
        cookie = page.headers("Set-Cookie").get(0).split(";")[0] + ";" + page.header("Set-Cookie").split(";")[0];
        JsonObject captcha = backend("getValidateLoginDetails", "UAN", uan, "Password", password,
                "HTML", page.body().string(), "Cookie", cookie, "Type", "Login");
        assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(body(captcha, "answer")))));
        for (JsonElement pair : captcha.getAsJsonArray("Body")) {
            if (pair.getAsJsonObject().get("Key").getAsString().contains("answer")) {
                pair.getAsJsonObject().addProperty("Value", answer != null ? answer : server.latestCaptcha());
            }
        }
        return execute(captcha);
    }

    /** The OTP screen's request: the token and the OTP, to the model's URL with its headers. */
    JsonObject otpSubmit(JsonObject otp, String code) {
        JsonObject request = model("POST", otp.get("APIURL").getAsString(), otp, "token", body(otp, "token"), "otp", code);
        request.getAsJsonArray("Header").get(0).getAsJsonObject().addProperty("Value", cookie);
        return request;
    }

    /** Runs a request model as EpfoRequestHelper does: raw form body, the model's headers. */
    String execute(JsonObject model) throws Exception {
        Request.Builder request = new Request.Builder().url(model.get("APIURL").getAsString());
        if (model.get("Method").getAsString().equals("POST")) {
            List<String> pairs = new ArrayList<>();
            for (JsonElement pair : model.getAsJsonArray("Body")) {
                pairs.add(pair.getAsJsonObject().get("Key").getAsString() + "=" + pair.getAsJsonObject().get("Value").getAsString());
            }
            request.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), String.join("&", pairs)));
        }
        for (JsonElement header : model.getAsJsonArray("Header")) {
            request.addHeader(header.getAsJsonObject().get("Key").getAsString(), header.getAsJsonObject().get("Value").getAsString());
        }
        return client.newCall(request.build()).execute().body().string();
    }

    static JsonObject model(String method, String url, JsonObject from, String... body) {
        JsonObject model = new JsonObject();
        model.addProperty("Method", method);
        model.addProperty("APIURL", url);
        model.add("Header", from.get("Header"));
        JsonArray pairs = new JsonArray();
        for (int i = 0; i < body.length; i += 2) {
            JsonObject pair = new JsonObject();
            pair.addProperty("Key", body[i]);
            pair.addProperty("Value", body[i + 1]);
            pairs.add(pair);
        }
        model.add("Body", pairs);
        return model;
    }

    static String body(JsonObject model, String key) {
        for (JsonElement pair : model.getAsJsonArray("Body")) {
            if (pair.getAsJsonObject().get("Key").getAsString().equals(key)) {
                return pair.getAsJsonObject().get("Value").getAsString();
            }
        }
        return null;
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** A backend method through Retrofit as EpfoApi calls it: {"Request":[{"Key","Value"}...]}; errors as their body. */
    JsonObject backend(String method, String... pairs) throws Exception {
        List<Map<String, String>> request = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            request.add(Map.of("Key", pairs[i], "Value", pairs[i + 1]));
        }
        retrofit2.Response<JsonObject> response = backend().call(method, Map.of("Request", request)).execute();
        return response.isSuccessful() ? response.body() : json(response.errorBody().string());
    }

    static Backend backend() {
        return new Retrofit.Builder().baseUrl("https://pfapp.example/EPFOService/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(Backend.class);
    }

    /** The client EpfoRequestHelper.createHttpClient builds: TLS 1.2 only, the platform's trust. */
    static OkHttpClient appClient() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        tls.init(null, trust.getTrustManagers(), null);
        return new OkHttpClient.Builder()
                .sslSocketFactory(new Tls12SocketFactory(tls.getSocketFactory()), (X509TrustManager) trust.getTrustManagers()[0])
                .connectionSpecs(Arrays.asList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2).build(), ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                .build();
    }
}
