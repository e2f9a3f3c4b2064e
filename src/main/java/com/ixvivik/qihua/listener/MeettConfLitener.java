package com.ixvivik.qihua.listener;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public interface MeettConfLitener {
    void MeettConf(int msgID, int Status, int conf_type, String ConfTermID, String Sponsor, String ConfName);
}
