/*
 * Defines the contract an ad-network adapter implements for the code that drives it. Callers first
 * store parameters with setCachedInitializationParameters. They later read them back through
 * getCachedInitializationParameters so that initializeNetwork can use them on the first start.
 * initializeNetwork reports success or failure through its listener, not a return value, so
 * completion may come after the call returns. Per-request options follow the same pattern:
 * setMoPubRequestOptions is read back by getMoPubRequestOptions. The remaining getters report
 * identity and version strings and an optional bidding token.
 */
package com.callenia.base.common;

import android.content.Context;

import java.util.Map;

/**
 * Implementations keep state across calls, namely the cached parameters and the request options,
 * and must tolerate repeated initializeNetwork calls by ignoring all after the first.
 * getBiddingToken returns null when the adapter takes no part in bidding, so callers must handle
 * null. The context is the application context for initialization and token lookup, while the
 * cached-parameter methods are documented as taking an Activity context.
 */
public interface AdapterConfiguration {
    /**
     * Initialize your network only if it has not yet been initialized. Initialization
     * is meant to be done as early as possible in the state of the application to allow
     * for sufficient loading time for ads. However, it is possible to load creatives in
     * the background once the application has been initialized.
     * <p>&nbsp;</p>
     * METHOD PRECONDITIONS:<br>
     * If the application has already been initialized, the adapter must be able to ignore any
     * further attempts to initialize it.
     * <p>&nbsp;</p>
     * In order to receive callbacks from the module, make sure to add the corresponding activity to
     * AndroidManifest if necessary.
     *
     * @param context       The application context
     * @param extrasMap     Extras associated with this adnetwork for initialization. The keys
     *                      corresponding to the parameters needed for initialization will be
     *                      specified by each network.
     * @param listener      Listener to be used to notify Initialization completion/failure.
     */
    void initializeNetwork(Context context, Map<String, String> extrasMap,
                           OnNetworkInitializationFinishedListener listener);

    /**
     * @return The semantic version of the network SDK, e.g: "4.3.0"
     */
    String getNetworkSdkVersion();

    /**
     * @return The semantic version of the adapter, e.g: "4.3.0.1".
     */
    String getAdapterVersion();

    /**
     * Get the name of the third-party network in a human-readable string. If not used in the context
     * of mediated networks, this value is the name of who developed the adapter. Overridden by each
     * adapter.
     *
     * @return The name of the third-party network for the adapter.
     */
    String getMoPubNetworkName();

    /**
     * Return a bidding token to be used when conducting an ad auction. If
     * this adapter is not being used for bidding, simply return null.
     *
     * @param context The application context.
     * @return A string containing the bidding token.
     */
    String getBiddingToken(Context context);

    /**
     * The purpose of this method is to provide a single facade to perform all initialization tasks
     * that are required by the adapter network (e.g. personal information to improve ad relevance).
     * <p>&nbsp;</p>
     * For example, if the network requires latitude and longitude for location-based geotargeting,
     * simply store that information first using this method.
     * <p>&nbsp;</p>
     * <p>Use {@link #setCachedInitializationParameters(Context, Map)} to save
     * any parameters passed in the method so that you can retrieve the saved parameters in
     * {@link #initializeNetwork(Context, Map, OnNetworkInitializationFinishedListener)} and ensure
     * that the SDK is initialized with these parameters the first time.</p>
     *
     * @param context          The Activity context.
     * @param adapterRequestMapList Additional parameters to configure the request.
     */
    void setCachedInitializationParameters(Context context,
                                           Map<String, String> adapterRequestMapList);

    /**
     * Gets any parameters saved by
     * {@link #setCachedInitializationParameters(Context, Map)} so that they can be used in
     * {@link #initializeNetwork(Context, Map, OnNetworkInitializationFinishedListener)}.
     *
     * @param context The Activity context.
     * @return Parameters to initialize the ad network. Will be unique to each network.
     */
    Map<String, String> getCachedInitializationParameters(Context context);

    /**
     * Sets additional request options to be placed in the ad response's extras field. Most
     * mediated networks will not use this method; however, certain networks (which natively render
     * ads in-app) may require passing additional metadata within the ad request to serve the best
     * ad creative to the user.
     *
     * @param mopubRequestOptions A map containing additional configuration options.
     */
    void setMoPubRequestOptions(Map<String, String> mopubRequestOptions);

    /**
     * Retrieves additional configuration options that are to be passed on each ad request.
     *
     * @return Returns a map of options if {@link #setMoPubRequestOptions(Map)}
     * has been called.
     */
    Map<String, String> getMoPubRequestOptions();

}
