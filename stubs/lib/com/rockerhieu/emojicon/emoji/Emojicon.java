package com.rockerhieu.emojicon.emoji;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class Emojicon implements java.io.Serializable {

}
