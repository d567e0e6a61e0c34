// Stand-in server (see StandIn): the members in stubs/server/data/members.json, and their passbooks
// worked out from their wages and the yearly interest rates.
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Members {
    public List<Member> members = new ArrayList<>();
    /** Interest rate (% a year) by financial year, keyed by the year it ends in (2024 = April 2023 - March 2024). */
    public Map<String, Double> interestRates = new TreeMap<>();

    public static class Member {
        public String uan, password, name, dob, gender, mobile, email, father;
        public boolean passwordExpired;
        /** The portal asks this member for an OTP at sign-in (so it does for an expired password too). */
        public boolean twoFactor;
        /** Profile details the member portal shows. */
        public String qualification, maritalStatus, currentAddress, permanentAddress;
        public boolean internationalWorker, differentlyAbled;
        public List<Employment> memberIds = new ArrayList<>();
        public List<Claim> claims = new ArrayList<>();
    }

    /** One member ID: an establishment the member worked for, with the monthly wages paid there. */
    public static class Employment {
        public String id, establishment, joined, left, leaveReason;
        public List<Wage> wages = new ArrayList<>();
    }

    /** The same monthly wage from one month to another ("2019-04" .. "2021-03"), both included. */
    public static class Wage {
        public String from, to;
        public int wage;
    }

    public static class Claim {
        public String id, memberId, formType, received, status, settled, amount, remarks;
    }

    /** One financial year of a passbook; amounts are [employee, employer, pension]. */
    public static class Year {
        public String year, closingDate;
        public long[] opening = new long[3], interest = new long[3], closing = new long[3];
        public List<Row> rows = new ArrayList<>();
    }

    /** One month's contribution. */
    public static class Row {
        public String dueMonth;
        public int wage;
        public long employee, employer, pension;
    }

    static Members load(File file) throws Exception {
        try (Reader in = new FileReader(file, java.nio.charset.StandardCharsets.UTF_8)) {
            return Call.GSON.fromJson(in, Members.class);
        }
    }

    public Member byUan(String uan) {
        for (Member member : members) {
            if (member.uan.equals(uan)) {
                return member;
            }
        }
        return null;
    }

    public Employment memberId(Member member, String id) {
        for (Employment employment : member.memberIds) {
            if (employment.id.equals(id)) {
                return employment;
            }
        }
        return null;
    }

    /**
     * The passbook of a member ID, oldest year first. Each month: employee 12% of the wage, pension 8.33% of
     * the wage up to 15,000, employer 12% less the pension. Interest at the year's rate on the monthly
     * running balance (pension earns none).
     */
    public List<Year> passbook(Employment employment) {
        TreeMap<Integer, List<Row>> byYear = new TreeMap<>();
        for (Wage wage : employment.wages) {
            for (YearMonth month = YearMonth.parse(wage.from); !month.isAfter(YearMonth.parse(wage.to)); month = month.plusMonths(1)) {
                Row row = new Row();
                row.dueMonth = String.format("%02d%d", month.getMonthValue(), month.getYear());
                row.wage = wage.wage;
                row.employee = Math.round(wage.wage * 0.12);
                row.pension = Math.round(Math.min(wage.wage, 15000) * 0.0833);
                row.employer = row.employee - row.pension;
                byYear.computeIfAbsent(month.getMonthValue() >= 4 ? month.getYear() + 1 : month.getYear(),
                        y -> new ArrayList<>()).add(row);
            }
        }
        List<Year> years = new ArrayList<>();
        long[] balance = new long[3];
        for (Map.Entry<Integer, List<Row>> entry : byYear.entrySet()) {
            Year year = new Year();
            year.year = String.valueOf(entry.getKey());
            year.closingDate = "31/03/" + entry.getKey();
            year.opening = balance.clone();
            year.rows = entry.getValue();
            double rate = interestRates.getOrDefault(year.year, 8.25);
            long[] running = {balance[0], balance[1]};
            double[] monthly = new double[2];
            for (int month = 0; month < 12; month++) {
                monthly[0] += running[0];
                monthly[1] += running[1];
                for (Row row : year.rows) {
                    if (monthIndex(row.dueMonth) == month) {
                        running[0] += row.employee;
                        running[1] += row.employer;
                        balance[2] += row.pension;
                    }
                }
            }
            year.interest = new long[]{Math.round(monthly[0] * rate / 1200), Math.round(monthly[1] * rate / 1200), 0};
            balance = new long[]{running[0] + year.interest[0], running[1] + year.interest[1], balance[2]};
            year.closing = balance.clone();
            years.add(year);
        }
        return years;
    }

    /** April = 0 ... March = 11, from a due month "MMyyyy". */
    private static int monthIndex(String dueMonth) {
        return (Integer.parseInt(dueMonth.substring(0, 2)) + 8) % 12;
    }
}
