/*
 * Keeps the AB Testing experiments recorded through the analytics connector for one origin in step
 * with a caller-supplied list. replaceExperiments checks that analytics is present, parses every
 * map into an AbtExperiment, then updateExperiments works out which active entries to clear and
 * which incoming ones to set; an empty list clears them all. New experiments go through
 * addExperiments, which clears the oldest active entries first whenever the origin's limit would
 * be exceeded. That limit is fetched once and cached in maxExperiments.
 */
package analytics.experiments;

import android.content.Context;

import com.google.firebase.abt.AbtException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Provider;

public class AbtExperimentManager {

    /**
     * Provides the analytics connector used to set and clear AB Testing experiments.
     */
    private final Provider<AnalyticsConnector> analyticsProvider;

    /**
     * The origin of the experiments to be managed.
     */
    private final String origin;

    /**
     * The number of concurrent AB Testing experiments supported for the origin, read lazily.
     */
    private Integer maxExperiments;

    public AbtExperimentManager(
            Context appContext,
            Provider<AnalyticsConnector> analyticsProvider,
            String origin) {
        this.analyticsProvider = analyticsProvider;
        this.origin = origin;
        // Null means the limit has not been fetched yet; getMaxExperiments fills it on first use.
        maxExperiments = null;
    }

    private void setExperiment(AnalyticsConnector.ConditionalUserProperty experiment) {
        analyticsProvider.get().setConditionalUserProperty(experiment);
    }

    /**
     * Builds a queue from the connector's active list, in the order it returns them, and clears
     * from its head. With a limit of 3 and active [A, B, C], adding D clears A and leaves [B, C,
     * D]; adding E next clears B.
     */
    private void addExperiments(List<AbtExperiment> experiments) {
        Deque<AnalyticsConnector.ConditionalUserProperty> activeExperimentsQueue =
                new ArrayDeque<>(getActiveExperiments());

        int maxExperiments = getMaxExperiments();

        for (AbtExperiment experiment : experiments) {
            // A loop rather than a single check, so that if more entries are active than the limit
            // allows, enough are cleared to make room for one more.
            while (activeExperimentsQueue.size() >= maxExperiments) {
                AnalyticsConnector.ConditionalUserProperty experimentToClear =
                        activeExperimentsQueue.pollFirst();
                clearExperiment(experimentToClear.name);
            }

            AnalyticsConnector.ConditionalUserProperty experimentToSet =
                    experiment.toConditionalUserProperty(origin);

            setExperiment(experimentToSet);
            // Queues the newly set entry so later experiments in the same batch count it toward
            // the limit and can clear it.
            activeExperimentsQueue.offer(experimentToSet);
        }
    }

    /**
     * Converts each map with AbtExperiment.fromMap; the first map it rejects throws AbtException
     * out of here. Because replaceExperiments parses before updating, a bad entry leaves the
     * recorded experiments unchanged.
     */
    private static List<AbtExperiment> parseExperiments(
            List<Map<String, String>> experiments) throws AbtException {

        List<AbtExperiment> output = new ArrayList<>();
        for (Map<String, String> singleExperiment : experiments) {
            output.add(AbtExperiment.fromMap(singleExperiment));
        }
        return output;
    }

    private List<AnalyticsConnector.ConditionalUserProperty> getActiveExperiments() {
        return analyticsProvider.get().getConditionalUserProperties(origin, "");
    }

    /**
     * Drops incoming experiments whose id is already active, so those are neither set again nor
     * counted twice.
     */
    private ArrayList<AbtExperiment> filterNewExperiments(
            List<AbtExperiment> experiments, Set<String> activeExperimentNames) {
        ArrayList<AbtExperiment> outputList = new ArrayList<>();
        for (AbtExperiment experiment : experiments) {
            if (!activeExperimentNames.contains(experiment.getExperimentId())) {
                outputList.add(experiment);
            }
        }
        return outputList;
    }

