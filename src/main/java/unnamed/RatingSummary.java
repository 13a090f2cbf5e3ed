/*
 * An app's ratings as the backend sums them up: the average grade as text, how many ratings there
 * are, and how many of them gave each number of stars.
 */
package unnamed;

import org.json.JSONObject;

public class RatingSummary {

    public String avgGrade;
    public int totalCount;
    public int fiveStarCount;
    public int fourStarCount;
    public int threeStarCount;
    public int twoStarCount;
    public int oneStarCount;

    public static RatingSummary parse(JSONObject json) {
        RatingSummary rs = new RatingSummary();
        rs.avgGrade = json.optString("avgGrade");
        rs.totalCount = json.optInt("totalCount");
        rs.fiveStarCount = json.optInt("fiveStarCount");
        rs.fourStarCount = json.optInt("fourStarCount");
        rs.threeStarCount = json.optInt("threeStarCount");
        rs.twoStarCount = json.optInt("twoStarCount");
        rs.oneStarCount = json.optInt("oneStarCount");
        return rs;
    }
}
