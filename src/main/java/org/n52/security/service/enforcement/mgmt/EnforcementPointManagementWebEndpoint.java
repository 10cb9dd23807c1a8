/*
 * Serves a JSON management interface for enforcement points over HTTP. serve lower-cases parameter
 * keys, fills in a default content type and encoding, and picks a response type. It then hands the
 * request to the first PathCommand whose canProcess accepts the method and path. The commands are
 * built once in init from the management service and the URL resolver, so both setters must run
 * before init, and init before serve; until then no command matches and every request gets 404.
 * Each command reads the service and writes JSON or an error, and the create and update commands
 * merge client input into stored points before saving.
 */
package org.n52.security.service.enforcement.mgmt;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.common.subject.UsernameIDPrincipal;
import org.n52.security.common.util.ServletUtils;
import org.n52.security.common.util.StringUtils;
import org.n52.security.common.util.URLUtils;
import org.n52.security.service.web.WebEndpoint;

public class EnforcementPointManagementWebEndpoint implements WebEndpoint {

	/**
	 * Content type set on every successful JSON reply; MIMETYPE_JSON without a charset is used
	 * only for negotiation and for detecting a JSON request body.
	 */
	private static final String MIMETYPE_JSON_UTF8 = "text/json;charset=utf-8";
	private static final String MIMETYPE_JSON = "text/json";
	private static final String MIMETYPE_XML = "text/xml";

	/**
	 * Ordered handlers: serve stops at the first one that accepts a request, so a new command
	 * whose method and path overlap an existing one must be placed with that in mind.
	 */
	@SuppressWarnings("unchecked")
	private List<PathCommand> m_pathCommands = new ArrayList<PathCommand>();

	/**
	 * The same instance is handed to the GET commands in init, so the base URL that
	 * checkCreateFallbackResolver fills in on a request is visible to them without re-creating the
	 * commands.
	 */
	private WSSUrlResolver m_urlResolver;

	private EnforcementPointManagementService managementService;

	/**
	 * Clears first so that a repeated call rebuilds the handlers rather than duplicating them. The
	 * service and resolver are read at this point, so setter calls made after init do not reach
	 * existing commands.
	 */
	public void init() {
		m_pathCommands.clear();
		m_pathCommands.add(new GetEnforcementPointsCommand(
				getManagementService(), getUrlResolver()));
		m_pathCommands.add(new GetEnforcementPointCountCommand(
				getManagementService()));
		m_pathCommands.add(new GetEnforcementPointCommand(
				getManagementService(), getUrlResolver()));
		m_pathCommands
				.add(new UpdateEnforcementPointCommand(getManagementService()));
		m_pathCommands
				.add(new DeleteEnforcementPointCommand(getManagementService()));
		m_pathCommands
				.add(new CreateEnforcementPointCommand(getManagementService()));
	}

	public EnforcementPointManagementService getManagementService() {
		return this.managementService;
	}

	public void setManagementService(
			EnforcementPointManagementService managementService) {
		this.managementService = managementService;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void serve(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Keys are lower-cased, so ?FORMAT= and ?format= are treated alike by every command.
		Map parameters = getParameterMap(req);
		String encoding = getEncoding(req);
		String contentType = getContentType(req);
		// Derived from the format parameter and the Accept header; any mention of text/xml yields
		// XML, which is refused right below with 406.
		String acceptMimeType = getAcceptMimeType(req, parameters);

		if (!MIMETYPE_JSON.equals(acceptMimeType)) {
			resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
					"only text/json are accepted");
			return;
		}

		String path = getPath(req);
		String baseURL = ServletUtils.getServletLocation(req);

		// Must run before any command builds scheme URLs, because those rely on the resolver
		// having a base URL.
		checkCreateFallbackResolver(baseURL);

		JSON jsonInput;
		InputStream input;
		for (PathCommand command : m_pathCommands) {
			if (command.canProcess(req.getMethod(), path, contentType,
					parameters)) {
				input = req.getInputStream();
				// Only a body declared as text/json, with or without a charset, is parsed;
				// otherwise the bodiless overload is called. The PUT and POST commands override
				// only the JSON overload, so without a text/json content type they fall to the
				// base default and answer 406. Likewise, a GET sent with a text/json content type
				// gets 406.
				if (contentType.startsWith(MIMETYPE_JSON) && input != null) {
					// The whole body is read into a string using the request encoding and then
					// parsed, so the result may be a JSON object or a JSON array.
					jsonInput = JSONSerializer.toJSON(StringUtils.streamToString(input, encoding));
					command.process(req.getMethod(), path, parameters,
							acceptMimeType, baseURL, resp, jsonInput);
				} else {
					command.process(req.getMethod(), path, parameters,
							acceptMimeType, baseURL, resp);
				}
				// First match wins; later commands are not consulted even if they would also
				// accept the request.
				return;
			}
		}

		resp.sendError(HttpServletResponse.SC_NOT_FOUND, "resource not found");
	}

