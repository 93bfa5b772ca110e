/*
 * Models the server's reply when a user enrols in a pulse: queue state, a realtime presence
 * channel and its auth details, regular and pre-qualifying questions, reward cards and bonus data.
 * parse builds it from JSON and sorts questions and reward cards by descending sequence; the
 * InSequence getters reverse copies back into ascending order. The isFinal checks and the
 * prequalification check scan those lists to decide where a flow ends. writeToParcel and the
 * Parcel constructor carry the whole object, nested lists included, between Android components in
 * one fixed field order.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PulseEnrol implements IParsable<PulseEnrol> {

    private String queueStatus;
    private int queuePosition;
    private int timeoutSeconds;
    private String presenceChannel;
    private String authEndPoint;
    /**
     * Headers for the channel auth request, kept as raw JSON; parse sets them only when
     * channel_auth.auth.headers is an object.
     */
    private JSONObject authHeaders;
    private List<PulseQuestion> questions;
    private List<PulseQuestion> preQualifyingQuestions;
    private String questionsDataToken;
    private List<RewardCard> rewardCards;
    private int expPoints;
    private boolean hasBonus;
    private int bonusPoints;
    private String bonusMessage;
    private PulseFeedItem pulseFeedItem;
    private String pulseTitle;

    /**
     * Values to compare against queueStatus, which parse copies from the queue_status key.
     */
    public static final String QUEUE_STATUS_QUEUED = "queued";
    public static final String QUEUE_STATUS_TIMED_OUT = "queued_timed_out";
    public static final String QUEUE_STATUS_ENROLED = "enroled";
    public static final String QUEUE_STATUS_UNSUBSCRIBE = "unsubscribe";

    public PulseEnrol() {

    }

    public List<PulseQuestion> getPreQualifyingQuestions() {
        return preQualifyingQuestions;
    }

    /**
     * The stored list is in descending sequence, so a reversed copy gives ascending order: stored
     * 3,2,1 returns 1,2,3, and the stored list is left untouched. The list must have been set,
     * since copying a null list throws NullPointerException.
     */
    public List<PulseQuestion> getPreQualifyingQuestionsInSequence() {
        List<PulseQuestion> reversedList = new ArrayList<>(preQualifyingQuestions);
        Collections.reverse(reversedList);
        return reversedList;
    }

    public void setPreQualifyingQuestions(List<PulseQuestion> preQualifyingQuestions) {
        this.preQualifyingQuestions = preQualifyingQuestions;
    }

    public int getExpPoints() {
        return expPoints;
    }

    public void setExpPoints(int expPoints) {
        this.expPoints = expPoints;
    }

    public boolean isHasBonus() {
        return hasBonus;
    }

    public void setHasBonus(boolean hasBonus) {
        this.hasBonus = hasBonus;
    }

    public int getBonusPoints() {
        return bonusPoints;
    }

    public void setBonusPoints(int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    public String getBonusMessage() {
        return bonusMessage;
    }

    public void setBonusMessage(String bonusMessage) {
        this.bonusMessage = bonusMessage;
    }

    public List<RewardCard> getRewardCards() {
        return rewardCards;
    }

    public List<RewardCard> getRewardCardsInSequence() {
        // Applies the same descending-to-ascending reversal as the question getters, on a copy.
        List<RewardCard> reversedList = new ArrayList<>(rewardCards);
        Collections.reverse(reversedList);
        return reversedList;
    }

    public void setRewardCards(List<RewardCard> rewardCards) {
        this.rewardCards = rewardCards;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public String getQuestionsDataToken() {
        return questionsDataToken;
    }

    public void setQuestionsDataToken(String questionsDataToken) {
        this.questionsDataToken = questionsDataToken;
    }

    public String getQueueStatus() {
        return queueStatus;
    }

    public void setQueueStatus(String queueStatus) {
        this.queueStatus = queueStatus;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }

    public String getPresenceChannel() {
        return presenceChannel;
    }

    public void setPresenceChannel(String presenceChannel) {
        this.presenceChannel = presenceChannel;
    }

    public String getAuthEndPoint() {
        return authEndPoint;
    }

    public void setAuthEndPoint(String authEndPoint) {
        this.authEndPoint = authEndPoint;
    }

    public JSONObject getAuthHeaders() {
        return authHeaders;
    }

    public void setAuthHeaders(JSONObject authHeaders) {
        this.authHeaders = authHeaders;
    }

    public List<PulseQuestion> getQuestions() {
        return questions;
    }

    public List<PulseQuestion> getQuestionsInSequence() {
        List<PulseQuestion> reversedList = new ArrayList<>(questions);
        Collections.reverse(reversedList);
        return reversedList;
    }

    public void setQuestions(List<PulseQuestion> questions) {
        this.questions = questions;
    }

    public PulseFeedItem getPulseFeedItem() {
        return pulseFeedItem;
    }

    public void setPulseFeedItem(PulseFeedItem pulseFeedItem) {
        this.pulseFeedItem = pulseFeedItem;
    }

    public String getPulseTitle() {
        return pulseTitle;
    }

    public void setPulseTitle(String pulseTitle) {
        this.pulseTitle = pulseTitle;
    }

    /**
     * Finds the highest sequence among the pre-qualifying questions and also requires the question
     * itself to be pre-qualifying; with an empty list the maximum stays -1, so no question with a
     * real sequence matches.
     */
    public boolean isFinalPrequalQuestion(PulseQuestion question) {
        int lastSequence = -1;
        for (PulseQuestion prequalQuestion: getPreQualifyingQuestions()) {
            lastSequence = Math.max(prequalQuestion.getSequence(), lastSequence);
        }
        return question.getSequence() == lastSequence && question.isPreQualifying();
    }

    /**
     * Runs the same maximum scan over the regular questions and requires the question not to be
     * pre-qualifying, so a pre-qualifying question with an equal sequence is not treated as final.
     */
    public boolean isFinalNonBranchQuestion(PulseQuestion question) {
        int lastSequence = -1;
        for (PulseQuestion regularQuestion: getQuestions()) {
            lastSequence = Math.max(regularQuestion.getSequence(), lastSequence);
        }
        return question.getSequence() == lastSequence && !question.isPreQualifying();
    }

    /**
     * The final card is the highest sequence among the cards that count: for example, cards 1, 2
     * and a message-less thank-you card 3 make card 2 final. If every card is skipped, the maximum
     * stays -1.
     */
    public boolean isFinalRewardCard(RewardCard rewardCard) {
        int lastSequence = -1;
        for (RewardCard card: rewardCards) {
            // thank-you cards without a message don't count as the final card
            boolean noThanksNoThanks = card.isThankCard() && !card.hasMessage();
            if (!noThanksNoThanks) {
                lastSequence = Math.max(card.getSequence(), lastSequence);
            }
        }
        return rewardCard.getSequence() == lastSequence;
    }

    /**
     * Returns true when no selected answer on any pre-qualifying question is marked as not
     * pre-qualifying. Unselected answers are ignored, and having no questions or no selections
     * also gives true; the scan visits every answer without stopping early.
     */
    public boolean isAllAnswersPassPrequalified() {
        boolean notPrequalified = false;
        for (PulseQuestion question : getPreQualifyingQuestions()) {
            for (PulseAnswer answer: question.getAnswers()) {
                if (answer.isSelected() && !answer.isPrequalified()) {
                    notPrequalified = true;
                }
            }
        }
        return !notPrequalified;
    }

    @Override
    public PulseEnrol parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            PulseEnrol pulseEnrol = new PulseEnrol();
            pulseEnrol.setQueueStatus(jsonObject.optString("queue_status"));
            pulseEnrol.setQueuePosition(jsonObject.optInt("queue_position"));
            pulseEnrol.setPresenceChannel(jsonObject.optString("ably_presence_channel"));
            pulseEnrol.setExpPoints(jsonObject.optInt("exp_points"));
            // has_bonus arrives as a number; any positive value counts as true.
            pulseEnrol.setHasBonus(jsonObject.optInt("has_bonus") > 0);
            pulseEnrol.setBonusPoints(jsonObject.optInt("bonus_points"));
            pulseEnrol.setBonusMessage(jsonObject.optString("bonus_message"));

            // Auth details are nested as channel_auth.authEndpoint and channel_auth.auth.headers;
            // each missing level leaves the related fields null.
            JSONObject channelAuthJSON = jsonObject.optJSONObject("channel_auth");
            if (channelAuthJSON != null) {
                pulseEnrol.setAuthEndPoint(channelAuthJSON.optString("authEndpoint"));

                JSONObject authJSON = channelAuthJSON.optJSONObject("auth");
                if (authJSON != null) {
                    JSONObject headersJSON = authJSON.optJSONObject("headers");
                    if (headersJSON != null) {
                        pulseEnrol.setAuthHeaders(headersJSON);
                    }
                }
            }

            // Orders by descending sequence, so 1,3,2 sorts to 3,2,1; the InSequence getters
            // reverse this to get ascending order.
            Comparator<PulseQuestion> questionComparator = new Comparator<PulseQuestion>() {
                @Override
                public int compare(PulseQuestion lhs, PulseQuestion rhs) {
                    if (lhs.getSequence() < rhs.getSequence()) {
                        return 1;
                    } else if (lhs.getSequence() == rhs.getSequence()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            };
            JSONObject questionsJSON = jsonObject.optJSONObject("questions");
            if (questionsJSON != null) {
                pulseEnrol.setQuestionsDataToken(questionsJSON.optString("data_token"));
                // Questions are parsed from the nested questions object rather than the top level;
                // without that object, questions stays null.
                ArrayList<PulseQuestion> pulseQuestions = OnePulseApi.parseItemsList(questionsJSON, PulseQuestion.class);
                Collections.sort(pulseQuestions, questionComparator);
                pulseEnrol.setQuestions(pulseQuestions);
            }

            // Pre-qualifying questions are stored only when the shared parser returns a list.
            ArrayList<PulseQuestion> preQualifyingQuestions = OnePulseApi.parseItemsList(jsonObject, "pre_qualifying_questions", PulseQuestion.class);
            if (preQualifyingQuestions != null) {
                Collections.sort(preQualifyingQuestions, questionComparator);
                pulseEnrol.setPreQualifyingQuestions(preQualifyingQuestions);
            }

            ArrayList<RewardCard> rewardCards = OnePulseApi.parseItemsList(jsonObject, RewardCard.class);
            // Map the first non-null rating to all RewardCard objects
            for (RewardCard card : rewardCards) {
                if (card.getRating() == null) {
                    continue;
                }
                for (RewardCard card1 : rewardCards) {
                    card1.setRating(card.getRating());
                }
                break;
            }
            // Uses the same descending-sequence order as the questions, so
            // getRewardCardsInSequence reverses it to ascending.
            Collections.sort(rewardCards, new Comparator<RewardCard>() {
                @Override
                public int compare(RewardCard lhs, RewardCard rhs) {
                    if (lhs.getSequence() < rhs.getSequence()) {
                        return 1;
                    } else if (lhs.getSequence() == rhs.getSequence()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            pulseEnrol.setRewardCards(rewardCards);

            pulseEnrol.setTimeoutSeconds(jsonObject.optInt("timeout_seconds"));
            return pulseEnrol;
        }
        return null;
    }

    @Override
    public ArrayList<PulseEnrol> parseList(JSONObject jsonResults) {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(queueStatus);
        dest.writeInt(queuePosition);
        dest.writeInt(timeoutSeconds);
        dest.writeString(presenceChannel);
        dest.writeString(authEndPoint);
        // A null header object is written as "{}", so a parcel round trip gives an empty
        // JSONObject instead of null.
        if (authHeaders != null) {
            dest.writeString(authHeaders.toString());
        } else {
            dest.writeString("{}");
        }
        // writeTypedList accepts a null list, and createTypedArrayList reads it back as null; the
        // order of these list writes must match the reads in the Parcel constructor.
        dest.writeTypedList(questions);
        dest.writeTypedList(preQualifyingQuestions);
        dest.writeString(questionsDataToken);
        dest.writeTypedList(rewardCards);
        dest.writeInt(expPoints);
        dest.writeByte((byte) (hasBonus ? 1 : 0));
        dest.writeInt(bonusPoints);
        dest.writeString(bonusMessage);
        dest.writeParcelable(pulseFeedItem, flags);
        dest.writeString(pulseTitle);
    }

    protected PulseEnrol(Parcel in) {
        queueStatus = in.readString();
        queuePosition = in.readInt();
        timeoutSeconds = in.readInt();
        presenceChannel = in.readString();
        authEndPoint = in.readString();
        // A malformed string would leave authHeaders null after the stack trace; writeToParcel
        // always writes JSON object text, either the headers or "{}".
        try {
            authHeaders = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        questions = in.createTypedArrayList(PulseQuestion.CREATOR);
        preQualifyingQuestions = in.createTypedArrayList(PulseQuestion.CREATOR);
        questionsDataToken = in.readString();
        rewardCards = in.createTypedArrayList(RewardCard.CREATOR);
        expPoints = in.readInt();
        hasBonus = in.readByte() != 0;
        bonusPoints = in.readInt();
        bonusMessage = in.readString();
        // Reads the feed item with its own class's loader so that its Parcelable creator can be
        // found.
        pulseFeedItem = in.readParcelable(PulseFeedItem.class.getClassLoader());
        pulseTitle = in.readString();
    }

    public static final Parcelable.Creator<PulseEnrol> CREATOR = new Parcelable.Creator<PulseEnrol>() {
        @Override
        public PulseEnrol createFromParcel(Parcel in) {
            return new PulseEnrol(in);
        }

        @Override
        public PulseEnrol[] newArray(int size) {
            return new PulseEnrol[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
