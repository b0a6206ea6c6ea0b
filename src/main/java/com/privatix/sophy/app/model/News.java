/*
 * Data holder for a news item, with each field mapped by Gson to the JSON key of the same name;
 * the timestamps stay as unparsed strings.
 */
package com.privatix.sophy.app.model;

import com.google.gson.annotations.SerializedName;

public class News {
    @SerializedName("id")
    public int id;
    @SerializedName("account_id")
    public int account_id;
    @SerializedName("title")
    public String title;
    @SerializedName("message")
    public String message;
    @SerializedName("created_at")
    public String created_at;
    @SerializedName("updated_at")
    public String updated_at;

    /**
     * Gson fills fields after the no-argument constructor; the second constructor builds an item
     * directly from known values.
     */
    public News() {}

    public News(int id, int account_id, String title, String message, String created_at, String updated_at) {
        this.id = id;
        this.account_id = account_id;
        this.title = title;
        this.message = message;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }
}