	private String getContentType(HttpServletRequest req) {
		String contentType = req.getContentType();
		if (contentType == null) {
			// A missing header is treated as a form post, so the body is never parsed as JSON.
			contentType = "application/x-www-form-urlencoded";
		}
		return contentType;
	}

	private String getEncoding(HttpServletRequest req) {
		String encoding = req.getCharacterEncoding();
		if (encoding == null) {
			encoding = "UTF-8";
		}
		return encoding;
	}

	private Map getParameterMap(HttpServletRequest req) {
		@SuppressWarnings("unchecked")
		Map orgMap = req.getParameterMap();
		// Values stay as the container's String arrays; if two keys differ only in case, whichever
		// is iterated later replaces the other.
		Map smallCapsMap = new HashMap();
		Iterator entries = orgMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry param = (Map.Entry) entries.next();
			smallCapsMap.put(((String) param.getKey()).toLowerCase(),
					param.getValue());
		}
		return smallCapsMap;
	}

	private String getPath(HttpServletRequest req) {
		String pathInfo = req.getPathInfo();
		if (pathInfo == null) {
			// A request to the servlet root maps to "/", which no command accepts, so it ends in
			// 404.
			pathInfo = "/";
		}
		return pathInfo;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private String getAcceptMimeType(HttpServletRequest req, Map params) {
		// A missing parameter comes back as "" rather than null, so only the contains check
		// decides.
		String format = PathCommand.getFirstValueFromParameterMap(params, "format");
		String acceptHeader = req.getHeader("accept");
		if (format != null && format.contains(MIMETYPE_XML)
				|| (acceptHeader != null && acceptHeader
						.contains(MIMETYPE_XML))) {
			return MIMETYPE_XML;
		} else {
			return MIMETYPE_JSON;
		}
	}

	public void setUrlResolver(WSSUrlResolver urlResolver) {
		this.m_urlResolver = urlResolver;
	}

	private WSSUrlResolver getUrlResolver() {
		return this.m_urlResolver;
	}

	/**
	 * Derives the WSS base URL from the servlet's context path if the
	 * resolver has none configured.
	 */
	private WSSUrlResolver checkCreateFallbackResolver(String baseURLString) {
		// A configured base URL is kept as it is. The derivation below runs only while none is
		// set, and once it has set one, later requests return here.
		if (this.m_urlResolver.isBaseUrlSet()) {
			return this.m_urlResolver;
		}

		URL baseUrl;
		try {
			baseUrl = new URL(baseURLString);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(baseURLString);
		}

		String baseUrlPath = baseUrl.getPath();
		// Keeps only the first path segment as the context path; for example, a servlet location
		// path of "/wss/mgmt" gives "/wss", which is then combined with the original protocol,
		// host and port.
		String contextPath = baseUrlPath.substring(0,
				baseUrlPath.indexOf('/', 1));

		URL contextPathUrl;
		try {
			contextPathUrl = URLUtils.removeDefaultPort(new URL(baseUrl
					.getProtocol(), baseUrl.getHost(), baseUrl.getPort(),
					contextPath));
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}

		// Writes into the shared resolver, so the fallback is computed from the first request that
		// reaches serve.
		this.m_urlResolver.setWssBaseUrl(contextPathUrl.toExternalForm());
		return this.m_urlResolver;
	}

	/**
	 * Base for all route handlers. Both process overloads default to 406, so a subclass answers
	 * only on the overload it overrides: the plain one for bodiless requests, or the JSON one when
	 * serve parsed a text/json body.
	 */
	private static abstract class PathCommand {

		private EnforcementPointManagementService m_managementService;

		public PathCommand(EnforcementPointManagementService managementService) {
			this.m_managementService = managementService;
		}

		public abstract boolean canProcess(String method, String path,
				String contentType, @SuppressWarnings("rawtypes") Map parameters);

		@SuppressWarnings("rawtypes")
		public void process(String method, String path, Map parameters,
				String acceptMimeType, String baseURL, HttpServletResponse resp)
				throws IOException {
			writeNotAcceptedError(resp);
		}

		@SuppressWarnings("rawtypes")
		public void process(String method, String path, Map parameters,
				String acceptMimeType, String baseURL,
				HttpServletResponse resp, JSON jsonInput) throws IOException {
			writeNotAcceptedError(resp);
		}

		protected void writeNotAcceptedError(HttpServletResponse resp)
				throws IOException {
			resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
					"not accepted");
		}

		/**
		 * Used for the paging parameters; a missing value arrives as "" and, like any non-numeric
		 * text, yields defValue.
		 */
		protected int parseInt(String inparam, int defValue) {
			try {
				return Integer.parseInt(inparam);
			} catch (NumberFormatException e) {
				return defValue;
			}
		}

		/**
		 * Returns the capture groups in order when the whole path matches the regex, and an empty
		 * array otherwise, which callers answer with 406.
		 */
		protected String[] getGroups(String regex, String path) {
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(path);
			if (matcher.matches()) {
				String[] resultgroups = new String[matcher.groupCount()];
				for (int i = 1; i <= matcher.groupCount(); i++) {
					resultgroups[i - 1] = matcher.group(i);
				}
				return resultgroups;
			} else {
				return new String[0];
			}
		}

		/**
		 * Copies the editable fields from updateEp onto originalEp but not the id, so the target
		 * keeps its own identity. A creation also stamps createdAt and createdBy, and every call
		 * stamps changedAt and changedBy. The authenticated user's name takes precedence over
		 * names supplied in the input; only unauthenticated calls take createdBy and changedBy
		 * from updateEp.
		 */
		protected void mergeEnforcementPoints(EnforcementPoint originalEp,
				EnforcementPoint updateEp, boolean isCreation) {

			originalEp.setActivated(updateEp.isActivated());
			originalEp.setAuthenticationSchemes(updateEp
					.getAuthenticationSchemes());

			AuthenticationContext ctx = AuthenticationContextUtil
					.getCurrentAuthenticationContext();

			if (isCreation) {
				originalEp.setCreatedAt(new Date());
				if (ctx != null && ctx.isAuthenticated()) {
					// Takes the name of the subject's first UsernameIDPrincipal, relying on an
					// authenticated subject carrying at least one.
					originalEp
							.setCreatedBy(ctx
									.getSubject().getPrincipals(
											UsernameIDPrincipal.class)
									.iterator().next().getName());
				} else {
					originalEp.setCreatedBy(updateEp.getCreatedBy());
				}
			}

			originalEp.setChangedAt(new Date());
			if (ctx != null && ctx.isAuthenticated()) {
				originalEp.setChangedBy(ctx.getSubject()
						.getPrincipals(UsernameIDPrincipal.class).iterator()
						.next().getName());
			} else {
				originalEp.setChangedBy(updateEp.getChangedBy());
			}

			originalEp.setDescription(updateEp.getDescription());
			originalEp.setEndpoint(updateEp.getEndpoint());
			originalEp.setEndpointPolicyId(updateEp.getEndpointPolicyId());
			originalEp.setModule(updateEp.getModule());
			originalEp.setProperties(updateEp.getProperties());

		}

		protected EnforcementPointManagementService getManagementService() {
			return this.m_managementService;
		}

		/**
		 * Returns the first value for a lower-case key. It returns "" when the key is absent, the
		 * array is empty, or the value is not a String array, so callers must test for empty text
		 * rather than only for null.
		 */
		static String getFirstValueFromParameterMap(
				@SuppressWarnings("rawtypes") Map parameters, String key) {
			try {
				String[] parameterValues = (String[]) parameters.get(key);
				return parameterValues[0];
			} catch (Exception e) {
				return "";
			}
		}

	}

	/**
	 * Answers GET /enforcementpoints/count with {"count": n}. It counts all points or, when an
	 * endpoint parameter is given, only those whose endpoint property equals it.
	 */
	private static class GetEnforcementPointCountCommand extends PathCommand {
		private static final String ENDPOINT = "endpoint";

		public GetEnforcementPointCountCommand(
				EnforcementPointManagementService managementService) {
			super(managementService);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public boolean canProcess(String method, String path,
				String contentType, Map parameters) {
			return "GET".equals(method)
					&& "/enforcementpoints/count".equals(path);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void process(String method, String path, Map parameters,
				String acceptMimeType, String baseURL, HttpServletResponse resp)
				throws IOException {
			int count;
			String endpoint = getFirstValueFromParameterMap(parameters, ENDPOINT);
			if (endpoint == null || endpoint.length() == 0) {
				count = getManagementService().countEnforcementPoints();
			} else {
				count = getManagementService()
						.countEnforcementPointsWithProperty(ENDPOINT, endpoint);
			}

			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONObject response = new JSONObject();
				response.element("count", count);
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
			}

		}

	}

	/**
	 * Lists points for GET /enforcementpoints, with optional filtering by endpoint, paging via
	 * first and max, and sorting. It returns a JSON array of summaries, each with a self URL and
	 * scheme URLs.
	 */
	private static class GetEnforcementPointsCommand extends PathCommand {

		private final static String SORT = "sort";
		private final static String MAX = "max";
		private final static String FIRST = "first";
		private static final String ENDPOINT = "endpoint";
		private WSSUrlResolver m_wssUrlResolver;

		public GetEnforcementPointsCommand(
				EnforcementPointManagementService managementService,
				WSSUrlResolver wssUrlResolver) {
			super(managementService);
			this.m_wssUrlResolver = wssUrlResolver;
		}

		@SuppressWarnings("rawtypes")
		public boolean canProcess(String method, String path,
				String contentType, Map parameters) {
			return "GET".equals(method) && "/enforcementpoints".equals(path);
		}

		@SuppressWarnings("rawtypes")
		public void process(String method, String path, Map parameters,
				String acceptMimeType, String baseURL, HttpServletResponse resp)
				throws IOException {

			String endpoint = getFirstValueFromParameterMap(parameters, ENDPOINT);
			
			// Absent or non-numeric values become -1 before they are handed to the service.
			int first = parseInt(getFirstValueFromParameterMap(parameters, FIRST), -1);
			int max = parseInt(getFirstValueFromParameterMap(parameters, MAX), -1);

			String sort = getFirstValueFromParameterMap(parameters, SORT);
			String[] sortparts;
			String[] sortpart;
			String[] sortprops = null;
			boolean[] order = null;

			// sort is a comma-separated list of "property direction" items. For example, "module
			// asc,endpoint desc" gives sortprops [module, endpoint] and order [true, false], while
			// "id" alone counts as ascending. Any direction other than exactly "asc" is
			// descending.
			if (sort != null && sort.length() > 0) {
				sortparts = sort.split(",");
				sortprops = new String[sortparts.length];
				order = new boolean[sortparts.length];

				for (int i = 0; i < sortparts.length; i++) {
					sortpart = sortparts[i].split(" ");
					sortprops[i] = sortpart[0];
					order[i] = sortpart.length < 2 || "asc".equals(sortpart[1]);
				}
			}

			// Empty arrays rather than null reach the service when no sort is given.
			sortprops = sortprops == null ? new String[0] : sortprops;
			order = order == null ? new boolean[0] : order;

			Iterator<EnforcementPoint> eps;

			if (endpoint == null || endpoint.length() == 0) {
				eps = getManagementService().getEnforcementPoints(first, max,
						sortprops, order);
			} else {
				eps = getManagementService().getEnforcementPointsWithProperty(
						ENDPOINT, endpoint, first, max, sortprops, order);
			}
			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONArray response = new JSONArray();
				EnforcementPoint ep;
				JSONObject jsonEp;
				while (eps.hasNext()) {
					ep = eps.next();
					jsonEp = new JSONObject();
					// The self link has the same form as the path accepted by
					// GetEnforcementPointCommand and is prefixed with the servlet location.
					jsonEp.element("url", baseURL
							+ "/enforcementpoints/enforcementpoint/"
							+ ep.getId());
					jsonEp.element("id", ep.getId());
					jsonEp.element("module", ep.getModule());
					jsonEp.element(ENDPOINT, ep.getEndpoint());
					jsonEp.element("createdBy", ep.getCreatedBy());
					jsonEp.element("authenticationSchemes",
							ep.getAuthenticationSchemes());

					jsonEp.element("authenticationSchemeUrls", m_wssUrlResolver.buildSchemeUrls(ep));

					response.element(jsonEp);

				}
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
			}
		}

	}

	/**
	 * Returns one point as a JSON array holding its full bean serialisation plus its scheme URLs,
	 * or an empty array when the id is unknown.
	 */
	private static class GetEnforcementPointCommand extends PathCommand {

		private WSSUrlResolver m_wssUrlResolver;

		public GetEnforcementPointCommand(
				EnforcementPointManagementService managementService,
				WSSUrlResolver wssUrlResolver) {
			super(managementService);
			this.m_wssUrlResolver = wssUrlResolver;
		}

		public boolean canProcess(String method, String path,
				String contentType, Map parameters) {
			return "GET".equals(method)
					&& path.startsWith("/enforcementpoints/enforcementpoint/");
		}

		@SuppressWarnings("unchecked")
		public void process(String method, String path, Map parameters,
				String acceptMimeType, String baseURL, HttpServletResponse resp)
				throws IOException {

			// The group takes everything after the prefix up to the next slash; for example,
			// "/enforcementpoints/enforcementpoint/ep1/extra" gives "ep1", and a path ending right
			// at the prefix gives "".
			String[] ids = getGroups(
					"/enforcementpoints/enforcementpoint/((?:[\\w]|[^/])*).*",
					path);
			if (ids.length == 0) {
				writeNotAcceptedError(resp);
				return;
			}
			String id = ids[0];

			EnforcementPoint ep = getManagementService().getEnforcementPointById(
					id);
			JSONObject jsonEp;
			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONArray response = new JSONArray();
				if (ep != null) {
					// Serialises every bean property of the point, unlike the list view, which
					// picks selected fields.
					jsonEp = (JSONObject) JSONSerializer.toJSON(ep);

					jsonEp.element("authenticationSchemeUrls", m_wssUrlResolver.buildSchemeUrls(ep));

					response.element(jsonEp);
				}
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
			}
		}

	}

	/**
	 * Handles DELETE /enforcementpoints/enforcementpoint/{id}: removes the point through the
	 * service, then replies {"status":"success"}.
	 */
	private static class DeleteEnforcementPointCommand extends PathCommand {

		public DeleteEnforcementPointCommand(
				EnforcementPointManagementService managementService) {
			super(managementService);
		}

		public boolean canProcess(String method, String path,
				String contentType, Map parameters) {
			return "DELETE".equals(method)
					&& path.startsWith("/enforcementpoints/enforcementpoint/");
		}

		@SuppressWarnings("unchecked")
		public void process(String method, String path, Map parameters,
				String acceptMimeType, String baseURL, HttpServletResponse resp)
				throws IOException {

			String[] ids = getGroups(
					"/enforcementpoints/enforcementpoint/((?:[\\w]|[^/])*).*",
					path);
			if (ids.length == 0) {
				writeNotAcceptedError(resp);
				return;
			}
			String id = ids[0];

			getManagementService().deleteEnforcementPointById(id);

			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONObject response = new JSONObject();
				response.element("status", "success");
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
			}
		}

	}

	/**
	 * Handles PUT /enforcementpoints/enforcementpoint/{id} with a text/json body. It loads the
	 * stored point and answers 404 if it is absent; otherwise it maps the body onto an
	 * EnforcementPoint, merges it in and saves.
	 */
	private static class UpdateEnforcementPointCommand extends PathCommand {

		public UpdateEnforcementPointCommand(
				EnforcementPointManagementService managementService) {
			super(managementService);
		}

		public boolean canProcess(String method, String path,
				String contentType, Map parameters) {
			return "PUT".equals(method)
					&& path.startsWith("/enforcementpoints/enforcementpoint/");
		}

		@SuppressWarnings("unchecked")
		public void process(String method, String path, Map parameters,
				String acceptMimeType, String baseURL,
				HttpServletResponse resp, JSON jsonInput) throws IOException {
			String[] ids = getGroups(
					"/enforcementpoints/enforcementpoint/((?:[\\w]|[^/])*).*",
					path);
			if (ids.length == 0) {
				writeNotAcceptedError(resp);
				return;
			}
			String id = ids[0];

			EnforcementPoint ep = getManagementService().getEnforcementPointById(
					id);

			if (ep == null) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND, "endpoint "
						+ id + " not found");
				return;
			}

			JsonConfig jsonConfig = new JsonConfig();
			// The root class makes json-lib build an EnforcementPoint instead of a generic bean.
			jsonConfig.setRootClass(EnforcementPoint.class);
			EnforcementPoint epInput = (EnforcementPoint) JSONSerializer
					.toJava(jsonInput, jsonConfig);

			// Any id in the body is ignored; the id in the path decides which point is changed.
			this.mergeEnforcementPoints(ep, epInput, false);

			getManagementService().saveEnforcementPoint(ep);

			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONObject response = new JSONObject();
				response.element("status", "success");
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
			}

		}
	}

	/**
	 * Handles POST /enforcementpoints with a text/json object body, creating a point under the id
	 * given in the body. An id that already exists is refused with 403, and the message points
	 * clients to PUT.
	 */
	private static class CreateEnforcementPointCommand extends PathCommand {

		public CreateEnforcementPointCommand(
				EnforcementPointManagementService managementService) {
			super(managementService);
		}

		@SuppressWarnings("rawtypes")
		public boolean canProcess(String method, String path,
				String contentType, Map parameters) {
			return "POST".equals(method) && path.equals("/enforcementpoints");
		}

		@SuppressWarnings("unchecked")
		public void process(String method, String path, Map parameters,
				String acceptMimeType, String baseURL,
				HttpServletResponse resp, JSON jsonInput) throws IOException {
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setRootClass(EnforcementPoint.class);
			EnforcementPoint newEp = (EnforcementPoint) JSONSerializer
					.toJava(jsonInput, jsonConfig);
			if (getManagementService().existsEnforcementPoint(newEp.getId())) {
				resp.sendError(
						HttpServletResponse.SC_FORBIDDEN,
						"use PUT /enforcementpoints/enforcementpoint/{id} to change already existing enforcement points");
				return;
			}

			// The service creates the stored point first; the input's fields are merged in
			// afterwards and then saved.
			EnforcementPoint createdEp = getManagementService()
					.createEnforcementPoint(newEp.getId());

			JSONObject jsonInputAsObject = (JSONObject) jsonInput;
			// This key is read from the raw JSON rather than the mapped bean. It is added as a
			// property before the merge so that mergeEnforcementPoints carries it over to the
			// created point.
			if (jsonInputAsObject.containsKey("redirectionAuthenticationScheme")) {
				newEp.addProperty("redirectionAuthenticationScheme",
						jsonInputAsObject
								.getString("redirectionAuthenticationScheme"));
			}

			this.mergeEnforcementPoints(createdEp, newEp, true);

			getManagementService().saveEnforcementPoint(createdEp);

			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONObject response = new JSONObject();
				response.element("status", "success");
				// The returned URL is the one the GET, PUT and DELETE commands accept for this
				// point.
				response.element("url", baseURL
						+ "/enforcementpoints/enforcementpoint/" + newEp.getId());
				resp.setContentType(MIMETYPE_JSON_UTF8);

				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
			}

		}
	}

}
