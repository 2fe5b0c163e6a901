/*
 * Detail record that adds expert and status fields through its nested Extend.
 */
package com.obneza.news.data.modle.detail;

public class QuestionDetail extends BaseDetail {

    public Extend extend;

    public static class Extend {

        public String expert_id;
        public String stat;
        public String expert_name;
        public String expert_commte;
    }

}
