package com.meldevo.topup.ui.remittance;

import unnamed.l2;

/**
 * The remittance request screen, which this part of the app opens. Not built here.
 */
public class RemittanceRequestActivity extends l2 {
}
