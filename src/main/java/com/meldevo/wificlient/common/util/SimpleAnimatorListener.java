package com.meldevo.wificlient.common.util;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 动画监听空实现，按需覆写
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
