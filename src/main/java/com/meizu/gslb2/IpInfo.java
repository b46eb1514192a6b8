/*
 * Tracks the health of one resolved IP of a domain. Each response code is classified and bumps a
 * counter; the counters decide availability, and a non-success result moves the entry to the end
 * of the domain's shared list, or drops it once unavailable.
 */
package com.meizu.gslb2;

public class IpInfo {
	private static final int MAX_SERVER_IP_ERROR_COUNT = 2;
	private static final int MAX_SERVER_IP_ERROR_WEAK_COUNT = 4;
	private static final int MAX_SERVER_IP_SUCCESS_WEAK_COUNT = 6;

	private DomainIpInfo mDomainIpInfo;
	private String mIp;
	private boolean mAvailable = true;
	private int mErrorCount;
	private int mWeakErrorCount;
	private int mWeakSuccessCount;

	IpInfo(DomainIpInfo domainIpInfo, String ip, int errorCount, int weakErrorCount, int weakSuccessCount) {
		mDomainIpInfo = domainIpInfo;
		mIp = ip == null ? null : ip.trim();
		mErrorCount = errorCount;
		mWeakSuccessCount = weakSuccessCount;
		mWeakErrorCount = weakErrorCount;
		calculateAvailable();
	}

	IpInfo(DomainIpInfo domainIpInfo, String ip) {
		this(domainIpInfo, ip, 0, 0, 0);
	}

	public String getIp() {
		return mIp;
	}

	boolean available() {
		return mAvailable;
	}

	/**
	 * Unavailable once any counter passes its limit: e.g. a third ERROR makes mErrorCount 3, above
	 * 2; five weak errors or seven weak successes do the same.
	 */
	void calculateAvailable() {
		if (mErrorCount > MAX_SERVER_IP_ERROR_COUNT
				|| mWeakErrorCount > MAX_SERVER_IP_ERROR_WEAK_COUNT
				|| mWeakSuccessCount > MAX_SERVER_IP_SUCCESS_WEAK_COUNT) {
			mAvailable = false;
		} else {
			mAvailable = true;
		}
	}

	/**
	 * Only SUCCESS returns true; it clears every counter and restores availability without
	 * reordering the list.
	 */
	public boolean onResponseCode(int code) {
		ResponseAnalyzer.AnalyzeResult result = ResponseAnalyzer.analyze(mDomainIpInfo.getDomain(), code);
		switch (result) {
			case SUCCESS: // reset
				mErrorCount = 0;
				mWeakErrorCount = 0;
				mWeakSuccessCount = 0;
				mAvailable = true;
				break;

			case SUCCESS_WEAK:
				++mWeakSuccessCount;
				calculateAvailable();
				break;

			case ERROR:
				++mErrorCount;
				calculateAvailable();
				break;

			case ERROR_WEAK:
				++mWeakErrorCount;
				calculateAvailable();
				break;
			default:
				break;
		}

		if (result == ResponseAnalyzer.AnalyzeResult.SUCCESS) return true;

		// Removal and re-insertion happen as one step under the list's own lock; an entry still
		// available goes to the tail behind the others, and an unavailable one is not added back.
		synchronized (mDomainIpInfo.mIpInfos) {
			mDomainIpInfo.mIpInfos.remove(this);
			if (available()) {
				mDomainIpInfo.mIpInfos.addLast(this);
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "IpInfo{" +
				"mIp='" + mIp + '\'' +
				", mAvailable=" + mAvailable +
				", mErrorCount=" + mErrorCount +
				", mWeakErrorCount=" + mWeakErrorCount +
				", mWeakSuccessCount=" + mWeakSuccessCount +
				'}';
	}
}
