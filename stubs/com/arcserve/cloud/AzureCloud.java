/*
 * In this stub the calls read and write local folders under the setting cloud.root instead of
 * reaching a remote service, so this code shows nothing of how the library class behaves. The
 * three-argument connect checks the client's key against the subscription's
 * .credentials.properties and returns a session bound to that folder; the two-argument connect
 * finds the subscription that lists the client and then calls it. withResourceGroup sets the group
 * that createVMFromVHD records, which is written as the text "null" if it was never called. Blob,
 * disk and VM calls resolve paths under the subscription folder and keep their values in
 * metadata.properties through store and load, and load gives no values when the file cannot be
 * read.
 */
package com.arcserve.cloud;

import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.exception.CloudException;
import com.arcserve.cloud.model.BlobSnapshot;
import com.arcserve.cloud.model.compute.CloudInstance;
import com.arcserve.cloud.model.compute.CloudInstanceStatus;
import com.arcserve.cloud.model.compute.CloudSecurityGroup;
import com.arcserve.cloud.model.compute.CloudSubnet;
import com.arcserve.cloud.request.CloudBlobSnapshotRequest;
import com.arcserve.cloud.request.CloudCreateDiskRequest;
import com.arcserve.cloud.request.CloudCreateVMRequest;
import com.arcserve.cloud.request.CloudInstanceRequest;
import com.arcserve.cloud.request.CloudSecurityGroupRequest;
import com.arcserve.cloud.request.CloudSubnetRequest;
import com.ca.arcflash.common.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for Microsoft Azure, the cloud provider behind ICloudCompute and ICloudStorage, kept as
 * files under the folder of the setting cloud.root. Subscription s is the folder &lt;root&gt;/s;
 * its .credentials.properties holds the clients that sign in to it (clientID=clientKey). Storage
 * account a is the folder s/storage/a (made by the user), container c its subfolder, made by the
 * first upload; blob b is the folder c/b with its data and metadata.properties, its snapshot i the
 * folder c/b/snapshots/i alike (i is the time it was taken, as Azure names snapshots). Managed disk
 * d is the folder s/disks/d (data, metadata.properties), VM i s/vms/i (metadata.properties: name,
 * resourceGroup, status, sessionGuid, disks...). The user makes subnets (s/subnets/&lt;id or
 * network/subnet&gt;.properties: availabilityZone), security groups (s/securityGroups/&lt;id or
 * resource group/name&gt;.properties: networkId) and the instances of EC2 (s/vms/&lt;id&gt;,
 * availabilityZone, name); an EC2 endpoint is a subscription too, its access keys the clients.
 */
public class AzureCloud implements ICloudCompute, ICloudStorage {
	private static final DateTimeFormatter SNAPSHOT_ID = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'");
	private static final String ENDPOINT = "BlobEndpoint=";
	private static final String METADATA = "metadata.properties";
	private final Path subscription;
	private String resourceGroup;

	private AzureCloud(Path subscription) {
		this.subscription = subscription;
	}

	/**
	 * Signs the client in to the subscription; an unknown client or a wrong key throws "AuthFailure".
	 */
	public static AzureCloud connect(String subscriptionID, String clientID, String clientKey) throws CloudException {
		Path subscription = Paths.get(CommonUtil.getSetting("cloud.root"), String.valueOf(subscriptionID));
		if (subscriptionID == null || subscriptionID.isEmpty() || !Files.isDirectory(subscription)) {
			throw new CloudException("SubscriptionNotFound", "No subscription " + subscriptionID);
		}
		String key = clientID == null ? null : load(subscription.resolve(".credentials.properties")).getProperty(clientID);
		if (key == null || !key.equals(clientKey)) {
			throw new CloudException("AuthFailure", "The client " + clientID + " cannot sign in to " + subscriptionID);
		}
		return new AzureCloud(subscription);
	}

