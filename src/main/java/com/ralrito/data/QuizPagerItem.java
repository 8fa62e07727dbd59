/*
 * Shared name, completion and points view that Survey implements.
 */
package com.ralrito.data;

public interface QuizPagerItem {

    String getName();

    boolean isCompleted();

    int getPoints();

}
