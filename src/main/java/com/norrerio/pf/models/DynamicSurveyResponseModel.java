package com.norrerio.pf.models;

import java.util.List;

/**
 * A survey the server defines: a question with numbered options. Each option may bring a
 * follow-up dialog whose button opens a screen of the app (".activities.X"), or nothing.
 */
public class DynamicSurveyResponseModel {

    private String title;
    private String message;
    private List<Options> options;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<Options> getOptions() {
        return options;
    }

    public static class Options {
        private int optionNo;
        private String optionText;
        private String optionDialogTitle;
        private String optionDialogMessage;
        private String optionDialogButtonText;
        /** Relative to the app's package, with its leading dot; empty for none. */
        private String optionActivityClassName;

        public int getOptionNo() {
            return optionNo;
        }

        public String getOptionText() {
            return optionText;
        }

        public String getOptionDialogTitle() {
            return optionDialogTitle;
        }

        public String getOptionDialogMessage() {
            return optionDialogMessage;
        }

        public String getOptionDialogButtonText() {
            return optionDialogButtonText;
        }

        public String getOptionActivityClassName() {
            return optionActivityClassName;
        }
    }
}
