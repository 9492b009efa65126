package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One game of the guess campaign: a match (two teams) or a question, with its options and this
 * user's earlier pick (defaultOptionId).
 */
public class ActivityItem {

    @SerializedName("gameId")
    private String gameId;
    @SerializedName("title")
    private String title;
    @SerializedName("date")
    private String date;
    @SerializedName("site")
    private String site;
    @SerializedName("stage")
    private String stage;
    @SerializedName("team1Name")
    private String team1Name;
    @SerializedName("team2Name")
    private String team2Name;
    @SerializedName("team1Icon")
    private String team1Icon;
    @SerializedName("team2Icon")
    private String team2Icon;
    @SerializedName("defaultOptionId")
    private String defaultOptionId;
    @SerializedName("options")
    private List<Option> options;

    public String getGameId() {
        return gameId;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getSite() {
        return site;
    }

    public String getStage() {
        return stage;
    }

    public String getTeam1Name() {
        return team1Name;
    }

    public String getTeam2Name() {
        return team2Name;
    }

    public String getTeam1Icon() {
        return team1Icon;
    }

    public String getTeam2Icon() {
        return team2Icon;
    }

    public String getDefaultOptionId() {
        return defaultOptionId;
    }

    public List<Option> getOptions() {
        return options;
    }

    public static class Option {
        @SerializedName("id")
        private String id;
        @SerializedName("text")
        private String text;

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }
}
