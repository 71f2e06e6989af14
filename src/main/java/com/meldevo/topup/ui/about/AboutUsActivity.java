package com.meldevo.topup.ui.about;

import unnamed.l2;

/**
 * The about-us screen, which this part of the app opens. Not built here.
 */
public class AboutUsActivity extends l2 {
}
