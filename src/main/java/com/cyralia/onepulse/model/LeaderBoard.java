/*
 * Models one leaderboard row and turns a server response into a list of rows sorted by rank.
 * parseList reads both the "leaderboard" and "friends" sections, accepting either a JSON object or
 * a JSON array for each, and builds each row through parse. It sorts both lists by rank and
 * returns one of them, chosen by the type set on the instance it is called on. Rows also travel
 * between Android components as Parcelables, so writeToParcel and the Parcel constructor must
 * agree on field order.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoard implements IParsable<LeaderBoard> {

    private int rank;
    private String avatar;
    private String displayName;
    private String earnings;
    private String experience;
    /**
     * Marks the row that belongs to the current user; parse never sets it, so it stays false
     * unless setUser is called.
     */
    private boolean isUser;
    /**
     * Chooses which list parseList returns: it is compared with the R.string.friends resource id,
     * and any other value, including the default 0, yields the global leaderboard.
     */
    private int type;


    public LeaderBoard() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; type is not part of the parcel,
     * so a rebuilt row has type 0.
     */
    protected LeaderBoard(Parcel in) {
        rank = in.readInt();
        avatar = in.readString();
        displayName = in.readString();
        earnings = in.readString();
        experience = in.readString();
        isUser = in.readByte() != 0;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEarnings() {
        return earnings;
    }

    public void setEarnings(String earnings) {
        this.earnings = earnings;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean user) {
        isUser = user;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public LeaderBoard parse(JSONObject jsonObject) {
        // Returns a new row rather than filling this one, so any instance can act as a parser;
        // missing keys give 0 from optInt and an empty string from optString.
        if (jsonObject != null) {
            LeaderBoard leaderBoard = new LeaderBoard();
            leaderBoard.setRank(jsonObject.optInt("rank"));
            leaderBoard.setAvatar(jsonObject.optString("avatar"));
            leaderBoard.setDisplayName(jsonObject.optString("display_name"));
            leaderBoard.setEarnings(jsonObject.optString("earnings"));
            leaderBoard.setExperience(jsonObject.optString("experience"));
            return leaderBoard;
        }
        return null;
    }

    @Override
    public ArrayList<LeaderBoard> parseList(JSONObject jsonResults) {
        ArrayList<LeaderBoard> leaderBoards = new ArrayList<>();
        ArrayList<LeaderBoard> friends = new ArrayList<>();
        if (jsonResults != null) {
            JSONObject leaderBoardsJSON;

            // parse leaderboard, either as an object keyed by index or as an array:
            try {
                leaderBoardsJSON = jsonResults.getJSONObject("leaderboard");
                if (leaderBoardsJSON.length() > 0) {
                    for (int i = 0; i < leaderBoardsJSON.length(); i++) {
                        try {
                            // Keys are looked up as "0", "1", ... up to length minus one, and a
                            // missing index is skipped silently; for example, keys "0", "1" and
                            // "3" give length 3, so rows 0 and 1 are read, "2" is skipped and "3"
                            // is never reached.
                            JSONObject leaderBoardJSON = leaderBoardsJSON.getJSONObject(String.valueOf(i));
                            leaderBoards.add(new LeaderBoard().parse(leaderBoardJSON));
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (JSONException e) {
                // getJSONObject threw, so the section is retried as an array; if it is neither an
                // object nor an array, nothing is added and the list stays empty.
                try {
                    JSONArray leaderBoardsArray = jsonResults.getJSONArray("leaderboard");
                    if (leaderBoardsArray.length() > 0) {
                        for (int i = 0; i < leaderBoardsArray.length(); i++) {
                            leaderBoards.add(new LeaderBoard().parse(leaderBoardsArray.optJSONObject(i)));
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // parse friends:
            try {
                leaderBoardsJSON = jsonResults.getJSONObject("friends");
                if (leaderBoardsJSON.length() > 0) {
                    // Unlike the leaderboard object, friend entries are walked by their actual key
                    // names, so the keys need not be numeric indexes.
                    JSONArray keys = leaderBoardsJSON.names();
                    for (int i = 0; i < keys.length(); i++) {
                        try {
                            JSONObject leaderBoardJSON = leaderBoardsJSON.getJSONObject(keys.getString(i));
                            friends.add(new LeaderBoard().parse(leaderBoardJSON));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                try {
                    JSONArray leaderBoardsArray = jsonResults.getJSONArray("friends");
                    if (leaderBoardsArray.length() > 0) {
                        for (int i = 0; i < leaderBoardsArray.length(); i++) {
                            friends.add(new LeaderBoard().parse(leaderBoardsArray.optJSONObject(i)));
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Sorts in ascending order of rank; Collections.sort is stable, so rows with equal ranks
        // keep the order they were parsed in.
        Comparator<LeaderBoard> comparator = new Comparator<LeaderBoard>() {
            @Override
            public int compare(LeaderBoard lhs, LeaderBoard rhs) {
                if(lhs.getRank() > rhs.getRank()) {
                    return 1;
                } else if (lhs.getRank() ==rhs.getRank()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        };
        Collections.sort(leaderBoards, comparator);
        Collections.sort(friends, comparator);

        // Both lists are always built and sorted, but only the one matching this instance's type
        // is returned.
        return type == R.string.friends ? friends : leaderBoards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        dest.writeString(avatar);
        dest.writeString(displayName);
        dest.writeString(earnings);
        dest.writeString(experience);
        // The boolean is stored as one byte, 1 for true, matching the readByte() != 0 check in the
        // Parcel constructor.
        dest.writeByte((byte) (isUser ? 1 : 0));
    }

    public static final Parcelable.Creator<LeaderBoard> CREATOR = new Parcelable.Creator<LeaderBoard>() {
        @Override
        public LeaderBoard createFromParcel(Parcel in) {
            return new LeaderBoard(in);
        }

        @Override
        public LeaderBoard[] newArray(int size) {
            return new LeaderBoard[size];
        }
    };
}
