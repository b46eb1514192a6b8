/*
 * Resolves a MIX ad config into one concrete format by a weighted random draw. The rule config
 * comes from the MIX config or, failing that, from the rule manager by position code; its ad group
 * supplies the ad code and per-code percentage rates stored as string attributes. A draw from 0 to
 * 99 is matched against cumulative bands (feed, interaction, feed video, splash). The chosen
 * format's slot-id string is saved to the group, and its sub-config is returned with the rule
 * config attached.
 */
package com.lanrera.android.ad.base.mix;

import android.text.TextUtils;

import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdFormat;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.logger.Logger;

import java.util.Random;

public class MixAdHelper {

    /**
     * Returns the input itself for a non-MIX config, for a null rule config, group or code, and
     * when the draw lands past every band. Otherwise it returns one of the MIX config's
     * sub-configs, changed in place.
     */
    public static IAdConfig selectAdConfig(final IAdConfig adConfig) {
        if (AdFormat.MIX.equals(adConfig.getType())) {
            MixAdConfig mixAdConfig = (MixAdConfig) adConfig;
            AdRuleConfig adRuleConfig = mixAdConfig.getAdRuleConfig();
            PositionCode positionCode = mixAdConfig.getPositionCode();
            Logger.d("ZxAdLogger", "MixAd process positionCode : " + positionCode);
            // A rule config already set on the MIX config wins; the manager lookup by position
            // code is only a fallback.
            if (adRuleConfig == null) {
                adRuleConfig = AdRuleConfigManager.getInstance().getAdConfig(positionCode);
            }
            if (adRuleConfig == null) {
                Logger.w("ZxAdLogger", "MixAd adRuleConfig null");
                return adConfig;
            }
            AdGroup adGroup = adRuleConfig.getAdGroup();
            if (adGroup == null) {
                Logger.w("ZxAdLogger", "MixAd adGroup null");
                return adConfig;
            }
            AdCode adCode = adGroup.getAdCode();
            if (adCode == null) {
                Logger.w("ZxAdLogger", "MixAd adGroup null");
                return adConfig;
            }
            adGroup.saveItem(adCode);
            Random random = new Random();
            // The starting values only matter for BIRD and ZX, which keep the full feed share and
            // no interaction. Every other listed code overwrites just the rates it reads; the rest
            // stay at their start, so KS keeps interaction 0 and splash 0, and WY keeps splash 0.
            int feedRate = 100;//share of feed ads, in percent
            int interactionRate = 0;//share of interaction ads, in percent
            int feedVideoRate = 0;//share of feed video ads, in percent
            int splashRate = 0;//share of splash ads, in percent
            switch (adCode) {
                case CSJ:
                    feedRate = getRate("ttFeedRate", adGroup);
                    feedVideoRate = getRate("ttFeedVideoRate", adGroup);
                    interactionRate = getRate("ttInteractionRate", adGroup);
                    splashRate = getRate("ttSplashRate", adGroup);
                    break;
                case WY:
                    feedRate = getRate("wyFeedRate", adGroup);
                    feedVideoRate = getRate("wyFeedVideoRate", adGroup);
                    interactionRate = getRate("wyInteractionRate", adGroup);
                    break;
                case KS:
                    feedRate = getRate("ksFeedRate", adGroup);
                    feedVideoRate = getRate("ksFeedVideoRate", adGroup);
                    break;
                case GDT:
                    feedRate = getRate("gdtFeedRate", adGroup);
                    feedVideoRate = getRate("gdtFeedVideoRate", adGroup);
                    splashRate = getRate("gdtSplashRate", adGroup);
                    break;
                case FISH:
                    feedRate = getRate("fishFeedRate", adGroup);
                    splashRate = getRate("fishSplashRate", adGroup);
                    break;
                // Any code not listed lands here, sets feed to 0 and falls through, so all four
                // rates are 0 and every draw returns the MIX config.
                default:
                    feedRate = 0;
                    // BIRD and ZX keep the full feed share
                case BIRD:
                case ZX:
                    feedVideoRate = 0;
                    splashRate = 0;
                    break;
            }
            Logger.d("ZxAdLogger", "MixAd load adCode : " + adCode);
            // nextInt(100) yields 0 to 99, and the bands are tested in the order feed,
            // interaction, feed video, splash. With feed 50, interaction 10, feed video 20 and
            // splash 10, draws 0-49 pick big-picture feed, 50-59 interaction, 60-79 feed video,
            // 80-89 splash and 90-99 nothing. Rates are not clamped, so a feed rate of 100 or more
            // means the later bands are never reached.
            int randomInt = random.nextInt(100);
            if (randomInt < feedRate) {
                String feedSlotIds = getFeedSlotIds(adGroup, adCode);
                // Stores this format's slot-id string on the group under the chosen ad code; every
                // band does the same before returning.
                adGroup.saveSlotIds(adCode, feedSlotIds);
                FeedAdConfig feedAdConfig = mixAdConfig.getFeedAdConfig();
                // Feed and feed video share one FeedAdConfig object, so the view type is set on
                // every pick to overwrite the previous choice.
                feedAdConfig.setAdViewType(ZxAdViewType.AD_VIEW_BIG_PIC);
                feedAdConfig.setAdRuleConfig(adRuleConfig);
                return feedAdConfig;
            } else if (randomInt < (feedRate + interactionRate)) {
                String interactionSlotIds = getInteractionSlotIds(adGroup, adCode);
                adGroup.saveSlotIds(adCode, interactionSlotIds);
                InteractionAdConfig interactionAdConfig = mixAdConfig.getInteractionAdConfig();
                interactionAdConfig.setAdRuleConfig(adRuleConfig);
                return interactionAdConfig;
            } else if (randomInt < (feedRate + interactionRate + feedVideoRate)) {
                String feedVideoSlotId = getFeedVideoSlotIds(adGroup, adCode);
                adGroup.saveSlotIds(adCode, feedVideoSlotId);
                FeedAdConfig feedVideoAdConfig = mixAdConfig.getFeedAdConfig();
                feedVideoAdConfig.setAdRuleConfig(adRuleConfig);
                feedVideoAdConfig.setAdViewType(ZxAdViewType.AD_VIEW_VIDEO);
                return mixAdConfig.getFeedAdConfig();
            } else if (randomInt < (feedRate + interactionRate + feedVideoRate + splashRate)) {
                String splashSlotIds = getSplashSlotIds(adGroup, adCode);
                adGroup.saveSlotIds(adCode, splashSlotIds);
                SplashAdConfig splashAdConfig = mixAdConfig.getSplashAdConfig();
                splashAdConfig.setAdRuleConfig(adRuleConfig);
                return mixAdConfig.getSplashAdConfig();
            }
        }
        // If rates sum below 100, draws past the bands return the MIX config itself.
        return adConfig;
    }

