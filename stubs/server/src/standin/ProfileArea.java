// Stand-in server (see StandIn): the member portal's profile, service history and UAN card pages and PDFs,
// reached from the member home once signed in (ResetArea), and the backend methods that read those pages for
// the app (../shared/gaps/claims-profile-uan.md J3-J5, §5).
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ProfileArea implements StandIn.Area {
    static final String HOST = ResetArea.HOST, PATH = ResetArea.PATH, BASE = ResetArea.BASE;
    /** The member home's links to this area's pages. */
    static final String LINKS = "\n<ul><li><a id=\"view-profile\" href=\"" + PATH + "profile\">View Profile</a></li>\n"
            + "<li><a id=\"service-history\" href=\"" + PATH + "serviceHistory\">Service History</a></li>\n"
            + "<li><a id=\"uan-card\" href=\"" + PATH + "uanCard\">UAN Card</a></li></ul>";
    /** Profile fields: the ids of the profile page's cells, which are the names the app's model reads. */
    static final String[] PROFILE = {"Name", "MobileNo", "EmailId", "DOB", "Gender", "FathersName", "Relation",
            "IsInternationalWorker", "Qualification", "MaritalStatus", "CurrentAddress", "PermanentAddress", "DifferentlyAbled"};

    @Override
    public void register(StandIn server) {
        server.page(HOST, PATH + "profile", this::profilePage);
        server.page(HOST, PATH + "serviceHistory", this::serviceHistoryPage);
        server.page(HOST, PATH + "serviceHistory/download", call -> pdf(call, false));
        server.page(HOST, PATH + "uanCard", this::uanCardPage);
        server.page(HOST, PATH + "uanCard/download", call -> pdf(call, true));
        server.method("getViewProfileUrlFromMemberPage", call -> link(call, "view-profile"));
        server.method("getServiceHistoryUrlFromMemberPage", call -> link(call, "service-history"));
        server.method("getUANCardUrlFromMemberPage", call -> link(call, "uan-card"));
        server.method("getUANCardDownloadUrlFromMemberPage", call -> link(call, "download-uan-card"));
        server.method("getProfileDetailsFromHtml", this::profileDetails);
        server.method("getServiceDetailsFromHtml", this::serviceDetails);
    }

    // ---- the portal ----

    /** The signed-in session (ResetArea), or null after answering 401. */
    static Portal.Session signedIn(Call call) {
        Portal.Session session = ResetArea.signedIn(call);
        if (session == null) {
            call.error(401, Portal.INVALID_SESSION);
        }
        return session;
    }

    void profilePage(Call call) throws Exception {
        Portal.Session session = signedIn(call);
        if (session == null) {
            return;
        }
        Members.Member m = call.server.members.byUan(session.uan);
        // The relation cell is always "Father" in this stub, whatever the member's record holds,
        // whereas the real portal shows the relation recorded for the member.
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
        // The photo is drawn here (a tinted background picked from a hash of the UAN, with a dark
        // head and shoulders on it) rather than being the member's own photograph, as the real
        // portal's profile page shows it.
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
        Portal.Session session = signedIn(call);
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
        if (signedIn(call) != null) {
            call.html(PassbookArea.page("UAN Card", "<p>Download your UAN card as a PDF.</p>\n<a id=\"download-uan-card\" href=\""
                    + PATH + "uanCard/download\">Download UAN Card</a>"));
        }
    }

    /** The UAN card or the service history as a PDF made from the member's data; 409 without a login. */
    void pdf(Call call, boolean uanCard) throws Exception {
        Portal.Session session = ResetArea.signedIn(call);
        if (session == null) {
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
