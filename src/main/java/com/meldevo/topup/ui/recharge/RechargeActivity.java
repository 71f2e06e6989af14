package com.meldevo.topup.ui.recharge;

import unnamed.l2;

/**
 * The mobile recharge screen, which this part of the app opens. Not built here.
 */
public class RechargeActivity extends l2 {
}
