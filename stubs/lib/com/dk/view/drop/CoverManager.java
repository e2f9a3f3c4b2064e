package com.dk.view.drop;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class CoverManager {
    public static com.dk.view.drop.CoverManager getInstance() { return null; }
    public void init(android.content.Context p0) {  }
    public void setExplosionTime(int p0) {  }
    public void setMaxDragDistance(int p0) {  }
}
