package com.norrerio.pf.models;

/**
 * The user's feedback on the app: a rating from 1 to 5 and what they wrote.
 */
public class FeedbackModel {

    private int rating;
    private String message;

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
