package com.meldevo.topup.ui.customer_care;

import unnamed.l2;

/**
 * The customer care screen, which this part of the app opens. Not built here.
 */
public class CustomerCareActivity extends l2 {
}
