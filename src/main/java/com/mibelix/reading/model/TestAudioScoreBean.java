/*
 * Holds the result of one spoken test, an int score and a suggested rank string, both filled
 * through the setters.
 */
package com.mibelix.reading.model;

/**
 * 口语评测结果 (not JSON): posted with the "评测答题成功" event.
 */
public class TestAudioScoreBean {

    private int score;
    private String sugRank;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSugRank() {
        return sugRank;
    }

    public void setSugRank(String sugRank) {
        this.sugRank = sugRank;
    }
}
