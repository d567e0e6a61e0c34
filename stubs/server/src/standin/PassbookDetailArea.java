// Stand-in server (see StandIn): the passbook screens after the summary. A year's rows come from PassbookArea's
// getPassbook; here the year's PDF (download steps 15-16 in ../shared/gaps/passbook.md §5), printed from the member's
// passbook, and the app backend's copy of each downloaded passbook.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets a signed-in portal session turn a member ID and year into a token, then print that token as
 * a PDF, while the backend methods build the app's print request and store the PDF it uploads.
 * downloadPassbook keeps the token in that session's tokens as "memberId/year". So printPassbook
 * works only in the same session, and only after a download. The PDF is one hand-built page of
 * Courier text laid out like the passbook rows. savePassbook splits the multipart body on its
 * boundary and writes the File part to passbooks/UAN_PassbookId.pdf under the server's folder,
 * byte for byte through ISO-8859-1.
 */
public class PassbookDetailArea implements StandIn.Area {
    static final String DOWNLOAD = PassbookArea.PATH + "passbook/api/ajax/downloadPassbook";
    static final String PRINT = PassbookArea.PATH + "passbook/api/ajax/printPassbook";

    @Override
    public void register(StandIn server) {
        server.page(PassbookArea.HOST, DOWNLOAD, this::downloadPassbook);
        server.page(PassbookArea.HOST, PRINT, this::printPassbook);
        server.method("getPassbookDetailData", this::passbookDetailData);
        server.method("savePassbook", this::savePassbook);
    }

    // ---- the portal ----

    /** A year's download link (mid and year in its query) -> {"success":true, "object": token of the PDF}. */
    void downloadPassbook(Call call) {
        Portal.Session session = PassbookArea.loggedIn(call, true);
        if (session == null) {
            return;
        }
        Map<String, String> query = call.query();
        Members.Member member = call.server.members.byUan(session.uan);
        Members.Employment employment = call.server.members.memberId(member, query.getOrDefault("mid", ""));
        if (employment == null || year(call.server, employment, query.get("year")) == null) {
            call.json(PassbookArea.failure("No passbook was found for this member ID and year."));
            return;
        }
        String token = call.server.portal.token(8);
        session.tokens.put(token, employment.id + "/" + query.get("year"));
        call.json(Map.of("success", true, "object", token));
    }

    /** The PDF a token stands for: the member ID's passbook for the year. */
    void printPassbook(Call call) {
        Portal.Session session = PassbookArea.loggedIn(call, false);
        if (session == null) {
            return;
        }
        String[] midYear = session.tokens.getOrDefault(call.query().getOrDefault("token", ""), "/").split("/", 2);
        Members.Member member = call.server.members.byUan(session.uan);
        Members.Employment employment = call.server.members.memberId(member, midYear[0]);
        Members.Year year = employment == null ? null : year(call.server, employment, midYear[1]);
        if (year == null) {
            call.error(400, "Invalid token. Please open the passbook again.");
            return;
        }
        call.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + employment.id + "_" + year.year + ".pdf\"");
        call.send(200, "application/pdf", pdf(member, employment, year));
    }

    static Members.Year year(StandIn server, Members.Employment employment, String year) {
        for (Members.Year each : server.members.passbook(employment)) {
            if (each.year.equals(year)) {
                return each;
            }
        }
        return null;
    }

    /** One page of text in Courier: the same rows as the passbook page. */
    static byte[] pdf(Members.Member member, Members.Employment employment, Members.Year year) {
        List<String> lines = new ArrayList<>(List.of("Member Passbook", "UAN " + member.uan + "  " + member.name,
                "Member ID " + employment.id + "  " + employment.establishment,
                "Financial year " + (Integer.parseInt(year.year) - 1) + "-" + year.year, "",
                String.format("%-42s %7s %9s %9s %9s", "Particulars", "Wages", "Employee", "Employer", "Pension")));
        int previous = Integer.parseInt(year.year) - 1;
        lines.add(line("OB Int. Updated upto 31/03/" + previous, "", year.opening));
        for (Members.Row row : year.rows) {
            lines.add(line("Cont. For Due-Month " + row.dueMonth, String.valueOf(row.wage), new long[]{row.employee, row.employer, row.pension}));
        }
        lines.add(line("Int. Updated upto " + year.closingDate, "", year.interest));
        lines.add(line("Closing Balance as on " + year.closingDate, "", year.closing));
        StringBuilder text = new StringBuilder("BT /F1 9 Tf 40 800 Td 13 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        List<String> objects = List.of("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static String line(String particulars, String wage, long[] amounts) {
        return String.format("%-42s %7s %9d %9d %9d", particulars, wage, amounts[0], amounts[1], amounts[2]);
    }

    // ---- the backend ----

    /** Download answer (the PDF's token) -> the request for the PDF. */
    void passbookDetailData(Call call) {
        Map<String, String> pairs = call.pairs();
        String token = pairs.getOrDefault("Response", "");
        if (token.isEmpty() || !"Passbook".equals(pairs.get("Type"))) {
            call.error(400, "The passbook could not be found. Please try again.");
            return;
        }
        call.json(Model.request("GET", "https://" + PassbookArea.HOST + PRINT + "?token=" + token, pairs.get("Cookie")));
    }

    /**
     * multipart: UAN, PassbookId (text) and File (the PDF) -> kept in the files folder as
     * passbooks/UAN_PassbookId.pdf; the answer is a JSON string.
     */
    void savePassbook(Call call) throws Exception {
        String type = call.header("Content-Type");
        String boundary = type == null ? null : Model.find(type, "boundary=\"?([^\";]+)");
        Map<String, String> parts = new LinkedHashMap<>();
        for (String part : boundary == null ? new String[0] : call.body.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            String name = Model.find(part, "name=\"([^\"]+)\"");
            if (end > 0 && name != null) {
                parts.put(name, part.substring(end + 4, Math.max(end + 4, part.length() - 2)));
            }
        }
        String file = parts.getOrDefault("File", "");
        if (call.server.members.byUan(parts.getOrDefault("UAN", "")) == null || parts.get("PassbookId") == null
                || !file.startsWith("%PDF")) {
            call.error(400, "UAN, PassbookId and a PDF File are required.");
            return;
        }
        File folder = new File(call.server.dir, "passbooks");
        folder.mkdirs();
        Files.writeString(new File(folder, parts.get("UAN") + "_" + parts.get("PassbookId") + ".pdf").toPath(), file,
                StandardCharsets.ISO_8859_1);
        call.server.log("saved the passbook " + parts.get("PassbookId") + " of UAN " + parts.get("UAN"));
        call.json("Passbook saved");
    }
}
