// Stand-in server (see StandIn): the app's own content backends, from stubs/server/data/content.json: news (and the
// EPFO news page), FAQs, the forms tree with its files, insurance (products, plans, card images and documents, orders
// with a payment page that returns to Success.aspx or failure.aspx), referrals, the server-driven dialog, the loan
// survey, feedback and contact sync. Orders are kept in memory; leads, answers, feedback and contacts are logged.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Loads content.json once in register, before any handler is added, and every handler reads that
 * tree through text, which turns a missing or JSON-null field into an empty string, and find,
 * which returns the first array element whose field matches. The only state that changes is the
 * orders map: createPayment adds a "Payment pending" order under an id numbered from the map's
 * size, and the payment page shows that order on GET. On POST, the payment page marks the order
 * Paid or Payment failed and redirects to Success.aspx or failure.aspx with the order id, while
 * paymentResult and orderData read the same map. Card images and documents are built on each
 * request by png and pdf.
 */
public class ContentArea implements StandIn.Area {
    static final String INSURANCE = "https://insurance.example/";
    JsonObject data;
    /** Insurance orders by order id, oldest first. */
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();

    @Override
    public void register(StandIn server) {
        try {
            data = JsonParser.parseString(Files.readString(new File(StandIn.dataFile().getParentFile(), "content.json").toPath()))
                    .getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.method("getNews", this::news);
        server.page("app.example", "/epfo-news/", this::newsPage);
        server.method("getFAQ", call -> call.json(data.get("faqs")));
        server.method("stepNextFolder", this::folder);
        server.method("stepPrevFolder", this::folder);
        server.page("files.example", "/factob/DownloadPlugmeFile", this::formFile);
        // every image the content names is a plain card of one colour
        Matcher images = Pattern.compile("https://files\\.example(/images/[\\w-]+)\\.png").matcher(data.toString());
        while (images.find()) {
            String name = images.group(1);
            server.page("files.example", name + ".png", call -> call.send(200, "image/png", png(name)));
        }
        server.method("getInsuranceProducts", call -> call.json(data.get("products")));
        server.method("getInsurancePlan", this::plan);
        server.method("getPlanImage", call -> call.json(Base64.getEncoder().encodeToString(png(call.query().getOrDefault("iconURL", "")))));
        server.method("getPlanDocument", this::planDocument);
        server.method("createPaymentForInsurance", this::createPayment);
        server.page("insurance.example", "/payment", this::payment);
        server.page("insurance.example", "/Success.aspx", call -> paymentResult(call, "Payment successful"));
        server.page("insurance.example", "/failure.aspx", call -> paymentResult(call, "Payment failed"));
        server.method("getOrderData", this::orderData);
        server.method("saveHRLead", this::hrLead);
        server.method("getReferrerByProfileId", this::referrer);
        server.method("getDynamicDialog", this::dynamicDialog);
        server.method("getDynamicLoanSurvey", call -> call.json(data.get("loanSurvey")));
        server.method("addLoanSurvey", this::loanSurveyAnswer);
        server.method("sendFeedback", this::feedback);
        server.method("syncContacts", this::syncContacts);
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The element of the array whose field name holds value, or null. */
    static JsonObject find(JsonArray array, String name, String value) {
        for (JsonElement element : array) {
            if (text(element.getAsJsonObject(), name).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- news ----

    /** The news with an id above lastId. */
    void news(Call call) {
        long lastId = Long.parseLong(call.query().getOrDefault("lastId", "0"));
        JsonArray newer = new JsonArray();
        data.getAsJsonArray("news").forEach(item -> {
            if (Long.parseLong(text(item.getAsJsonObject(), "Id")) > lastId) {
                newer.add(item);
            }
        });
        call.json(newer);
    }

    void newsPage(Call call) {
        StringBuilder list = new StringBuilder();
        String id = call.query().get("id");
        for (JsonElement item : data.getAsJsonArray("news")) {
            JsonObject news = item.getAsJsonObject();
            if (id == null || id.equals(text(news, "Id"))) {
                list.append("<h2>").append(text(news, "Title")).append("</h2><p>").append(text(news, "Body")).append("</p>\n");
            }
        }
        call.html(PassbookArea.page("EPFO News", list.toString()));
    }

    // ---- forms ----

    /** The folder named by tanNo ("" is the top one): its path, the folder above and what it holds. */
    void folder(Call call) {
        String id = call.query().getOrDefault("tanNo", "");
        JsonArray forms = data.getAsJsonArray("forms");
        JsonObject folder = find(forms, "id", id);
        if (!id.isEmpty() && (folder == null || folder.get("isFile").getAsBoolean())) {
            call.error(404, "No such folder.");
            return;
        }
        if (folder != null && !folder.get("isShared").getAsBoolean()) {
            call.error(403, "You are not authorised to open this folder.");
            return;
        }
        JsonArray nodes = new JsonArray();
        forms.forEach(node -> {
            if (text(node.getAsJsonObject(), "parent").equals(id)) {
                nodes.add(node);
            }
        });
        String path = "";
        for (JsonObject f = folder; f != null; f = find(forms, "id", text(f, "parent"))) {
            path = text(f, "name") + (path.isEmpty() ? "" : "\\" + path);
        }
        JsonObject listing = new JsonObject();
        listing.addProperty("isroot", id.isEmpty());
        listing.addProperty("curpath", path);
        listing.addProperty("backwardnodeid", folder == null ? "" : text(folder, "parent"));
        listing.add("nodes", nodes);
        call.json(Map.of("data", listing));
    }

    void formFile(Call call) {
        JsonObject file = find(data.getAsJsonArray("forms"), "id", call.query().getOrDefault("NodeId", ""));
        if (!"PFApp".equals(call.query().get("CompanyCode")) || file == null || !file.get("isFile").getAsBoolean()
                || !file.get("isShared").getAsBoolean()) {
            call.error(404, "No such file.");
            return;
        }
        call.send(200, "application/pdf", pdf(text(file, "text")));
    }

    // ---- insurance ----

    void plan(Call call) {
        JsonElement plan = data.getAsJsonObject("plans").get(call.query().getOrDefault("productId", ""));
        if (plan == null) {
            call.error(404, "No plan available for this product.");
        } else {
            call.json(plan);
        }
    }

    void planDocument(Call call) {
        String name = call.query().getOrDefault("name", "");
        for (Map.Entry<String, JsonElement> plan : data.getAsJsonObject("plans").entrySet()) {
            JsonObject document = find(plan.getValue().getAsJsonObject().getAsJsonArray("document"), "documentName", name);
            if (document != null) {
                call.json(Base64.getEncoder().encodeToString(pdf(text(plan.getValue().getAsJsonObject(), "planName") + ": "
                        + text(document, "documentTitle"))));
                return;
            }
        }
        call.error(404, "No such document.");
    }

    /** A new order of the plan, unpaid, and the page where it is paid. */
    void createPayment(Call call) {
        Map<String, String> query = call.query();
        JsonElement plan = data.getAsJsonObject("plans").get(query.getOrDefault("productId", ""));
        JsonObject price = plan == null ? null
                : find(plan.getAsJsonObject().getAsJsonArray("sumInsuranceBenefit"), "planId", query.getOrDefault("planId", ""));
        if (price == null) {
            call.error(400, "This plan is no longer available.");
            return;
        }
        if (!query.getOrDefault("pincode", "").matches("[1-9]\\d{5}")) {
            call.error(400, "Enter a valid 6 digit pincode.");
            return;
        }
        if (query.getOrDefault("dob", "").isEmpty() || query.getOrDefault("userId", "").isEmpty()) {
            call.error(400, "The member's details are incomplete.");
            return;
        }
        String id = "ORD" + (1001 + orders.size());
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", id);
        order.put("userId", query.get("userId"));
        order.put("productName", text(find(data.getAsJsonArray("products"), "productId", query.get("productId")), "productName"));
        order.put("planName", String.format("Sum insured Rs %,.0f", price.get("sumInsured").getAsDouble()));
        order.put("customerName", query.get("customerName"));
        order.put("amount", price.get("totalAmount").getAsDouble());
        order.put("status", "Payment pending");
        order.put("orderDate", LocalDate.now().toString());
        orders.put(id, order);
        call.server.log("insurance order " + id + " for " + query.get("userId") + ": " + query);
        call.json(Map.of("paymentURL", INSURANCE + "payment?order=" + id));
    }

    /** The payment page: the order and its amount; paying or cancelling returns to Success.aspx or failure.aspx. */
    void payment(Call call) {
        Map<String, String> fields = call.method().equals("POST") ? call.form() : call.query();
        Map<String, Object> order = orders.get(fields.getOrDefault("order", call.query().getOrDefault("order", "")));
        if (order == null) {
            call.html(PassbookArea.page("Payment", "<p>No such order.</p>"));
        } else if (!call.method().equals("POST")) {
            call.html(PassbookArea.page("Payment", "<p>" + order.get("productName") + ", " + order.get("planName") + "</p><p>Amount: Rs "
                    + order.get("amount") + "</p>\n<form method=\"post\" action=\"/payment\"><input type=\"hidden\" name=\"order\" value=\""
                    + order.get("orderId") + "\"><button name=\"result\" value=\"pay\">Pay</button>"
                    + "<button name=\"result\" value=\"cancel\">Cancel</button></form>"));
        } else {
            boolean paid = "pay".equals(fields.get("result"));
            order.put("status", paid ? "Paid" : "Payment failed");
            call.exchange.getResponseHeaders().set("Location", INSURANCE + (paid ? "Success.aspx" : "failure.aspx") + "?order=" + order.get("orderId"));
            call.send(302, "text/html; charset=utf-8", new byte[0]);
        }
    }

    void paymentResult(Call call, String title) {
        Map<String, Object> order = orders.get(call.query().getOrDefault("order", ""));
        call.html(PassbookArea.page(title, order == null ? "" : "<p>Order " + order.get("orderId") + ": " + order.get("status") + "</p>"));
    }

    void orderData(Call call) {
        String userId = call.query().getOrDefault("userId", "");
        List<Map<String, Object>> mine = new ArrayList<>();
        orders.values().forEach(order -> {
            if (userId.equals(order.get("userId"))) {
                mine.add(order);
            }
        });
        call.json(mine);
    }

    // ---- referrals, dialogs, survey, feedback, contacts ----

    void hrLead(Call call) {
        JsonObject lead = JsonParser.parseString(call.body).getAsJsonObject();
        for (String field : List.of("yourName", "nameOfHR", "companyName", "companyEmail", "ownerContactNo")) {
            if (text(lead, field).isBlank()) {
                call.error(400, "The referral is incomplete: " + field + " is missing.");
                return;
            }
        }
        call.server.log("HR lead: " + lead);
        call.json("Thank you! We will get in touch with " + text(lead, "nameOfHR") + " at " + text(lead, "companyName") + ".");
    }

    void referrer(Call call) {
        JsonObject profile = find(data.getAsJsonArray("profiles"), "id", call.query().getOrDefault("id", ""));
        if (profile == null) {
            call.error(404, "This invite is not valid.");
        } else {
            call.json(text(profile, "name"));
        }
    }

    /** The dialog defined for the screen, or 204 when there is none. */
    void dynamicDialog(Call call) {
        JsonElement dialog = data.getAsJsonObject("dialogs").get(call.query().getOrDefault("key", ""));
        if (dialog == null) {
            call.send(204, "application/json", new byte[0]);
        } else {
            call.json(dialog);
        }
    }

    void loanSurveyAnswer(Call call) {
        JsonObject answer = JsonParser.parseString(call.body).getAsJsonObject();
        JsonObject option = find(data.getAsJsonObject("loanSurvey").getAsJsonArray("options"), "optionNo", text(answer, "responseCode"));
        if (option == null || text(answer, "responseText").isBlank()) {
            call.error(400, "Please choose one of the answers.");
            return;
        }
        call.server.log("loan survey answer: " + answer);
        call.json("Thank you for your answer.");
    }

    void feedback(Call call) {
        JsonObject sent = JsonParser.parseString(call.body).getAsJsonObject();
        int rating = sent.has("rating") ? sent.get("rating").getAsInt() : 0;
        if (rating < 1 || rating > 5 || text(sent, "message").isBlank()) {
            call.error(400, "Please rate the app and tell us what you think.");
            return;
        }
        call.server.log("feedback: " + sent);
        call.json("Thank you for your feedback.");
    }

    void syncContacts(Call call) {
        JsonObject sent = JsonParser.parseString(call.body).getAsJsonObject();
        if (text(sent, "profileId").isEmpty() || !sent.has("contacts")) {
            call.error(400, "Sign in to sync your contacts.");
            return;
        }
        call.server.log("contacts of " + text(sent, "profileId") + ": " + sent.getAsJsonArray("contacts"));
        call.json(sent.getAsJsonArray("contacts").size() + " contacts synced.");
    }

    // ---- files ----

    /** A card of one colour, chosen by the name. */
    static byte[] png(String name) {
        BufferedImage image = new BufferedImage(96, 60, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.7f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF showing the text. */
    static byte[] pdf(String text) {
        String content = "BT /F1 16 Tf 50 780 Td (" + text.replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
