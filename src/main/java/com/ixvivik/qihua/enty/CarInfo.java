package com.ixvivik.qihua.enty;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class CarInfo implements java.io.Serializable {
    public String carBrand;
    public String cardesc;
    public String carModel;
    public String carNumber;
    public int carState;
    public int carType;
    public int kmValue;
}
