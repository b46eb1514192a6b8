/*
 * Narrows the generic ad loader to interaction configs.
 */
package com.lanrera.android.ad.base.interaction;

import com.lanrera.android.ad.base.IAdLoader;

public interface InteractionAdLoader extends IAdLoader<InteractionAdConfig> {
}
