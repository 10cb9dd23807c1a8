/*
 * Builds one file-backed management service and one scheme URL resolver at servlet init, wires
 * both into the management endpoint, and forwards every request to that endpoint. Before
 * forwarding, a user the container has already authenticated is copied into a new Subject and
 * bound to the thread through AuthenticationContextUtil. That binding is always cleared
 * afterwards. The endpoint and its collaborators are shared by all request threads.
 */
package org.n52.security.service.enforcement.mgmt;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.common.subject.UsernameIDPrincipal;

/**
 * Starts the enforcement point management endpoint with a file based management service and
 * hands it every request, bound to the authentication context of the request's user.
 */
public class EnforcementPointManagementServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private EnforcementPointManagementWebEndpoint m_endpoint;

	/**
	 * Creates the endpoint from the init-params <code>storageFile</code>, <code>moduleNames</code>,
	 * <code>authenticationSchemeNames</code> (both comma-separated) and, optionally,
	 * <code>wssBaseUrl</code>.
	 */
	@Override
	public void init() throws ServletException {
		FileEnforcementPointManagementService service = new FileEnforcementPointManagementService();
		service.setStorageFile(new File(getInitParameter("storageFile")));
		service.setModuleNames(getNames("moduleNames"));
		service.setAuthenticationSchemeNames(getNames("authenticationSchemeNames"));

		WSSUrlResolver urlResolver = new WSSUrlResolver();
		String wssBaseUrl = getInitParameter("wssBaseUrl");
		// A missing, empty or whitespace-only wssBaseUrl leaves the resolver without a base URL. A
		// value that is set is trimmed first.
		if (wssBaseUrl != null && wssBaseUrl.trim().length() > 0) urlResolver.setWssBaseUrl(wssBaseUrl.trim());

		m_endpoint = new EnforcementPointManagementWebEndpoint();
		m_endpoint.setManagementService(service);
		m_endpoint.setUrlResolver(urlResolver);
		m_endpoint.init();
	}

	private Set<String> getNames(String param) {
		Set<String> names = new LinkedHashSet<String>();
		// getInitParameter gives null for an absent param, and split would then throw. moduleNames
		// and authenticationSchemeNames must therefore be configured.
		for (String name : getInitParameter(param).split(",")) {
			// Blank entries are dropped, and duplicates collapse in first-seen order: " wms,
			// ,wfs,wms" gives [wms, wfs].
			if (name.trim().length() > 0) names.add(name.trim());
		}
		return names;
	}

	/**
	 * Hands the request to the endpoint, with the container's authenticated user bound as the
	 * current authentication context.
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if (req.getUserPrincipal() != null) {
			Subject subject = new Subject();
			// Only the container user's name is carried over, wrapped in a UsernameIDPrincipal.
			subject.getPrincipals().add(new UsernameIDPrincipal(req.getUserPrincipal().getName()));
			AuthenticationContextUtil.setCurrentAuthenticationContext(new AuthenticationContext(subject));
		}
		try {
			m_endpoint.serve(req, resp);
		} finally {
			// This runs in finally even when serve throws, so a reused container thread never
			// carries this user into a later request.
			AuthenticationContextUtil.setCurrentAuthenticationContext(null);
		}
	}

}
