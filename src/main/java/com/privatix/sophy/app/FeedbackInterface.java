package com.privatix.sophy.app;

/**
 * Implemented by the screen that collects an exercise's set feedback, so that a list row can ask
 * for the feedback view of its position.
 */
public interface FeedbackInterface {
    void addFeedbackView(int position);
}
