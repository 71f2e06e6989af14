package com.meldevo.topup.ui.mywallet;

import unnamed.l2;

/**
 * The wallet screen, which this part of the app opens. Not built here.
 */
public class MyWalletActivity extends l2 {
}
