/*
 * Holds a numbered question and its answer as Strings.
 */
package com.welbera.payelectricitycard.entity;

/**
 * 类QuestionElement 的功能介绍：
 * <p>
 * 对应后台返回的购电信息类
 *
 */
public class QuestionElement {
    /**
     * All three default to "". No code in this class assigns them after these defaults, since only
     * getters are declared.
     */
    private String number ="";
    private String question = "";
    private String answer = "";
    
    public String getAnswer() {
        return this.answer;
    }
    
    public String getNumber() {
        return this.number;
    }
    
    public String getQuestion() {
        return this.question;
    }

    @Override
    public String toString() {
        return "QuestionElement [number=" + number + ", question=" + question + ", answer=" + answer + "]";
    }

}
