// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/** One security question of General.PwdSafety: its index (or custom text) and the MD5 answer. */
public class PwdReset {
    private String customQuestion;
    private String questionAnswer;
    private int questionIndex;

    @JSONField(name = "CustomQuestion")
    public String getCustomQuestion() {
        return customQuestion;
    }

    @JSONField(name = "CustomQuestion")
    public void setCustomQuestion(String customQuestion) {
        this.customQuestion = customQuestion;
    }

    @JSONField(name = "QuestionAnswer")
    public String getQuestionAnswer() {
        return questionAnswer;
    }

    @JSONField(name = "QuestionAnswer")
    public void setQuestionAnswer(String questionAnswer) {
        this.questionAnswer = questionAnswer;
    }

    @JSONField(name = "QuestionIndex")
    public int getQuestionIndex() {
        return questionIndex;
    }

    @JSONField(name = "QuestionIndex")
    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }
}
