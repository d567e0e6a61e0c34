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

import j8.a_2;
import q9.b_2;

public class AbtExperimentManager {

    /**
     * Provides the analytics connector used to set and clear AB Testing experiments.
     */
    private final b_2<a_2> analyticsProvider;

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
            b_2<a_2> analyticsProvider,
            String origin) {
        this.analyticsProvider = analyticsProvider;
        this.origin = origin;
        maxExperiments = null;
    }

    private void setExperiment(a_2.c_2 experiment) {
        analyticsProvider.get().setConditionalUserProperty(experiment);
    }

    private void addExperiments(List<AbtExperiment> experiments) {
        Deque<a_2.c_2> activeExperimentsQueue =
                new ArrayDeque<>(getActiveExperiments());

        int maxExperiments = getMaxExperiments();

        for (AbtExperiment experiment : experiments) {
            while (activeExperimentsQueue.size() >= maxExperiments) {
                a_2.c_2 experimentToClear =
                        activeExperimentsQueue.pollFirst();
                clearExperiment(experimentToClear.b);
            }

            a_2.c_2 experimentToSet =
                    experiment.toConditionalUserProperty(origin);

            setExperiment(experimentToSet);
            activeExperimentsQueue.offer(experimentToSet);
        }
    }

    private static List<AbtExperiment> parseExperiments(
            List<Map<String, String>> experiments) throws AbtException {

        List<AbtExperiment> output = new ArrayList<>();
        for (Map<String, String> singleExperiment : experiments) {
            output.add(AbtExperiment.fromMap(singleExperiment));
        }
        return output;
    }

    private List<a_2.c_2> getActiveExperiments() {
        return analyticsProvider.get().getConditionalUserProperties(origin, "");
    }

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

    private ArrayList<a_2.c_2> filterStaleExperiments(
            List<a_2.c_2> activeExperiments,
            Set<String> replacementExperimentIds) {
        ArrayList<a_2.c_2> outputList = new ArrayList<>();
        for (a_2.c_2 activeExperiment : activeExperiments) {
            String activeExperimentName = activeExperiment.b;
            if (!replacementExperimentIds.contains(activeExperimentName)) {
                outputList.add(activeExperiment);
            }
        }
        return outputList;
    }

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

    private void clearExperiments(Collection<a_2.c_2> experimentsToClear) {
        for (a_2.c_2 experiment : experimentsToClear) {
            clearExperiment(experiment.b);
        }
    }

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

        List<a_2.c_2> activeExperiments = getActiveExperiments();

        Set<String> activeExperimentsNames = new HashSet<>();
        for (a_2.c_2 ex : activeExperiments) {
            activeExperimentsNames.add(ex.b);
        }

        ArrayList<a_2.c_2> staleExperiments =
                filterStaleExperiments(activeExperiments, replacementExperimentNames);
        ArrayList<AbtExperiment> newExperiments =
                filterNewExperiments(replacementExperiments, activeExperimentsNames);
        // Remove stale experiments before adding the new ones
        clearExperiments(staleExperiments);
        addExperiments(newExperiments);
    }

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
        checkAnalyticsAvailable();

        if (replacementExperiments == null) {
            throw new IllegalArgumentException(
                    "The replacementExperiments list is null.");
        }

        List<AbtExperiment> parsedReplacementExperiments = parseExperiments(replacementExperiments);

        updateExperiments(parsedReplacementExperiments);
    }
}
