/*
 * Starts the real webapp in an embedded Jetty for each test and drives the management endpoint
 * over HTTP with JSON bodies. An override descriptor points the servlet's storage file into a
 * fresh temporary folder and optionally sets wssBaseUrl. Each test calls start first. call then
 * records every response status in m_status for the next assertion, and stop shuts Jetty down
 * after each test. Together the tests pin down creation, reading, filtering, sorting, paging,
 * counting, updating, deleting, content negotiation, createdBy and the scheme URLs.
 */
package org.n52.security.service.enforcement.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.n52.security.common.util.StringUtils;

/**
 * Runs the webapp of src/main/webapp in an embedded Jetty, its storage file in a temporary folder.
 */
public class EnforcementPointManagementServletTest {

	private static final String POINTS = "/enforcementpoints";
	/**
	 * A single point's path is this prefix followed by its id, e.g.
	 * /enforcementpoints/enforcementpoint/p1.
	 */
	private static final String POINT = POINTS + "/enforcementpoint/";

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Server m_server;
	private String m_host;
	/**
	 * Holds only the status of the latest call, so each status assertion refers to the call just
	 * before it.
	 */
	private int m_status;

	private void start(String wssBaseUrl) throws Exception {
		// Only storageFile and wssBaseUrl are overridden. The servlet's other init-params stay as
		// the webapp's own descriptor sets them.
		String params = param("storageFile", new File(m_folder.getRoot(), "points.ser").getPath());
		if (wssBaseUrl != null) params += param("wssBaseUrl", wssBaseUrl);
		File override = m_folder.newFile("override-web.xml");
		OutputStream out = new FileOutputStream(override);
		// The servlet-name mgmt has to match the webapp's servlet for the override to apply to it.
		out.write(("<web-app><servlet><servlet-name>mgmt</servlet-name>" + params + "</servlet></web-app>").getBytes("UTF-8"));
		out.close();

		WebAppContext context = new WebAppContext("src/main/webapp", "/security");
		context.addOverrideDescriptor(override.getPath());
		// the test's own users: a request with their Basic credentials is authenticated
		UserStore users = new UserStore();
		users.addUser("alice", Credential.getCredential("secret"), new String[]{"user"});
		HashLoginService login = new HashLoginService("test");
		login.setUserStore(users);
		context.getSecurityHandler().setLoginService(login);
		context.getSecurityHandler().setAuthenticator(new BasicAuthenticator());
		// Port 0 lets the system pick a free port. That port is known only after start, and it is
		// read back from the connector.
		m_server = new Server(0);
		m_server.setHandler(context);
		m_server.start();
		m_host = "http://localhost:" + ((ServerConnector) m_server.getConnectors()[0]).getLocalPort();
	}

	private static String param(String name, String value) {
		return "<init-param><param-name>" + name + "</param-name><param-value>" + value + "</param-value></init-param>";
	}

	@After
	public void stop() throws Exception {
		m_server.stop();
	}

	/**
	 * Sends a request to the endpoint, with a text/json body when <code>json</code> is given and
	 * the headers given as name, value pairs; keeps the status and returns the body.
	 */
	private String call(String method, String path, String json, String... headers) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(m_host + "/security/mgmt" + path).openConnection();
		con.setRequestMethod(method);
		// Headers come as name, value pairs, so an odd count would run past the array.
		for (int i = 0; i < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (json != null) {
			con.setDoOutput(true);
			// text/json is a content type the endpoint accepts, while text/plain gets 406.
			con.setRequestProperty("Content-Type", "text/json");
			con.getOutputStream().write(json.getBytes("UTF-8"));
		}
		m_status = con.getResponseCode();
		// HttpURLConnection throws from getInputStream for error statuses, so the error stream is
		// read instead. An empty error body may be null and is then returned as "".
		InputStream in = (m_status < 400) ? con.getInputStream() : con.getErrorStream();
		return (in == null) ? "" : StringUtils.streamToString(in, "UTF-8");
	}

	private void create(String id, String module, String endpoint) throws IOException {
		// Every point made here carries exactly the basic scheme, which gives its read result a
		// "basic" scheme URL.
		call("POST", POINTS, "{\"id\":\"" + id + "\",\"module\":\"" + module + "\",\"endpoint\":\"" + endpoint + "\",\"authenticationSchemes\":[\"basic\"]}");
	}

	private JSONObject read(String id) throws IOException {
		// A read answers with a JSON array, so this helper assumes the point exists and takes the
		// first element.
		return JSONArray.fromObject(call("GET", POINT + id, null)).getJSONObject(0);
	}

	@Test
	public void createStoresThePointAndRefusesAnExistingId() throws Exception {
		start(null);
		// redirectionAuthenticationScheme is sent at the top level but is read back inside
		// properties.
		String json = "{\"id\":\"p1\",\"module\":\"wms\",\"endpoint\":\"http://x/wms\",\"authenticationSchemes\":[\"basic\",\"form\"],"
				+ "\"properties\":{\"k\":\"v\"},\"createdBy\":\"bob\",\"redirectionAuthenticationScheme\":\"form\"}";
		JSONObject created = JSONObject.fromObject(call("POST", POINTS, json));
		// The created point's management URL is rooted at the host and port the request reached.
		assertEquals(m_host + "/security/mgmt" + POINT + "p1", created.getString("url"));
		JSONObject ep = read("p1");
		assertEquals("bob", ep.getString("createdBy"));
		assertEquals("form", ep.getJSONObject("properties").getString("redirectionAuthenticationScheme"));
		assertEquals("v", ep.getJSONObject("properties").getString("k"));
		assertEquals(2, ep.getJSONArray("authenticationSchemes").size());

		// The same id posted again is refused with 403 and does not overwrite the point.
		call("POST", POINTS, json);
		assertEquals(403, m_status);
	}

