package com.norrerio.pf.models;

/**
 * One question of the FAQ list with its answer.
 */
public class FAQResponseModel {

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
