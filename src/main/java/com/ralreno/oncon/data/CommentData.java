/*
 * One comment on an app: its text, its stars (grade, "1" to "5"), whether it is anonymous ("1"),
 * the commenter's mobile and when it was written ("yyyy-MM-dd HH:mm:ss").
 */
package com.ralreno.oncon.data;

import org.json.JSONObject;

public class CommentData {

    public String content;
    public String grade;
    public String isanonymous;
    public String mobile;
    public String create_date;

    public static CommentData parse(JSONObject json) {
        CommentData comment = new CommentData();
        comment.content = json.optString("content");
        comment.grade = json.optString("grade");
        comment.isanonymous = json.optString("isanonymous");
        comment.mobile = json.optString("mobile");
        comment.create_date = json.optString("create_date");
        return comment;
    }
}
