package com.meldevo.topup.ui.mobileBanking;

import unnamed.l2;

/**
 * The mobile banking screen, which this part of the app opens. Not built here.
 */
public class MobileBankingActivity extends l2 {
}
