/*
 * Sorts an HTTP status code for a domain into one of four outcomes that IpInfo uses to update its
 * counters.
 */
package com.meizu.gslb2;

class ResponseAnalyzer {
	public enum AnalyzeResult {
		SUCCESS,
		SUCCESS_WEAK,
		ERROR,
		ERROR_WEAK;
	}

	static AnalyzeResult analyze(String domain, int code) {
		AnalyzeResult result = AnalyzeResult.ERROR;
		if(code == 200 || code == 304 || GlobalConfiguration.getInstance().hasSuccessCode(domain, code)) {
			result = AnalyzeResult.SUCCESS;
		}
		else if(code >= 100 && code < 1000) {
			int prefix = code / 100;
			if(prefix == 1 || prefix == 2 || prefix == 3) {
				result = AnalyzeResult.SUCCESS_WEAK;
			}
			else if(prefix == 4) {
				/* Unauthorized */
				if(code == 401 || code == 407) {
					result = AnalyzeResult.ERROR_WEAK;
				}
			}
		}
		return result;
	}
}
