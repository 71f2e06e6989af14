package com.meldevo.topup.ui.banking;

import unnamed.l2;

/**
 * The bank transfer screen, which this part of the app opens. Not built here.
 */
public class BankingActivity extends l2 {
}
