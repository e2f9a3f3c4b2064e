package com.pocketdigi.utils;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FLameUtils {
    public FLameUtils(int p0, int p1, int p2) { }
    public boolean raw2mp3(String p0, String p1) { return false; }
}
