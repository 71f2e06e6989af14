package com.meldevo.topup.ui.home;

import unnamed.l2;

/**
 * The commission withdrawal screen, which this part of the app opens. Not built here.
 */
public class WithdrawActivity extends l2 {
}