	/**
	 * This session, making its VMs in the resource group.
	 */
	public AzureCloud withResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
		return this;
	}

	/**
	 * Writes the file as the blob name of the container (made when missing) of the storage account of
	 * the connection string, with the metadata; the upload of the engine uses it.
	 */
	public static void putBlob(String connectionString, String container, String name, Path data,
			Map<String, String> metadata) throws IOException {
		String endpoint = Stream.of(String.valueOf(connectionString).split(";")).filter(part -> part.startsWith(ENDPOINT))
				.findFirst().orElseThrow(() -> new IOException("No blob endpoint in the connection string"));
		Path blob = Paths.get(endpoint.substring(ENDPOINT.length()), container, name);
		Files.createDirectories(blob);
		Files.copy(data, blob.resolve("data"), StandardCopyOption.REPLACE_EXISTING);
		store(metadata, blob);
	}

	@Override
	public String getStorageAccountConnectionString(String storageAccount) throws CloudException {
		return "DefaultEndpointsProtocol=file;AccountName=" + storageAccount + ";" + ENDPOINT
				+ getAccount(storageAccount).toAbsolutePath();
	}

	@Override
	public HashMap<String, String> getBlobFileMetadata(CloudBlobSnapshotRequest request) throws Exception {
		return new HashMap<String, String>(describe(getBlob(request, null), request.getSource(), null).getMetadata());
	}

	@Override
	public synchronized BlobSnapshot takeBlobSnapshot(CloudBlobSnapshotRequest request) throws Exception {
		Path blob = getBlob(request, null);
		String id;
		do {
			id = ZonedDateTime.now(ZoneOffset.UTC).format(SNAPSHOT_ID);
		} while (Files.exists(blob.resolve("snapshots").resolve(id)));
		Path snapshot = Files.createDirectories(blob.resolve("snapshots").resolve(id));
		Files.copy(blob.resolve("data"), snapshot.resolve("data"));
		store(request.getMetadata(), snapshot);
		return describe(snapshot, request.getSource(), id);
	}

	@Override
	public SortedSet<BlobSnapshot> listBlobSnapshot(CloudBlobSnapshotRequest request) throws Exception {
		SortedSet<BlobSnapshot> blobs = new TreeSet<BlobSnapshot>();
		for (Path blob : list(getAccount(request.getStorageAccount()).resolve(request.getContainer()))) {
			String name = blob.getFileName().toString();
			if (request.getSource() != null && !request.getSource().equals(name)) {
				continue;
			}
			if (!request.isSnapshot()) {
				blobs.add(describe(blob, name, null));
			}
			for (Path snapshot : request.isSnapshot() ? list(blob.resolve("snapshots")) : List.<Path>of()) {
				blobs.add(describe(snapshot, name, snapshot.getFileName().toString()));
			}
		}
		return blobs;
	}

	@Override
	public void deleteBlobSnapshot(CloudBlobSnapshotRequest request) throws Exception {
		delete(getBlob(request, request.getSnapshotID()));
	}

	@Override
	public boolean revertBlobSnapshot(CloudBlobSnapshotRequest request) throws Exception {
		Path snapshot = getBlob(request, request.getSnapshotID());
		CloudBlobSnapshotRequest target = new CloudBlobSnapshotRequest();
		target.setStorageAccount(request.getStorageAccount());
		target.setContainer(request.getContainer());
		target.setSource(request.getRevertToDest());
		Path blob = getBlob(target, null);
		Files.copy(snapshot.resolve("data"), blob.resolve("data"), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(snapshot.resolve("metadata.properties"), blob.resolve("metadata.properties"),
				StandardCopyOption.REPLACE_EXISTING);
		return true;
	}

	/**
	 * The blob key of the container prefix ("account/container"), or its snapshot versionID.
	 */
	@Override
	public InputStream getObject(String prefix, String key, String versionID) throws CloudComputeException {
		Path blob = subscription.resolve("storage").resolve(prefix).resolve(key);
		Path data = (versionID == null ? blob : blob.resolve("snapshots").resolve(versionID)).resolve("data");
		try {
			return Files.newInputStream(data);
		} catch (IOException e) {
			throw new CloudComputeException("NoSuchKey", "No object " + key + " under " + prefix);
		}
	}

	@Override
	public void putObject(String prefix, String key, Path file) throws IOException {
		Path blob = Files.createDirectories(subscription.resolve("storage").resolve(prefix).resolve(key));
		Files.copy(file, blob.resolve("data"), StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public void disconnect() {
	}

	@Override
	public CloudInstanceStatus getInstanceStatus(CloudInstanceRequest request) throws IOException {
		for (Path vm : list(subscription.resolve("vms"))) {
			Properties values = load(vm.resolve(METADATA));
			if (String.valueOf(request.getInstanceName()).equals(values.getProperty("name"))
					&& String.valueOf(request.getResourceGroup()).equals(values.getProperty("resourceGroup"))) {
				return new CloudInstanceStatus(vm.getFileName().toString(), values.getProperty("status"),
						values.getProperty("sessionGuid"));
			}
		}
		return null;
	}

	@Override
	public CloudInstance getInstance(CloudInstanceRequest request) {
		Properties values = find("vms/" + request.getInstanceId() + "/" + METADATA);
		return values == null ? null : new CloudInstance(values.getProperty("availabilityZone"));
	}

	@Override
	public void startInstance(CloudInstanceRequest request) throws IOException, CloudComputeException {
		Path vm = getVM(request);
		Properties values = load(vm.resolve(METADATA));
		values.setProperty("status", "running");
		store(values, vm);
	}

	@Override
	public void terminateInstance(CloudInstanceRequest request) throws IOException, CloudComputeException {
		Path vm = getVM(request);
		Properties values = load(vm.resolve(METADATA));
		for (String disk : (values.getProperty("osDisk") + "," + values.getProperty("dataDisks")).split(",")) {
			if (request.isDeleteAll() && !disk.isEmpty()) {
				delete(subscription.resolve(disk));
			}
		}
		delete(vm);
	}

	@Override
	public String isDiskExist(String diskName) {
		return find("disks/" + diskName + "/" + METADATA) == null ? null : "disks/" + diskName;
	}

	/**
	 * Copies the VHD (a file URL) into the disk; a VHD larger than the disk's size fails.
	 */
	@Override
	public String createDiskFormVHD(CloudCreateDiskRequest request) throws IOException, CloudComputeException {
		Path vhd = Paths.get(URI.create(request.getVhdURL()));
		if (Files.size(vhd) > ((long) request.getSize() << 30)) {
			throw new CloudComputeException("InvalidDiskSize", "The VHD " + vhd + " is larger than the disk");
		}
		Path disk = Files.createDirectories(subscription.resolve("disks").resolve(request.getName()));
		Files.copy(vhd, disk.resolve("data"), StandardCopyOption.REPLACE_EXISTING);
		store(Map.of("type", request.getDiskType() == 1 ? "os" : "data", "size", String.valueOf(request.getSize())), disk);
		return "disks/" + request.getName();
	}

	/**
	 * Makes the VM, running, from its disks (one an OS disk) on the subnets of its network interfaces.
	 */
	@Override
	public void createVMFromVHD(CloudCreateVMRequest request) throws IOException, CloudComputeException {
		Properties vm = new Properties();
		List<String> dataDisks = new ArrayList<String>();
		for (String disk : request.getDiskIDs()) {
			Properties values = find(disk + "/" + METADATA);
			if (values == null) {
				throw new CloudComputeException("DiskNotFound", "No disk " + disk);
			} else if ("os".equals(values.getProperty("type"))) {
				vm.setProperty("osDisk", disk);
			} else {
				dataDisks.add(disk);
			}
		}
		List<String> nics = new ArrayList<String>();
		for (CloudCreateVMRequest.AzureNetworkInterface nic : request.getNetworkInterfaces()) {
			String subnet = nic.networkName + "/" + nic.subnetName;
			if (find("subnets/" + subnet + ".properties") == null) {
				throw new CloudComputeException("SubnetNotFound", "No subnet " + subnet);
			}
			nics.add(nic.name + " " + subnet + (nic.enableAssignPublicIP ? " public" : ""));
		}
		if (!vm.containsKey("osDisk")) {
			throw new CloudComputeException("OSDiskNotFound", "No OS disk for the VM " + request.getVmName());
		}
		vm.putAll(Map.of("name", String.valueOf(request.getVmName()), "resourceGroup", String.valueOf(resourceGroup),
				"region", String.valueOf(request.getRegion()), "size", String.valueOf(request.getSize()), "sessionGuid",
				String.valueOf(request.getSessionGuid()), "status", "running", "dataDisks", String.join(",", dataDisks),
				"networkInterfaces", String.join(",", nics)));
		store(vm, Files.createDirectories(subscription.resolve("vms").resolve(UUID.randomUUID().toString())));
	}

	@Override
	public CloudSubnet getCloudSubnet(CloudSubnetRequest request) {
		Properties values = find("subnets/" + request.getSubnetId() + ".properties");
		return values == null ? null : new CloudSubnet(values.getProperty("availabilityZone"));
	}

	@Override
	public CloudSecurityGroup getSecurityGroup(CloudSecurityGroupRequest request) {
		Properties values = find("securityGroups/" + (request.getSecurityGroupId() != null ? request.getSecurityGroupId()
				: request.getResourceGroup() + "/" + request.getSecurityGroupName()) + ".properties");
		return values == null ? null : new CloudSecurityGroup(values.getProperty("networkId", ""));
	}

	private Path getVM(CloudInstanceRequest request) throws CloudComputeException {
		if (find("vms/" + request.getInstanceId() + "/" + METADATA) == null) {
			throw new CloudComputeException("VMNotFound", "No VM " + request.getInstanceId());
		}
		return subscription.resolve("vms").resolve(request.getInstanceId());
	}

	/**
	 * The values of the file of the subscription, null when it is missing.
	 */
	private Properties find(String file) {
		return Files.isRegularFile(subscription.resolve(file)) ? load(subscription.resolve(file)) : null;
	}

	private static void delete(Path folder) throws IOException {
		try (Stream<Path> files = Files.walk(folder)) {
			for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				Files.delete(file);
			}
		}
	}

	private Path getAccount(String storageAccount) throws CloudComputeException {
		Path account = subscription.resolve("storage").resolve(String.valueOf(storageAccount));
		if (storageAccount == null || storageAccount.isEmpty() || !Files.isDirectory(account)) {
			throw new CloudComputeException("StorageAccountNotFound", "No storage account " + storageAccount);
		}
		return account;
	}

	/**
	 * The folder of the request's blob, or of its snapshot; it must exist.
	 */
	private Path getBlob(CloudBlobSnapshotRequest request, String snapshotID) throws CloudComputeException {
		Path blob = getAccount(request.getStorageAccount()).resolve(request.getContainer())
				.resolve(String.valueOf(request.getSource()));
		Path folder = snapshotID == null ? blob : blob.resolve("snapshots").resolve(snapshotID);
		if (request.getSource() == null || !Files.isRegularFile(folder.resolve("data"))) {
			throw new CloudComputeException("BlobNotFound", "No blob " + request.getSource()
					+ (snapshotID == null ? "" : " snapshot " + snapshotID) + " in " + request.getContainer());
		}
		return folder;
	}

	private static BlobSnapshot describe(Path folder, String name, String snapshotID) throws IOException {
		Properties values = load(folder.resolve("metadata.properties"));
		Map<String, String> metadata = new HashMap<String, String>();
		values.stringPropertyNames().forEach(key -> metadata.put(key, values.getProperty(key)));
		return new BlobSnapshot(name, snapshotID, folder.resolve("data").toUri().toString(),
				Files.size(folder.resolve("data")), metadata);
	}

	private static List<Path> list(Path folder) throws IOException {
		if (!Files.isDirectory(folder)) {
			return List.of();
		}
		try (Stream<Path> children = Files.list(folder)) {
			return children.filter(Files::isDirectory).collect(Collectors.toList());
		}
	}

	private static Properties load(Path file) {
		Properties values = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			values.load(in);
		} catch (IOException e) {
			// no such file: no values
		}
		return values;
	}

	private static void store(Map<?, ?> metadata, Path folder) throws IOException {
		Properties values = new Properties();
		values.putAll(metadata);
		try (OutputStream out = Files.newOutputStream(folder.resolve(METADATA))) {
			values.store(out, null);
		}
	}

	/**
	 * Signs the client in to the subscription it is a client of (a bucket's account names no
	 * subscription).
	 */
	public static AzureCloud connect(String clientID, String clientKey) throws CloudException {
		try {
			for (Path subscription : list(Paths.get(CommonUtil.getSetting("cloud.root")))) {
				if (clientID != null && load(subscription.resolve(".credentials.properties")).containsKey(clientID)) {
					return connect(subscription.getFileName().toString(), clientID, clientKey);
				}
			}
		} catch (IOException e) {
			throw new CloudException("AuthFailure", e.getMessage());
		}
		throw new CloudException("AuthFailure", "No subscription has the client " + clientID);
	}

	@Override
	public SortedSet<BlobSnapshot> listObjects(String prefix) throws Exception {
		String[] names = String.valueOf(prefix).split("/", 2);
		if (names.length < 2) {
			throw new CloudComputeException("ContainerNotFound", "No container in " + prefix);
		}
		CloudBlobSnapshotRequest request = new CloudBlobSnapshotRequest();
		request.setStorageAccount(names[0]);
		request.setContainer(names[1]);
		return listBlobSnapshot(request);
	}
}
