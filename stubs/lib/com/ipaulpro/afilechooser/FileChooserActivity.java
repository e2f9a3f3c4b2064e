package com.ipaulpro.afilechooser;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class FileChooserActivity extends android.support.v4.app.FragmentActivity {

}
