package org.n52.security.service.enforcement.mgmt;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 
 * A representation of an enforcement point.<br>
 * <br>
 * <strong>Properties overview:</strong><br>
 * <table border=1>
 * <tr><th>PROPERTY<th>TYPE<th>USE</tr>
 * <tr><td>id<td>String<td>Unique identifier of the enforcement point</tr>
 * <tr><td>activated<td>boolean<td>Whether the point is activated or not</tr>
 * <tr><td>description<td>String<td>A custom description of the point</tr>
 * <tr><td>module<td>String<td>Name of the module which implements the point</tr>
 * <tr><td>endpoint<td>String<td>Endpoint uri of the point</tr>
 * <tr><td>endpointPolicyId<td>String<td>Reference to the associated endpoint policy</tr>
 * <tr><td>properties<td>Map&lt;String,String&gt;<td>Custom properties of the point</tr>
 * <tr><td>authenticationSchemes<td>Set&lt;String&gt;<td>Supported authentication schemes by the point</tr>
 * <tr><td>createdAt<td>Date<td>When the point was created</tr>
 * <tr><td>changedAt<td>Date<td>When the point was changed</tr>
 * <tr><td>createdBy<td>String<td>User id of the point creator</tr>
 * <tr><td>changedBy<td>String<td>User id of the latest point modifier</tr>
 * <tr><td>owner<td>String<td>User id of the point owner</tr>
 * </table>
 * <br>
 *
 */
public class EnforcementPoint implements Serializable {
	
	/**
	 * Kept fixed so serialized points stay readable after compatible changes to this class. Change
	 * it only when old serialized forms are meant to be rejected.
	 */
	private static final long serialVersionUID = -4332632233452288859L;
	
	/**
	 * Strings default to "" and every String setter either rejects null or maps it to "". Through
	 * this API the String getters therefore never return null.
	 */
	private String m_id = "";
	private boolean m_activated = true;
	private String m_description = "";
	private String m_module = "";
	private String m_endpoint = "";
	private String m_endpointPolicyId = "";
	private Map<String, String> m_properties = new HashMap<String, String>();
	private Set<String> m_authenticationSchemes = new HashSet<String>();
	/**
	 * Both dates default to the time this object was constructed, not the time it was stored.
	 */
	private Date m_createdAt = new Date();
	private Date m_changedAt = new Date();
	private String m_createdBy = "";
	private String m_changedBy = "";
	private String m_owner = "";
	
	/**
	 * Leaves the id as "", which validate() rejects, so set an id before saving.
	 */
	public EnforcementPoint() {
	}
	
	/**
	 * Rejects null, like setId; the no-arg constructor needs no check because it keeps "".
	 */
	public EnforcementPoint(String id) {
		if (id == null) throw new IllegalArgumentException("<id> must not be null");
		m_id = id;
	}
	
	/**
	 * 
	 * @return The identifier of the point.
	 * If not set, empty string is returned.
	 * 
	 */
	public String getId() {
		return m_id;
	}

	/**
	 * Sets the identifier of the point.
	 * 
	 * @param id must not be <code>null</code>
	 * @throws IllegalArgumentException if <code>id</code> is <code>null</code>
	 */
	public void setId(String id) {
		if (id == null) throw new IllegalArgumentException("<id> must not be null");
		m_id = id;
	}

	/**
	 * 
	 * @return The custom description of the point.
	 * If not set, empty string is returned.
	 * 
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	 * Sets the custom description of the point.
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		// Null becomes "" here instead of throwing, unlike setId, setModule and setEndpoint.
		m_description = (description == null) ? "" : description;
	}

	/**
	 * 
	 * @return The name of module which implements the point.
	 * If not set, empty string is returned.
	 * 
	 */
	public String getModule() {
		return m_module;
	}

	/**
	 * 
	 * Sets the name of module which implements the point.
	 *  
	 * @param module must not be <code>null</code>
	 * @throws IllegalArgumentException if <code>module</code> is <code>null</code>
	 */
	public void setModule(String module) {
		if (module == null) throw new IllegalArgumentException("<module> must not be null");
		m_module = module;
	}

	/**
	 * 
	 * @return The configured endpoint uri.
	 * If not set, empty string is returned.
	 * 
	 */
	public String getEndpoint() {
		return m_endpoint;
	}

	/**
	 * 
	 * Sets the endpoint uri.<br>
	 * <br>
	 * <strong>Note that the value is not checked for validity.</strong>
	 *  
	 * @param endpoint must not be <code>null</code>
	 * @throws IllegalArgumentException if <code>endpoint</code> is <code>null</code>
	 */
	public void setEndpoint(String endpoint) {
		if (endpoint == null) throw new IllegalArgumentException("<endpoint> must not be null");
		m_endpoint = endpoint;
	}

	/**
	 * 
	 * @return Configured reference to associated endpoint policy.
	 * If not set, empty string is returned.
	 * 
	 */
	public String getEndpointPolicyId() {
		return m_endpointPolicyId;
	}

	/**
	 * 
	 * Sets reference to associated endpoint policy.<br>
	 * <br>
	 * <strong>Note that the value is not checked for validity.</strong>
	 *  
	 * @param endpointPolicyId
	 */
	public void setEndpointPolicyId(String endpointPolicyId) {
		m_endpointPolicyId = (endpointPolicyId == null) ? "" : endpointPolicyId;
	}

	/**
	 * 
	 * @return Whether the point should be activated at runtime or not.
	 */
	public boolean isActivated() {
		return m_activated;
	}