	@Test
	public void createdByNamesTheAuthenticatedUser() throws Exception {
		start(null);
		String basic = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes("UTF-8"));
		// alice:secret matches the user added in start. The servlet binds alice, so the stored
		// createdBy is alice and the body's bob is ignored. Without credentials, bob is kept.
		call("POST", POINTS, "{\"id\":\"p1\",\"module\":\"wms\",\"endpoint\":\"http://x\",\"createdBy\":\"bob\"}", "Authorization", basic);
		assertEquals("alice", read("p1").getString("createdBy"));
	}

	@Test
	public void aPointThatValidateRefusesIsNotStored() throws Exception {
		start(null);
		// wcs is not a configured module, so validation refuses the point and it is never stored.
		create("p1", "wcs", "http://x");
		assertEquals("[]", call("GET", POINT + "p1", null));
	}

	@Test
	public void listFiltersSortsAndPages() throws Exception {
		start(null);
		create("p1", "wms", "http://x/a");
		create("p2", "wfs", "http://x/b");
		create("p3", "wms", "http://x/a");
		create("p4", "wms", "http://x/a");
		// The endpoint filter keeps p1, p3 and p4. Sorting by id descending gives p4, p3, p1, then
		// first=1 skips p4 and max=2 leaves p3 and p1.
		JSONArray list = JSONArray.fromObject(call("GET", POINTS + "?endpoint=http://x/a&sort=id%20desc&first=1&max=2", null));
		assertEquals(2, list.size());
		JSONObject ep = list.getJSONObject(0);
		assertEquals("p3", ep.getString("id"));
		assertEquals("p1", list.getJSONObject(1).getString("id"));
		assertEquals(m_host + "/security/mgmt" + POINT + "p3", ep.getString("url"));
		// Without wssBaseUrl, the scheme URL is rooted at the webapp's /security context.
		assertEquals(m_host + "/security/service/p3/basic", ep.getJSONObject("authenticationSchemeUrls").getString("basic"));
	}

	@Test
	public void countWithAndWithoutEndpoint() throws Exception {
		start(null);
		create("p1", "wms", "http://x/a");
		create("p2", "wfs", "http://x/b");
		assertEquals(2, JSONObject.fromObject(call("GET", POINTS + "/count", null)).getInt("count"));
		assertEquals(1, JSONObject.fromObject(call("GET", POINTS + "/count?endpoint=http://x/b", null)).getInt("count"));
	}

	@Test
	public void readGivesThePointWithItsSchemeUrlsOrNothing() throws Exception {
		start(null);
		create("p1", "wms", "http://x/a");
		JSONObject ep = read("p1");
		assertEquals("http://x/a", ep.getString("endpoint"));
		assertEquals(m_host + "/security/service/p1/basic", ep.getJSONObject("authenticationSchemeUrls").getString("basic"));
		// An unknown id reads as an empty array, not as a 404.
		assertEquals("[]", call("GET", POINT + "p2", null));
	}

	@Test
	public void schemeUrlsUseTheConfiguredBaseUrl() throws Exception {
		start("http://wss.example.org/wss");
		create("p1", "wms", "http://x/a");
		assertEquals("http://wss.example.org/wss/service/p1/basic", read("p1").getJSONObject("authenticationSchemeUrls").getString("basic"));
	}

	@Test
	public void updateChangesAnExistingPoint() throws Exception {
		start(null);
		create("p1", "wms", "http://x/a");
		// The update replaces the whole point, so authenticationSchemes, left out of the body,
		// ends up empty.
		call("PUT", POINT + "p1", "{\"module\":\"wfs\",\"endpoint\":\"http://x/b\",\"changedBy\":\"carol\"}");
		assertEquals(200, m_status);
		JSONObject ep = read("p1");
		assertEquals("wfs", ep.getString("module"));
		assertEquals("http://x/b", ep.getString("endpoint"));
		assertEquals("carol", ep.getString("changedBy"));
		assertEquals(0, ep.getJSONArray("authenticationSchemes").size());

		call("PUT", POINT + "p2", "{\"module\":\"wfs\",\"endpoint\":\"http://x/b\"}");
		// An update does not create a missing point. It answers 404.
		assertEquals(404, m_status);
	}

	@Test
	public void deleteRemovesThePoint() throws Exception {
		start(null);
		create("p1", "wms", "http://x/a");
		call("DELETE", POINT + "p1", null);
		assertEquals(200, m_status);
		assertEquals("[]", call("GET", POINT + "p1", null));
	}

	@Test
	public void negotiationAndUnknownPaths() throws Exception {
		start(null);
		// text/xml is refused with 406 whether it is asked for by a format parameter or by an
		// Accept header.
		call("GET", POINTS + "?format=text/xml", null);
		assertEquals(406, m_status);
		call("GET", POINTS, null, "Accept", "text/xml");
		assertEquals(406, m_status);
		call("POST", POINTS, null, "Content-Type", "text/plain");
		assertEquals(406, m_status);
		call("GET", "/unknown", null);
		assertEquals(404, m_status);
		// With no format and no Accept header, the answer is a JSON array.
		assertTrue(call("GET", POINTS, null).startsWith("["));
	}

}
