/*
 * Tests AbtExperimentManager against an in-memory AnalyticsConnector that allows at most two
 * conditional user properties. The properties map is shared state: the fake writes into it, and
 * recorded() prints it in insertion order. Each assertion therefore checks both which experiments
 * are held and the order in which they were set. One test walks through replacing and clearing
 * experiments. The other checks the exceptions for a missing variant, a null list and a missing
 * connector.
 */
package analytics.experiments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import com.google.firebase.abt.AbtException;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Experiments replaced and cleared in an analytics connector that keeps its conditional user properties in order. */
public class AbtExperimentManagerTest {

    /**
     * Keyed by property name, so setting a name again overwrites it in place without moving it to
     * the end.
     */
    private final Map<String, AnalyticsConnector.ConditionalUserProperty> properties = new LinkedHashMap<>();

    private final AnalyticsConnector analytics = new AnalyticsConnector() {
        public void setConditionalUserProperty(ConditionalUserProperty property) {
            properties.put(property.name, property);
        }

        public void clearConditionalUserProperty(String name, String clearEventName, Bundle clearEventParams) {
            properties.remove(name);
        }

        // Filters by origin and name prefix, so the manager sees only the properties it set under
        // its own origin.
        public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String namePrefix) {
            List<ConditionalUserProperty> out = new ArrayList<>();
            for (ConditionalUserProperty property : properties.values()) {
                if (property.origin.equals(origin) && property.name.startsWith(namePrefix)) {
                    out.add(property);
                }
            }
            return out;
        }

        // This limit of 2 is what forces the oldest experiment out in the third step of the
        // walk-through.
        public int getMaxUserProperties(String origin) {
            return 2;
        }

        // Not used by the assertions: these methods log nothing and return null.
        public void logEvent(String origin, String name, Bundle params) {}

        public void setUserProperty(String origin, String name, Object value) {}

        public Map<String, Object> getUserProperties(boolean includeInternal) {
            return null;
        }

        public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
            return null;
        }
    };

    /**
     * A supplier of the connector is passed instead of the connector itself, which lets the second
     * test supply null.
     */
    private final AbtExperimentManager manager = new AbtExperimentManager(null, () -> analytics, "frc");

    /**
     * Builds the string map the manager takes as one experiment, under the keys experimentId and
     * variantId.
     */
    private static Map<String, String> experiment(String id, String variant) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("experimentId", id);
        map.put("variantId", variant);
        return map;
    }

    /**
     * Example: a set with value 1 and then b with value 2 print as "a=1 b=2". An empty map prints
     * as an empty string once trimmed.
     */
    private String recorded() {
        StringBuilder out = new StringBuilder();
        for (AnalyticsConnector.ConditionalUserProperty property : properties.values()) {
            out.append(property.name).append('=').append(property.value).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void replacesAndClearsExperiments() throws Exception {
        manager.replaceExperiments(Arrays.asList(experiment("a", "1"), experiment("b", "2")));
        assertEquals("a=1 b=2", recorded());
        // a is stale, b stays as it was, c is new
        manager.replaceExperiments(Arrays.asList(experiment("b", "9"), experiment("c", "3")));
        // a is removed and c is added at the end, which is why the order reads b then c.
        assertEquals("b=2 c=3", recorded());
        // at the limit of 2 the oldest gives way
        manager.replaceExperiments(Arrays.asList(experiment("b", "2"), experiment("c", "3"), experiment("d", "4")));
        // Three are wanted but there is room for two. b, set earliest, is removed and d is added,
        // leaving c then d.
        assertEquals("c=3 d=4", recorded());
        manager.clearAllExperiments();
        // clearAllExperiments removes every property the manager holds under its origin.
        assertEquals("", recorded());
    }

    @Test
    public void refusesWhatItCannotRecord() {
        Map<String, String> noVariant = experiment("e", null);
        // An experiment with a null variantId cannot be recorded, so replaceExperiments throws
        // AbtException.
        assertThrows(AbtException.class, () -> manager.replaceExperiments(Arrays.asList(noVariant)));
        // A null list is refused with IllegalArgumentException, a different type from the other
        // two failures.
        assertThrows(IllegalArgumentException.class, () -> manager.replaceExperiments(null));
        AbtExperimentManager withoutAnalytics = new AbtExperimentManager(null, () -> null, "frc");
        // When the supplier returns null, even clearing throws AbtException, because there is no
        // connector to clear.
        assertThrows(AbtException.class, withoutAnalytics::clearAllExperiments);
    }
}
