package org.n52.security.service.enforcement.mgmt;

import java.util.Iterator;
import java.util.Set;

/**
 * Contract for storing and querying enforcement points. Property names follow the Apache Commons
 * BeanUtils naming of the EnforcementPoint getters, for example "id", "module" or "activated". In
 * AbstractEnforcementPointManagementService, a null or empty property name means no filter. Values
 * there are matched by equals without type conversion, so activated must be queried with a
 * Boolean. The names returned by getModuleNames and getAuthenticationSchemeNames are the only ones
 * validate() in that base class accepts. sortDirection is paired by index with sortByProperties.
 */
public interface EnforcementPointManagementService {

	/**
	 * Returns count of registered enforcement points.
	 * 
	 * @return count
	 */
	public int countEnforcementPoints();

	/**
	 * Returns count of enforcement points which have a specified property value.
	 * 
	 * @param property property to check; valid in the Apache Commons BeanUtils library
	 * @param value match value
	 * @return count
	 */
	public int countEnforcementPointsWithProperty(String property, Object value);

	/**
	 * Returns count of enforcement points which have specified property values.
	 * 
	 * @param properties properties to check; valid in the Apache Commons BeanUtils library
	 * @param values match values; do not use an array shorter than <code>properties</code>
	 * @return count
	 */
	public int countEnforcementPointsWithProperties(String[] properties, Object[] values);

	/**
	 * Tests if an enforcement point with given id exists.
	 * 
	 * @param id identifier to check
	 * @return <code>true</code> if enforcement point with given identifier exists, <code>false</code> otherwise
	 */
	public boolean existsEnforcementPoint(String id);

	/**
	 * Tests if an enforcement point with given property exists.
	 * 
	 * @param property property to check; valid in the Apache Commons BeanUtils library
	 * @param value match value
	 * @return <code>true</code> if enforcement point with given value for specified property exists, <code>false</code> otherwise
	 */
	public boolean existsEnforcementPointWithProperty(String property, Object value);

	/**
	 * Tests if an enforcement point with given properties exists.
	 * 
	 * @param properties properties to check; valid in the Apache Commons BeanUtils library
	 * @param values match values; do not use an array shorter than <code>properties</code>
	 * @return <code>true</code> if enforcement point with given values for specified properties exists, <code>false</code> otherwise
	 */
	public boolean existsEnforcementPointWithProperties(String[] properties, Object[] values);

	/**
	 * Returns enforcement point with specified id.
	 * 
	 * @param id identifier of enforcement point
	 * @return enforcement point
	 */
	public EnforcementPoint getEnforcementPointById(String id);

	/**
	 * Saves an enforcement point.
	 * An existing point is updated with <code>point</code>, otherwise a new one is stored.
	 * 
	 * @param point enforcement point
	 */
	public void saveEnforcementPoint(EnforcementPoint point);

	/**
	 * Deletes an enforcement point by identifier.
	 * 
	 * @param id identifier of enforcement point to delete
	 */
	public void deleteEnforcementPointById(String id);

	/**
	 * Simply gets all enforcement points from storage. No filtering is done.
	 * 
	 * @param first start scrolling at element <code>first</code>
	 * @param max return max. <code>max</code> elements
	 * @param sortByProperties The property names to use for sorting, in sorting order.
	 * Valid properties are in the Apache Commons BeanUtils naming scheme. 
	 * @param sortDirection <code>true</code> for ascending and <code>false</code> for descending sorting.
	 * @return iterator over the enforcement points
	 */
	public Iterator<EnforcementPoint> getEnforcementPoints(int first, int max, String[] sortByProperties, boolean[] sortDirection);

	/**
	 * Gets all enforcement points from storage where property has specified value.
	 * 
	 * @param property filtering property; valid in the Apache Commons BeanUtils library
	 * @param value match value
	 * @param first start scrolling at element <code>first</code>
	 * @param max return max. <code>max</code> elements
	 * @param sortByProperties The property names to use for sorting, in sorting order.
	 * Valid properties are in the Apache Commons BeanUtils naming scheme. 
	 * @param sortDirection <code>true</code> for ascending and <code>false</code> for descending sorting.
	 * @return iterator over the matching enforcement points
	 */
	public Iterator<EnforcementPoint> getEnforcementPointsWithProperty(String property, Object value, int first, int max, String[] sortByProperties, boolean[] sortDirection);

	/**
	 * Gets all enforcement points from storage where properties have specified values.
	 * 
	 * @param properties filtering properties; valid in the Apache Commons BeanUtils library
	 * @param values match values; do not use an array shorter than <code>properties</code>
	 * @param first start scrolling at element <code>first</code>
	 * @param max return max. <code>max</code> elements
	 * @param sortByProperties The property names to use for sorting, in sorting order.
	 * Valid properties are in the Apache Commons BeanUtils naming scheme. 
	 * @param sortDirection <code>true</code> for ascending and <code>false</code> for descending sorting.
	 * @return iterator over the matching enforcement points
	 */
	public Iterator<EnforcementPoint> getEnforcementPointsWithProperties(String[] properties, Object[] values, int first, int max, String[] sortByProperties, boolean[] sortDirection);

	/**
	 * Creates a new instance of an enforcement point.
	 * Make sure to set a valid endpoint value before storing it. 
	 * 
	 * @param id identifier of the new enforcement point
	 * @return enforcement point
	 */
	public EnforcementPoint createEnforcementPoint(String id);

	/**
	 * Returns configured module ids. 
	 * 
	 * @return module names
	 */
	public Set<String> getModuleNames();

	/**
	 * Returns configured authentication schemes ids. 
	 * 
	 * @return authentication scheme names
	 */
	public Set<String> getAuthenticationSchemeNames();

}
