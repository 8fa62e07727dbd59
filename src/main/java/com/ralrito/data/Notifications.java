/*
 * Mutable counts of notifications for quizzes, products and content; the fields are public as well
 * as reachable through getters and setters, and all start at 0.
 */
package com.ralrito.data;

public class Notifications {

    public int quizzes;
    public int products;
    public int content;

    public int getQuizzes() {
        return quizzes;
    }

    public void setQuizzes(int quizzes) {
        this.quizzes = quizzes;
    }

    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public int getProducts() {
        return products;
    }

    public void setProducts(int products) {
        this.products = products;
    }

}
