package com.meldevo.topup.ui.offers;

import unnamed.l2;

/**
 * The special offers screen, which this part of the app opens. Not built here.
 */
public class SpecialOffersActivity extends l2 {
}
