/*
 * Tests the file-backed service against a storage file in a temporary folder, with wms and wfs as
 * module names and basic and form as scheme names. Most checks read through a second instance made
 * by newService, which shows that points survive only through the file. The tests cover querying,
 * sorting, paging, each validation rule, and that a refused save leaves the stored points as they
 * were.
 */
package org.n52.security.service.enforcement.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileEnforcementPointManagementServiceTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private File m_file;
	private FileEnforcementPointManagementService m_service;

	@Before
	public void setUp() {
		m_file = new File(m_folder.getRoot(), "points.ser");
		m_service = newService();
	}

	private FileEnforcementPointManagementService newService() {
		FileEnforcementPointManagementService service = new FileEnforcementPointManagementService();
		service.setStorageFile(m_file);
		service.setModuleNames(new HashSet<String>(Arrays.asList("wms", "wfs")));
		service.setAuthenticationSchemeNames(new HashSet<String>(Arrays.asList("basic", "form")));
		return service;
	}

	/**
	 * Every point gets the basic scheme, so scheme validation passes unless a test adds another
	 * scheme.
	 */
	private EnforcementPoint point(String id, String module, String endpoint) {
		EnforcementPoint ep = m_service.createEnforcementPoint(id);
		ep.setModule(module);
		ep.setEndpoint(endpoint);
		ep.addAuthenticationScheme("basic");
		return ep;
	}

	/**
	 * Renders ids in iteration order, e.g. "[a, c]".
	 */
	private String ids(Iterator<EnforcementPoint> points) {
		List<String> ids = new ArrayList<String>();
		while (points.hasNext()) ids.add(points.next().getId());
		return ids.toString();
	}

	@Test
	public void pointsAreQueriedSortedAndPagedFromTheFileByANewInstance() {
		m_service.saveEnforcementPoint(point("b", "wms", "http://x/1"));
		m_service.saveEnforcementPoint(point("a", "wfs", "http://x/2"));
		m_service.saveEnforcementPoint(point("c", "wms", "http://x/2"));
		m_service.saveEnforcementPoint(point("d", "wms", "http://x/2"));
		// Deleting d leaves a, b and c in the file.
		m_service.deleteEnforcementPointById("d");

		FileEnforcementPointManagementService reopened = newService();
		assertEquals(3, reopened.countEnforcementPoints());
		assertEquals(1, reopened.countEnforcementPointsWithProperties(new String[]{"module", "endpoint"}, new Object[]{"wms", "http://x/2"}));
		assertTrue(reopened.existsEnforcementPoint("a"));
		assertFalse(reopened.existsEnforcementPoint("d"));
		assertEquals("http://x/2", reopened.getEnforcementPointById("a").getEndpoint());
		assertNull(reopened.getEnforcementPointById("d"));
		// Without sort properties, the result comes in id order.
		assertEquals("[a, c]", ids(reopened.getEnforcementPointsWithProperty("endpoint", "http://x/2", -1, -1, null, null)));

		assertEquals("[c, a, b]", ids(reopened.getEnforcementPoints(-1, -1, new String[]{"endpoint", "module"}, new boolean[]{false, false})));
		assertEquals("[b, a, c]", ids(reopened.getEnforcementPoints(-1, -1, new String[]{"endpoint", "module"}, new boolean[]{true, true})));
		// tied points are all kept, in id order
		assertEquals("[b, c, a]", ids(reopened.getEnforcementPoints(-1, -1, new String[]{"module"}, new boolean[]{false})));
		// Over a, b, c, first=1 skips a and max=2 keeps b and c.
		assertEquals("[b, c]", ids(reopened.getEnforcementPoints(1, 2, null, null)));
		// first=2 with no limit keeps only c.
		assertEquals("[c]", ids(reopened.getEnforcementPoints(2, -1, null, null)));
	}

	@Test
	public void eachValidationRuleRefusesAPointAndLeavesTheStore() {
		m_service.saveEnforcementPoint(point("a", "wms", "http://x/1"));
		EnforcementPoint unknownScheme = point("e", "wms", "http://x/1");
		unknownScheme.addAuthenticationScheme("kerberos");
		// The points are refused for an empty id, an empty endpoint, the unknown module wcs, and
		// the unknown scheme kerberos, in that order.
		EnforcementPoint[] refused = {point("", "wms", "http://x/1"), point("e", "wms", ""), point("e", "wcs", "http://x/1"), unknownScheme};
		for (EnforcementPoint ep : refused) {
			try {
				m_service.saveEnforcementPoint(ep);
				fail("stored " + ep.getId() + " " + ep.getModule() + " " + ep.getEndpoint() + " " + ep.getAuthenticationSchemes());
			} catch (IllegalArgumentException e) {
				// A fresh instance reads the file, so this count proves nothing was written.
				assertEquals(1, newService().countEnforcementPoints());
			}
		}
	}

	@Test
	public void aRefusedUpdateLeavesTheStoredPointUnchanged() {
		m_service.saveEnforcementPoint(point("a", "wms", "http://x/1"));
		// The point read back is a separate object, so changing it alters nothing stored until a
		// save succeeds.
		EnforcementPoint ep = m_service.getEnforcementPointById("a");
		ep.setEndpoint("http://x/2");
		ep.setModule("wcs");
		try {
			m_service.saveEnforcementPoint(ep);
			fail();
		} catch (IllegalArgumentException e) {
			EnforcementPoint stored = m_service.getEnforcementPointById("a");
			assertEquals("wms", stored.getModule());
			assertEquals("http://x/1", stored.getEndpoint());
		}
	}

}
