package com.lordarex.moneris_payment

import android.widget.ViewAnimator
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/**
 * The host's part: replaces Robolectric's ShadowViewAnimator, which keeps its own displayed child
 * apart from the framework's, so that ViewAnimator's (and ImageSwitcher's) real code runs.
 * Registered in robolectric.properties.
 */
@Implements(ViewAnimator::class)
class RealViewAnimator : ShadowViewGroup()
