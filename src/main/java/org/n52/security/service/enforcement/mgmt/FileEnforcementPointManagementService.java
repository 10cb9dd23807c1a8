/*
 * Keeps all enforcement points in one serialized TreeMap keyed by id. The whole file is read for
 * every operation and rewritten whole on every change. Queries load the map, filter it with
 * accept(), optionally sort, then cut out a page. Saves validate before loading, so a refused
 * point never reaches the file. The public file operations are synchronized on the instance, so a
 * load-modify-store in save or delete is not interleaved with another call on the same instance.
 */
package org.n52.security.service.enforcement.mgmt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Keeps enforcement points by id in one file, written with Java serialization. Every call reads
 * the file anew, so the points handed out are copies, and save and delete write it back.
 */
public class FileEnforcementPointManagementService extends AbstractEnforcementPointManagementService {

	private File m_storageFile;

	/**
	 * Names the file the points are kept in. A file that does not exist yet holds no points.
	 * 
	 * @param storageFile the storage file
	 */
	public void setStorageFile(File storageFile) {
		m_storageFile = storageFile;
	}

	/**
	 * @return the number of points that accept() passes
	 */
	public synchronized int countEnforcementPointsWithProperties(String[] properties, Object[] values) {
		return select(properties, values).size();
	}

	/**
	 * Returns the accepted points, sorted when sort properties are given, from <code>first</code>
	 * on and at most <code>max</code> of them; a negative <code>first</code> or <code>max</code>
	 * means from the start or no limit.
	 */
	public synchronized Iterator<EnforcementPoint> getEnforcementPointsWithProperties(String[] properties, Object[] values, int first, int max, String[] sortByProperties, boolean[] sortDirection) {
		// TreeMap values come in id order, and Collections.sort is stable. Unsorted results, and
		// ties under a sort, therefore keep ascending id order.
		List<EnforcementPoint> points = select(properties, values);
		if (sortByProperties != null && sortByProperties.length > 0) {
			Collections.sort(points, new EnforcementPointPropertyComparator(sortByProperties, sortDirection));
		}
		// The start is clamped into 0..size. first=-1 starts at 0, and a first past the end gives
		// an empty page instead of an exception.
		int from = Math.min(Math.max(first, 0), points.size());
		// For 4 points with first=1 and max=2, from is 1 and to is 3, giving the second and third
		// points. max=0 gives an empty page.
		int to = (max < 0) ? points.size() : Math.min(from + max, points.size());
		return points.subList(from, to).iterator();
	}

	/**
	 * @return a copy of the point, or <code>null</code> when there is none
	 */
	public synchronized EnforcementPoint getEnforcementPointById(String id) {
		return load().get(id);
	}

	/**
	 * Validates the point, then inserts it or replaces the one with its id.
	 */
	public synchronized void saveEnforcementPoint(EnforcementPoint point) {
		validate(point);
		TreeMap<String, EnforcementPoint> points = load();
		// put replaces any entry with the same id, so one method serves both insert and update.
		points.put(point.getId(), point);
		store(points);
	}

	/**
	 * Removes the point with that id when it is there.
	 */
	public synchronized void deleteEnforcementPointById(String id) {
		TreeMap<String, EnforcementPoint> points = load();
		// The file is rewritten only when something was removed. Deleting an unknown id leaves the
		// file untouched.
		if (points.remove(id) != null) store(points);
	}

	/**
	 * @return a new, unsaved point with that id
	 */
	public EnforcementPoint createEnforcementPoint(String id) {
		// Nothing is stored here, so this needs no lock.
		return new EnforcementPoint(id);
	}

	private List<EnforcementPoint> select(String[] properties, Object[] values) {
		List<EnforcementPoint> selected = new ArrayList<EnforcementPoint>();
		for (EnforcementPoint ep : load().values()) {
			if (accept(ep, properties, values)) selected.add(ep);
		}
		return selected;
	}

	@SuppressWarnings("unchecked")
	private TreeMap<String, EnforcementPoint> load() {
		// A missing file reads as an empty map, and the first save creates the file.
		if (! m_storageFile.exists()) return new TreeMap<String, EnforcementPoint>();
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(m_storageFile));
			try {
				return (TreeMap<String, EnforcementPoint>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Read, deserialization and cast failures all surface as an unchecked exception that
			// names the file.
			throw new IllegalStateException("Cannot read enforcement points from <" + m_storageFile + ">", e);
		}
	}

	private void store(TreeMap<String, EnforcementPoint> points) {
		// The absolute path guarantees a parent for a bare relative name. Creating the folders
		// first lets a storage file sit in a folder that does not exist yet.
		m_storageFile.getAbsoluteFile().getParentFile().mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_storageFile));
			try {
				out.writeObject(points);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write enforcement points to <" + m_storageFile + ">", e);
		}
	}

}
