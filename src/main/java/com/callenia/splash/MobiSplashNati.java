/*
 * A loader that asks for splash-type ads. It builds the request address from the ad unit id, the
 * request parameters and an optional sequence number, then hands it to the inherited request
 * method.
 */
package com.callenia.splash;

import android.content.Context;

import com.callenia.base.common.Constants;
import com.callenia.base.common.logging.MobiLog;
import com.callenia.natistat.nati.MobiNati;
import com.callenia.natistat.nati.NativeUrlGenerator;
import com.raldeto.export.RequestParameters;

public class MobiSplashNati extends MobiNati {

    public MobiSplashNati(Context context,
                     String adUnitId,
                     MobiNatiNetworkListener moPubNativeListener) {
        super(context, adUnitId, moPubNativeListener);
    }

    @Override
    protected void loadNativeAd(final RequestParameters requestParameters, final Integer sequenceNumber) {
        final Context context = getContextOrDestroy();

        // With no context available, nothing is logged or requested.
        if (context == null) {
            return;
        }

        MobiLog.log(MobiLog.AdLogEvent.LOAD_ATTEMPTED);
        NativeUrlGenerator generator = new NativeUrlGenerator(context).withAdUnitId(mAdUnitId).withAdType(Constants.AD_UNIT_TYPE_SPLASHAD).withRequest(requestParameters);

        // A null sequence number is simply left out of the address.
        if (sequenceNumber != null) {
            generator.withSequenceNumber(sequenceNumber);
        }
        final String endpointUrl = generator.generateUrlString(Constants.HOST);
        if (endpointUrl != null) {
            MobiLog.log(MobiLog.AdLogEvent.CUSTOM, "MoPubNative Loading ad from: " + endpointUrl);
        }
        requestNativeAd(endpointUrl, null);
    }
}
