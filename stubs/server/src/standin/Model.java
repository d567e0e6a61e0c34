// Stand-in server (see StandIn): the request model the app's backend returns (the app's EPFORequestDataModel:
// the next portal request to make, and what was read from a page), and helpers to read the portal's pages.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Model {
    public String APIURL, GetPassbookUrl, MediaType, Method, NextType;
    public List<Pair> Body, Header;
    public Object Output;

    public static class Pair {
        public String Key, Value;

        Pair(String key, String value) {
            Key = key;
            Value = value;
        }
    }

    /** A request to a portal page, carrying the member's portal cookie. */
    public static Model request(String method, String url, String cookie) {
        Model model = new Model();
        model.Method = method;
        model.APIURL = url;
        model.MediaType = method.equals("POST") ? "application/x-www-form-urlencoded" : null;
        model.Header = new ArrayList<>(List.of(new Pair("Cookie", cookie), new Pair("X-Requested-With", "XMLHttpRequest")));
        model.Body = method.equals("POST") ? new ArrayList<>() : null;
        return model;
    }

    public Model body(String key, String value) {
        Body.add(new Pair(key, value));
        return this;
    }

    /** The first group of the first match of regex in text, or null. */
    public static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The first group of every match of regex in text. */
    public static List<String> findAll(String text, String regex) {
        List<String> found = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(text == null ? "" : text);
        while (matcher.find()) {
            found.add(matcher.group(1));
        }
        return found;
    }

    /** Value of attribute name in an HTML tag. */
    public static String attribute(String tag, String name) {
        return find(tag, "\\s" + name + "=\"([^\"]*)\"");
    }

    /** A link of a page made absolute against the portal base it was read from. */
    public static String absolute(String base, String link) {
        return java.net.URI.create(base).resolve(link.replace("&amp;", "&")).toString();
    }
}
