package com.ca.arcflash.common.modelmanager;

import com.ca.arcflash.ha.model.ProductionServerRoot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXB;

/**
 * The replica repository kept in one XML file: the production servers, by AF GUID.
 */
public class RepositoryUtil {
	private static final Map<String, RepositoryUtil> instances = new HashMap<String, RepositoryUtil>();
	private final File file;

	private RepositoryUtil(String xmlPath) {
		file = new File(xmlPath);
	}

	public static synchronized RepositoryUtil getInstance(String xmlPath) {
		return instances.computeIfAbsent(xmlPath, RepositoryUtil::new);
	}

	/**
	 * The server of afguid, or null when the repository has none.
	 */
	public synchronized ProductionServerRoot getProductionServerRoot(String afguid) {
		for (ProductionServerRoot root : load().getProductionServerRoot()) {
			if (root.getProductionServerAFUID() != null && root.getProductionServerAFUID().equals(afguid)) {
				return root;
			}
		}
		return null;
	}

	/**
	 * Stores the server in place of the one with its AF GUID.
	 */
	public synchronized void saveProductionServerRoot(ProductionServerRoot root) {
		Repository repository = load();
		repository.getProductionServerRoot().removeIf(
				other -> other.getProductionServerAFUID() != null && other.getProductionServerAFUID().equals(root.getProductionServerAFUID()));
		repository.getProductionServerRoot().add(root);
		file.getParentFile().mkdirs();
		JAXB.marshal(repository, file);
	}

	private Repository load() {
		return file.exists() ? JAXB.unmarshal(file, Repository.class) : new Repository();
	}

	/**
	 * The content of the repository file.
	 */
	public static class Repository {
		private List<ProductionServerRoot> productionServerRoot = new ArrayList<ProductionServerRoot>();

		public List<ProductionServerRoot> getProductionServerRoot() {
			return productionServerRoot;
		}

		public void setProductionServerRoot(List<ProductionServerRoot> productionServerRoot) {
			this.productionServerRoot = productionServerRoot;
		}
	}
}