	/**
	 * Sets the runtime activation flag.
	 * 
	 * @param activated 
	 */
	public void setActivated(boolean activated) {
		m_activated = activated;
	}

	/**
	 * 
	 * @return When the point was persisted for the first time.
	 * If not set, the time this object was created is returned.
	 */
	public Date getCreatedAt() {
		return m_createdAt;
	}

	/**
	 * Sets persistence (creation) time.
	 * 
	 * @param createdAt
	 */
	public void setCreatedAt(Date createdAt) {
		// No null check: after setCreatedAt(null), getCreatedAt() returns null. The Date is kept
		// by reference, so mutating it afterwards changes this point.
		m_createdAt = createdAt;
	}

	/**
	 * 
	 * @return When the point was changed for the latest time.
	 * If not set, the time this object was created is returned.
	 */
	public Date getChangedAt() {
		return m_changedAt;
	}

	/**
	 * Sets time of latest change.
	 * 
	 * @param changedAt
	 */
	public void setChangedAt(Date changedAt) {
		// Same as setCreatedAt: null is kept and the Date is stored by reference.
		m_changedAt = changedAt;
	}

	/**
	 * 
	 * @return User id of the entity which persisted the point for the first time.
	 * If not set, empty string is returned.
	 */
	public String getCreatedBy() {
		return m_createdBy;
	}

	/**
	 * Sets id of user of the entity which created the point.
	 * 
	 * @param createdBy
	 */
	public void setCreatedBy(String createdBy) {
		m_createdBy = (createdBy == null) ? "" : createdBy;
	}

	/**
	 * 
	 * @return User id of the entity which changed the point for the latest time.
	 * If not set, empty string is returned.
	 */
	public String getChangedBy() {
		return m_changedBy;
	}

	/**
	 * Sets id of the user which changed the point for the last time.
	 * 
	 * @param changedBy
	 */
	public void setChangedBy(String changedBy) {
		m_changedBy = (changedBy == null) ? "" : changedBy;
	}

	/**
	 * 
	 * @return User id of the entity which owns the point.
	 * If not set, empty string is returned.
	 */
	public String getOwner() {
		return m_owner;
	}

	/**
	 * Sets id of owner.
	 * 
	 * @param owner
	 */
	public void setOwner(String owner) {
		m_owner = (owner == null) ? "" : owner;
	}

	/**
	 * 
	 * @return Map of custom properties.
	 * If not set, empty map is returned. 
	 */
	public Map<String, String> getProperties() {
		// Returns a copy, so edits to it do not reach the point. Use addProperty, removeProperty
		// or setProperties instead.
		return new HashMap<String, String>(m_properties);
	}

	/**
	 * 
	 * Sets a single property.
	 * 
	 * @param key must not be <code>null</code>
	 * @param value
	 * @throws IllegalArgumentException if <code>key</code> is <code>null</code>
	 */
	public void addProperty(String key, String value) {
		if (key == null) throw new IllegalArgumentException("<key> must not be null");
		// The value may be null, and the key then appears in getProperties() mapped to null.
		m_properties.put(key, value);
	}

	/**
	 * 
	 * Removes a single property if present.
	 *  
	 * @param key must not be <code>null</code>
	 * @throws IllegalArgumentException if <code>key</code> is <code>null</code>
	 */
	public void removeProperty(String key) {
		if (key == null) throw new IllegalArgumentException("<key> must not be null");
		m_properties.remove(key);
	}

	/**
	 * Clears all custom defined properties.
	 */
	public void clearProperties() {
		m_properties.clear();
	}

	/**
	 * 
	 * Sets the mapping of custom defined properties. 
	 *  
	 * @param properties
	 */
	public void setProperties(Map<String, String> properties) {
		// Clears before copying, so null leaves the map empty. Passing this point's own
		// getProperties() result is fine because that map is a separate copy.
		m_properties.clear();
		if (properties != null) m_properties.putAll(properties);
	}

	/**
	 * 
	 * @return Set of additional configured authentication schemes.
	 * If not set, empty set is returned. 
	 * 
	 */
	public Set<String> getAuthenticationSchemes() {
		// Returns a copy; edits to it do not change the point's schemes.
		return new HashSet<String>(m_authenticationSchemes);
	}

	/**
	 * 
	 * Adds an additional usable authentication scheme.<br>
	 * <br>
	 * <strong>Note that the value is not checked for validity.</strong>
	 *  
	 * @param scheme
	 */
	public void addAuthenticationScheme(String scheme) {
		// Null and repeated names are accepted, and the set keeps one of each. Names are only
		// checked later, by validate() against the configured scheme names.
		m_authenticationSchemes.add(scheme);
	}

	/**
	 * Removes an authentication scheme from usable ones.
	 * 
	 * @param scheme
	 */
	public void removeAuthenticationScheme(String scheme) {
		m_authenticationSchemes.remove(scheme);
	}

	/**
	 * Clears all usable authentication scheme definitions. 
	 */
	public void clearAuthenticationSchemes() {
		m_authenticationSchemes.clear();
	}

	/**
	 * 
	 * Sets all usable authentication schemes.<br>
	 * <br>
	 * <strong>Note that the values are not checked for validity.</strong>
	 *  
	 * @param authenticationSchemes
	 */
	public void setAuthenticationSchemes(Set<String> authenticationSchemes) {
		// Clears before copying, so null removes all schemes.
		m_authenticationSchemes.clear();
		if (authenticationSchemes != null) m_authenticationSchemes.addAll(authenticationSchemes);
	}

}
