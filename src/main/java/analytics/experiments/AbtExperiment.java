package analytics.experiments;

import com.google.firebase.abt.AbtException;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.Map;

/**
 * One AB Testing experiment: its id and the variant the user is in. Analytics records it as a conditional
 * user property named by the experiment id, whose value is the variant id.
 */
class AbtExperiment {

    static final String EXPERIMENT_ID_KEY = "experimentId";
    static final String VARIANT_ID_KEY = "variantId";

    private final String experimentId;
    private final String variantId;

    private AbtExperiment(String experimentId, String variantId) {
        this.experimentId = experimentId;
        this.variantId = variantId;
    }

    /** Both keys are required; a missing one is an AbtException naming it. */
    static AbtExperiment fromMap(Map<String, String> experiment) throws AbtException {
        for (String key : new String[] {EXPERIMENT_ID_KEY, VARIANT_ID_KEY}) {
            if (experiment.get(key) == null) {
                throw new AbtException("The experiment " + experiment + " lacks the key " + key + ".");
            }
        }
        return new AbtExperiment(experiment.get(EXPERIMENT_ID_KEY), experiment.get(VARIANT_ID_KEY));
    }

    String getExperimentId() {
        return experimentId;
    }

    AnalyticsConnector.ConditionalUserProperty toConditionalUserProperty(String origin) {
        AnalyticsConnector.ConditionalUserProperty property = new AnalyticsConnector.ConditionalUserProperty();
        property.origin = origin;
        property.name = experimentId;
        property.value = variantId;
        property.creationTimestamp = System.currentTimeMillis();
        return property;
    }
}