    /**
     * Keeps the active entries whose name is not among the replacement ids; these are the ones to
     * clear.
     */
    private ArrayList<AnalyticsConnector.ConditionalUserProperty> filterStaleExperiments(
            List<AnalyticsConnector.ConditionalUserProperty> activeExperiments,
            Set<String> replacementExperimentIds) {
        ArrayList<AnalyticsConnector.ConditionalUserProperty> outputList = new ArrayList<>();
        for (AnalyticsConnector.ConditionalUserProperty activeExperiment : activeExperiments) {
            String activeExperimentName = activeExperiment.name;
            if (!replacementExperimentIds.contains(activeExperimentName)) {
                outputList.add(activeExperiment);
            }
        }
        return outputList;
    }

    /**
     * Asks the connector only on the first call and reuses the cached number afterwards.
     */
    private int getMaxExperiments() {
        if (maxExperiments == null) {
            maxExperiments = this.analyticsProvider.get().getMaxUserProperties(origin);
        }
        return maxExperiments;
    }

    /**
     * Clears the specified AB Testing experiment.
     */
    private void clearExperiment(String experimentId) {
        this.analyticsProvider.get().clearConditionalUserProperty(experimentId, null, null);
    }

    private void clearExperiments(Collection<AnalyticsConnector.ConditionalUserProperty> experimentsToClear) {
        for (AnalyticsConnector.ConditionalUserProperty experiment : experimentsToClear) {
            clearExperiment(experiment.name);
        }
    }

    /**
     * Example: active {A, B} and replacement {B, C} clears A, adds C and leaves B alone. Clearing
     * comes first because addExperiments rereads the active list and clears entries to fit the
     * limit; with A still listed, making room for C could clear B instead.
     */
    private void updateExperiments(List<AbtExperiment> replacementExperiments)
            throws AbtException {
        if (replacementExperiments.isEmpty()) {
            clearAllExperiments();
            return;
        }

        Set<String> replacementExperimentNames = new HashSet<>();
        for (AbtExperiment ex : replacementExperiments) {
            replacementExperimentNames.add(ex.getExperimentId());
        }

        // Active entries are matched by name against experiment ids, so names here hold the ids.
        List<AnalyticsConnector.ConditionalUserProperty> activeExperiments = getActiveExperiments();

        Set<String> activeExperimentsNames = new HashSet<>();
        for (AnalyticsConnector.ConditionalUserProperty ex : activeExperiments) {
            activeExperimentsNames.add(ex.name);
        }

        ArrayList<AnalyticsConnector.ConditionalUserProperty> staleExperiments =
                filterStaleExperiments(activeExperiments, replacementExperimentNames);
        ArrayList<AbtExperiment> newExperiments =
                filterNewExperiments(replacementExperiments, activeExperimentsNames);
        // Remove stale experiments before adding the new ones
        clearExperiments(staleExperiments);
        addExperiments(newExperiments);
    }

    /**
     * Throws when the provider yields no connector, so the public entry points fail with
     * AbtException before any connector call.
     */
    private void checkAnalyticsAvailable() throws AbtException {
        if (analyticsProvider.get() == null) {
            throw new AbtException("The Analytics SDK is not available. Please check that the Analytics"
                    + " SDK is included in your app dependencies.");
        }
    }

    /**
     * Clears all AB Testing experiments previously recorded by Firebase Analytics.
     */
    public void clearAllExperiments() throws AbtException {
        checkAnalyticsAvailable();
        clearExperiments(getActiveExperiments());
    }

    /**
     * Clears existing experiments and adds new ones; recorded by Firebase Analytics
     *
     * @param replacementExperiments A list of experiments, each given as a map of its key value pairs.
     */
    public void replaceExperiments(List<Map<String, String>> replacementExperiments)
            throws AbtException {
        // Runs before the null check, so missing analytics is reported even for a null list.
        checkAnalyticsAvailable();

        if (replacementExperiments == null) {
            throw new IllegalArgumentException(
                    "The replacementExperiments list is null.");
        }

        List<AbtExperiment> parsedReplacementExperiments = parseExperiments(replacementExperiments);

        updateExperiments(parsedReplacementExperiments);
    }
}
