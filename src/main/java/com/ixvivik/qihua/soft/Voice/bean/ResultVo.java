/*
 * Holds a parsed result message as plain public fields with no logic: reply text and answer, a
 * status code, session identifiers, a list of semantic entries, dialogue state, and data whose
 * results are matched contacts.
 */
package com.ixvivik.qihua.soft.Voice.bean;

import java.util.List;

public class ResultVo {

    public AnswerBean answer;
    public DataBean data;
    public String dialog_stat;
    public int rc;
    public boolean save_history;
    public String service;
    public StateBean state;
    public String text;
    public UsedStateBean used_state;
    public String sid;
    public String uuid;
    public List<SemanticBean> semantic;


    public class AnswerBean {

        public String text;
        public String type;
    }

    public class DataBean{

        public List<ResultBean> result;

        /**
         * Each result pairs a matched name with its phone number, teleOper, location city,
         * fuzzy_type and fuzzy_score.
         */
        public class ResultBean {

            public String phoneNumber;
            public String teleOper;
            public String fuzzy_type;
            public String name;
            public double fuzzy_score;
            public LocationBean location;
            public class LocationBean {
                public String city;
            }
        }
    }

    public class StateBean {

        public String name;
        public String operation;
        public String state;
    }
}
