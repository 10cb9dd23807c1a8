/*
 * Keeps the configured module and authentication scheme names and turns the single-property and
 * unfiltered count, exists and listing calls into calls of the multi-property count and listing
 * methods, which subclasses supply. Null or empty filters become empty arrays, which apply no
 * filter. The protected accept method tests one point against parallel property and value arrays
 * by reading bean properties. validate checks a point's id, endpoint, module and schemes against
 * the configured names.
 */
package org.n52.security.service.enforcement.mgmt;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEnforcementPointManagementService implements EnforcementPointManagementService {
	
	private static final Logger LOG = LoggerFactory.getLogger(AbstractEnforcementPointManagementService.class);

	/**
	 * Insertion-ordered sets; the getters and setters below copy them, so their callers never
	 * share these instances with the service.
	 */
	protected Set<String> m_authenticationSchemeNames = new LinkedHashSet<String>();
	protected Set<String> m_moduleNames = new LinkedHashSet<String>();
	
	public Set<String> getAuthenticationSchemeNames() {
		return new LinkedHashSet<String>(m_authenticationSchemeNames);
	}

	public Set<String> getModuleNames() {
		return new LinkedHashSet<String>(m_moduleNames);
	}

	public void setAuthenticationSchemeNames(Set<String> authenticationSchemeNames) {
		// A null argument leaves no allowed schemes, so validate then rejects any point that lists
		// a scheme.
		m_authenticationSchemeNames = (authenticationSchemeNames != null) ? new LinkedHashSet<String>(authenticationSchemeNames) : new LinkedHashSet<String>(); 
	}

	public void setModuleNames(Set<String> moduleNames) {
		// A null argument leaves no module names, so validate then rejects every point.
		m_moduleNames = (moduleNames != null) ? new LinkedHashSet<String>(moduleNames) : new LinkedHashSet<String>();
	}
	
	public int countEnforcementPoints() {
		return countEnforcementPointsWithProperties(new String[0], new Object[0]);
	}

	public int countEnforcementPointsWithProperty(String property, Object value) {
		// A null or empty property name drops the filter, so every point is counted.
		if (property == null || property.length() == 0) return countEnforcementPointsWithProperties(new String[0], new Object[0]);
		return countEnforcementPointsWithProperties(new String[]{property}, new Object[]{value});
	}

	public boolean existsEnforcementPoint(String id) {
		// Looks up the bean property named id through the same filter path.
		return existsEnforcementPointWithProperty("id", id);
	}

	public boolean existsEnforcementPointWithProperties(String[] properties, Object[] values) {
		// Null arrays become empty ones, which apply no filter; any count above zero means a
		// match.
		return countEnforcementPointsWithProperties((properties == null) ? new String[0] : properties, (values == null) ? new Object[0] : values) > 0;
	}

	public boolean existsEnforcementPointWithProperty(String property, Object value) {
		if (property == null || property.length() == 0) return existsEnforcementPointWithProperties(new String[0], new Object[0]);
		return existsEnforcementPointWithProperties(new String[]{property}, new Object[]{value});
	}

	public Iterator<EnforcementPoint> getEnforcementPointsWithProperty(String property, Object value, int first, int max, String[] sortByProperties, boolean[] sortDirection) {
		if (property == null || property.length() == 0) return getEnforcementPointsWithProperties(new String[0], new Object[0], first, max, sortByProperties, sortDirection);
		return getEnforcementPointsWithProperties(new String[]{property}, new Object[]{value}, first, max, sortByProperties, sortDirection);
	}

	public Iterator<EnforcementPoint> getEnforcementPoints(int first, int max, String[] sortByProperties, boolean[] sortDirection) {
		return getEnforcementPointsWithProperties(new String[0], new Object[0], first, max, sortByProperties, sortDirection);
	}

	protected boolean accept(EnforcementPoint ep, String[] properties, Object[] values) {
		// No properties means the point matches unconditionally.
		if (properties == null || properties.length == 0) return true;
		for (int i = 0; i < properties.length; ++i) {
			try {
				// Reads the named bean property through Commons BeanUtils property access.
				Object val = BeanUtilsBean.getInstance().getPropertyUtils().getProperty(ep, properties[i]);
				// Matches on identical references or equals; a null value only matches a null
				// property, so value "x" against a null property rejects the point.
				if (values[i] != val && (values[i] == null || ! values[i].equals(val))) return false;
			} catch (Exception e) {
				// Any failure to read the property, such as an unknown name, counts as a mismatch
				// rather than an error.
				LOG.warn("Cannot access property <" + properties[i] + ">", e);
				return false;
			}
		}
		return true;
	}

	protected void validate(EnforcementPoint ep) {
		if (ep.getId() == null || ep.getId().length() == 0) throw new IllegalArgumentException("An enforcement point must have an id: " + ep);
		if (ep.getEndpoint() == null || ep.getEndpoint().length() == 0) throw new IllegalArgumentException("An enforcement point must have an endpoint: " + ep);
		// The module must be one of the configured names.
		if (! getModuleNames().contains(ep.getModule())) throw new IllegalArgumentException("Enforcement point has an invalid module name <" + ep.getModule() + ">: " + ep);
		
		Set<String> allowed = getAuthenticationSchemeNames();
		// Each scheme on the point must be configured; a point with no schemes passes this check.
		Iterator<String> authit = ep.getAuthenticationSchemes().iterator();
		while (authit.hasNext()) {
			String name = authit.next();
			if (! allowed.contains(name)) throw new IllegalArgumentException("Enforcement point has an invalid authentication scheme name <" + name + ">: " + ep);
		}
		
	}

}
