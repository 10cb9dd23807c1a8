/*
 * Orders enforcement points by a list of bean properties, each read as a string through BeanUtils.
 * Properties are compared in turn until one differs, and the matching direction flag selects
 * ascending (true) or descending.
 */
package org.n52.security.service.enforcement.mgmt;

import java.util.Comparator;

import org.apache.commons.beanutils.BeanUtils;

public class EnforcementPointPropertyComparator implements Comparator<EnforcementPoint> {

	private String[] m_sortByProperties;
	private boolean[] m_sortByDirections;

	public EnforcementPointPropertyComparator(String[] sortByProperties, boolean[] sortDirection) {
		this.m_sortByProperties = sortByProperties == null ? new String[0] : sortByProperties;
		this.m_sortByDirections = sortDirection == null ? new boolean[0] : sortDirection;
	}
	
	public int compare(EnforcementPoint first, EnforcementPoint second) {
		if (first == second) {
			return 0;
		} else {
			for (int i= 0; i< this.m_sortByProperties.length; i++) {
				String propertyName = this.m_sortByProperties[i];
				try {
					String valueA = BeanUtils.getProperty(first, propertyName);
					String valueB = BeanUtils.getProperty(second, propertyName);
					
					if (valueA == valueB) {
						continue;
					}
					
					// Null values sort after non-null ones, and strings compare lexically, so "10"
					// precedes "9".
					int result = valueA == null ? 1 : valueB == null ? -1 : valueA.compareTo(valueB);
					
					if (result == 0) {
						continue;
					} else {
						// A property without a matching direction entry sorts ascending; a
						// descending flag also moves null values to the front.
						return (i >= m_sortByDirections.length || m_sortByDirections[i]) ? result : -result;
					}
				} catch (Exception ex) {
					throw new IllegalStateException("Could not sort by property <" + propertyName + ">",ex);
				}	
			}
			return 0;
		}
	}

}
