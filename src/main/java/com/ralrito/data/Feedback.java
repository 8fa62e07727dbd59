/*
 * Immutable feedback submission holding account, owner and contact ids plus subject, description,
 * category and subcategory, with a database row id that may be absent.
 */
package com.ralrito.data;

public class Feedback {

    /**
     * Row id from the full constructor, or -1 from the shorter one.
     */
    private final long databaseId;
    private final String accountId;
    private final String ownerId;
    private final String contactId;
    private final String subject;
    private final String description;
    /**
     * Category and subCategory are stored as given text; nothing here checks them against
     * FeedbackCategory values.
     */
    private final String category;
    private final String subCategory;

    /**
     * Full form, used when a databaseId is known.
     */
    public Feedback(long databaseId,
                    String accountId,
                    String ownerId,
                    String contactId,
                    String subject,
                    String description,
                    String category,
                    String subCategory) {
        this.databaseId = databaseId;
        this.accountId = accountId;
        this.ownerId = ownerId;
        this.contactId = contactId;
        this.subject = subject;
        this.description = description;
        this.category = category;
        this.subCategory = subCategory;
    }

    /**
     * Delegates with -1 as databaseId, so getDatabaseId returns -1 for every object built without
     * an explicit id.
     */
    public Feedback(String accountId,
                    String ownerId,
                    String contactId,
                    String subject,
                    String description,
                    String category,
                    String subCategory) {
        this(-1, accountId, ownerId, contactId, subject, description, category, subCategory);
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }
}