    /**
     * Maps the ad code to its feed slot-id attribute key; CSJ and unlisted codes use the tt key.
     */
    private static String getFeedSlotIds(AdGroup adGroup, AdCode adCode) {
        String key;
        switch (adCode) {
            case CSJ:
            default:
                key = "ttFeedSlotIdArray";
                break;
            case WY:
                key = "wyFeedSlotIdArray";
                break;
            case KS:
                key = "ksFeedSlotIdArray";
                break;
            case GDT:
                key = "gdtFeedSlotIdArray";
                break;
            case FISH:
                key = "fishFeedSlotIdArray";
                break;
            case BIRD:
                key = "birdFeedSlotIdArray";
                break;
            case ZX:
                key = "zxFeedSlotIdArray";
                break;
        }
        return adGroup.getAttr(key);
    }

    /**
     * Only WY has its own interaction key; every other code reads the tt key.
     */
    private static String getInteractionSlotIds(AdGroup adGroup, AdCode adCode) {
        String key;
        switch (adCode) {
            case CSJ:
            default:
                key = "ttInteractionSlotIdArray";
                break;
            case WY:
                key = "wyInteractionSlotIdArray";
                break;
        }
        return adGroup.getAttr(key);
    }

    /**
     * WY, KS and GDT have their own feed video keys. Other codes read the tt key, though FISH,
     * BIRD and ZX have a feed video rate of 0 in the caller.
     */
    private static String getFeedVideoSlotIds(AdGroup adGroup, AdCode adCode) {
        String key;
        switch (adCode) {
            case CSJ:
            default:
                key = "ttFeedVideoSlotIdArray";
                break;
            case WY:
                key = "wyFeedVideoSlotIdArray";
                break;
            case KS:
                key = "ksFeedVideoSlotIdArray";
                break;
            case GDT:
                key = "gdtFeedVideoSlotIdArray";
                break;
        }
        return adGroup.getAttr(key);
    }

    /**
     * GDT and FISH have their own splash keys; other codes read the tt key.
     */
    private static String getSplashSlotIds(AdGroup adGroup, AdCode adCode) {
        String key;
        switch (adCode) {
            case CSJ:
            default:
                key = "ttSplashSlotIdArray";
                break;
            case GDT:
                key = "gdtSplashSlotIdArray";
                break;
            case FISH:
                key = "fishSplashSlotIdArray";
        }
        return adGroup.getAttr(key);
    }

    /**
     * Parses a rate attribute as a percentage. A null or empty value gives 0, while non-numeric
     * text makes parseInt throw a NumberFormatException out of selectAdConfig. Negative values are
     * kept as they are and shrink the cumulative bands.
     */
    private static int getRate(String key, AdGroup adGroup) {
        String rate = adGroup.getAttr(key);
        if (!TextUtils.isEmpty(rate)) {
            return Integer.parseInt(rate);
        }
        return 0;
    }
}
