package com.meldevo.topup.ui.review;

import unnamed.l2;

/**
 * The review screen, which this part of the app opens. Not built here.
 */
public class ReviewActivity extends l2 {
}
