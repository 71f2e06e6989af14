package com.meldevo.topup.ui.tutorial;

import unnamed.l2;

/**
 * The tutorials screen, which this part of the app opens. Not built here.
 */
public class TutorialListActivity extends l2 {
}
