/*
 * Builds each authentication scheme's URL by plain string concatenation on the configured base
 * URL, which is used exactly as given.
 */
package org.n52.security.service.enforcement.mgmt;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the URLs under which an enforcement point is reached with each of its authentication
 * schemes.
 */
public class WSSUrlResolver {

	private String m_wssBaseUrl;

	/**
	 * @return <code>true</code> when a base URL is set
	 */
	public boolean isBaseUrlSet() {
		return m_wssBaseUrl != null;
	}

	/**
	 * @param wssBaseUrl the base URL of the service
	 */
	public void setWssBaseUrl(String wssBaseUrl) {
		m_wssBaseUrl = wssBaseUrl;
	}

	/**
	 * Maps each authentication scheme of a point to <code>{wssBaseUrl}/service/{id}/{scheme}</code>.
	 * 
	 * @param ep the enforcement point
	 * @return the URL for each scheme
	 */
	public Map<String, String> buildSchemeUrls(EnforcementPoint ep) {
		Map<String, String> urls = new HashMap<String, String>();
		for (String scheme : ep.getAuthenticationSchemes()) {
			urls.put(scheme, m_wssBaseUrl + "/service/" + ep.getId() + "/" + scheme);
		}
		return urls;
	}

}
