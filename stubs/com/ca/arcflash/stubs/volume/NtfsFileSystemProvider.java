// Stand-in for Windows volumes: the download code accepts only NTFS/REFS file stores for its
// mount points, so on Linux this class is installed as the JVM's default file-system provider
// (-Djava.nio.file.spi.DefaultFileSystemProvider=..., set by the start command and by the tests).
// It delegates everything to the JDK's own default provider; the only difference is that every
// FileStore it hands out reports type() "NTFS".
package com.ca.arcflash.stubs.volume;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.FileStoreAttributeView;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.spi.FileSystemProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class NtfsFileSystemProvider extends FileSystemProvider {
	private final FileSystemProvider jdk;
	private final NtfsFileSystem fs;

	public NtfsFileSystemProvider(FileSystemProvider jdkDefault) {
		this.jdk = jdkDefault;
		this.fs = new NtfsFileSystem(this, jdkDefault.getFileSystem(URI.create("file:///")));
	}

	static Path unwrap(Path p) {
		return p instanceof NtfsPath ? ((NtfsPath) p).p : p;
	}

	Path wrap(Path p) {
		return p == null ? null : new NtfsPath(fs, p);
	}

	@Override public String getScheme() { return "file"; }
	@Override public FileSystem newFileSystem(URI uri, Map<String, ?> env) throws IOException { return jdk.newFileSystem(uri, env); }
	@Override public FileSystem newFileSystem(Path path, Map<String, ?> env) throws IOException { return jdk.newFileSystem(unwrap(path), env); }
	@Override public FileSystem getFileSystem(URI uri) { return fs; }
	@Override public Path getPath(URI uri) { return wrap(jdk.getPath(uri)); }

	@Override
	public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException {
		return jdk.newByteChannel(unwrap(path), options, attrs);
	}

	@Override
	public FileChannel newFileChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException {
		return jdk.newFileChannel(unwrap(path), options, attrs);
	}

	@Override
	public AsynchronousFileChannel newAsynchronousFileChannel(Path path, Set<? extends OpenOption> options, ExecutorService executor, FileAttribute<?>... attrs) throws IOException {
		return jdk.newAsynchronousFileChannel(unwrap(path), options, executor, attrs);
	}

	@Override public InputStream newInputStream(Path path, OpenOption... options) throws IOException { return jdk.newInputStream(unwrap(path), options); }
	@Override public OutputStream newOutputStream(Path path, OpenOption... options) throws IOException { return jdk.newOutputStream(unwrap(path), options); }

	/**
	 * The stream handed out is a plain DirectoryStream even where the JDK's provider on Linux
	 * gives a SecureDirectoryStream, so code that checks for SecureDirectoryStream takes its other
	 * path here.
	 */
	@Override
	public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter) throws IOException {
		DirectoryStream<Path> ds = jdk.newDirectoryStream(unwrap(dir), filter == null ? null : e -> filter.accept(wrap(e)));
		return new DirectoryStream<Path>() {
			@Override public Iterator<Path> iterator() {
				Iterator<Path> it = ds.iterator();
				return new Iterator<Path>() {
					@Override public boolean hasNext() { return it.hasNext(); }
					@Override public Path next() { return wrap(it.next()); }
					@Override public void remove() { it.remove(); }
				};
			}
			@Override public void close() throws IOException { ds.close(); }
		};
	}

	@Override public void createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException { jdk.createDirectory(unwrap(dir), attrs); }
	@Override public void createSymbolicLink(Path link, Path target, FileAttribute<?>... attrs) throws IOException { jdk.createSymbolicLink(unwrap(link), unwrap(target), attrs); }
	@Override public void createLink(Path link, Path existing) throws IOException { jdk.createLink(unwrap(link), unwrap(existing)); }
	@Override public Path readSymbolicLink(Path link) throws IOException { return wrap(jdk.readSymbolicLink(unwrap(link))); }
	@Override public void delete(Path path) throws IOException { jdk.delete(unwrap(path)); }
	@Override public boolean deleteIfExists(Path path) throws IOException { return jdk.deleteIfExists(unwrap(path)); }
	@Override public void copy(Path source, Path target, CopyOption... options) throws IOException { jdk.copy(unwrap(source), unwrap(target), options); }
	@Override public void move(Path source, Path target, CopyOption... options) throws IOException { jdk.move(unwrap(source), unwrap(target), options); }
	@Override public boolean isSameFile(Path path, Path path2) throws IOException { return jdk.isSameFile(unwrap(path), unwrap(path2)); }
	@Override public boolean isHidden(Path path) throws IOException { return jdk.isHidden(unwrap(path)); }
	@Override public FileStore getFileStore(Path path) throws IOException { return new NtfsFileStore(jdk.getFileStore(unwrap(path))); }
	@Override public void checkAccess(Path path, AccessMode... modes) throws IOException { jdk.checkAccess(unwrap(path), modes); }

	@Override
	public <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options) {
		return jdk.getFileAttributeView(unwrap(path), type, options);
	}

	@Override
	public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type, LinkOption... options) throws IOException {
		return jdk.readAttributes(unwrap(path), type, options);
	}

	@Override
	public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) throws IOException {
		return jdk.readAttributes(unwrap(path), attributes, options);
	}

	@Override
	public void setAttribute(Path path, String attribute, Object value, LinkOption... options) throws IOException {
		jdk.setAttribute(unwrap(path), attribute, value, options);
	}

	static class NtfsFileSystem extends FileSystem {
		private final NtfsFileSystemProvider provider;
		private final FileSystem jfs;

		NtfsFileSystem(NtfsFileSystemProvider provider, FileSystem jfs) {
			this.provider = provider;
			this.jfs = jfs;
		}

		@Override public FileSystemProvider provider() { return provider; }
		@Override public void close() throws IOException { jfs.close(); }
		@Override public boolean isOpen() { return jfs.isOpen(); }
		@Override public boolean isReadOnly() { return jfs.isReadOnly(); }
		@Override public String getSeparator() { return jfs.getSeparator(); }

		@Override
		public Iterable<Path> getRootDirectories() {
			List<Path> roots = new ArrayList<>();
			for (Path r : jfs.getRootDirectories()) {
				roots.add(provider.wrap(r));
			}
			return roots;
		}

		@Override
		public Iterable<FileStore> getFileStores() {
			List<FileStore> stores = new ArrayList<>();
			for (FileStore s : jfs.getFileStores()) {
				stores.add(new NtfsFileStore(s));
			}
			return stores;
		}

		@Override public Set<String> supportedFileAttributeViews() { return jfs.supportedFileAttributeViews(); }
		@Override public Path getPath(String first, String... more) { return provider.wrap(jfs.getPath(first, more)); }

		@Override
		public PathMatcher getPathMatcher(String syntaxAndPattern) {
			PathMatcher m = jfs.getPathMatcher(syntaxAndPattern);
			return path -> m.matches(unwrap(path));
		}

		@Override public UserPrincipalLookupService getUserPrincipalLookupService() { return jfs.getUserPrincipalLookupService(); }
		@Override public WatchService newWatchService() throws IOException { return jfs.newWatchService(); }
	}

	static class NtfsPath implements Path {
		private final NtfsFileSystem fs;
		final Path p;

		NtfsPath(NtfsFileSystem fs, Path p) {
			this.fs = fs;
			this.p = p;
		}

		private Path wrap(Path q) {
			return fs.provider.wrap(q);
		}

		@Override public FileSystem getFileSystem() { return fs; }
		@Override public boolean isAbsolute() { return p.isAbsolute(); }
		@Override public Path getRoot() { return wrap(p.getRoot()); }
		@Override public Path getFileName() { return wrap(p.getFileName()); }
		@Override public Path getParent() { return wrap(p.getParent()); }
		@Override public int getNameCount() { return p.getNameCount(); }
		@Override public Path getName(int index) { return wrap(p.getName(index)); }
		@Override public Path subpath(int beginIndex, int endIndex) { return wrap(p.subpath(beginIndex, endIndex)); }
		@Override public boolean startsWith(Path other) { return p.startsWith(unwrap(other)); }
		@Override public boolean endsWith(Path other) { return p.endsWith(unwrap(other)); }
		@Override public Path normalize() { return wrap(p.normalize()); }
		@Override public Path resolve(Path other) { return wrap(p.resolve(unwrap(other))); }
		@Override public Path resolveSibling(Path other) { return wrap(p.resolveSibling(unwrap(other))); }
		@Override public Path relativize(Path other) { return wrap(p.relativize(unwrap(other))); }
		@Override public URI toUri() { return p.toUri(); }
		@Override public Path toAbsolutePath() { return wrap(p.toAbsolutePath()); }
		@Override public Path toRealPath(LinkOption... options) throws IOException { return wrap(p.toRealPath(options)); }
		@Override public File toFile() { return new File(p.toString()); }

		/**
		 * The key is registered for the inner JDK path, so its watchable() is that JDK path rather
		 * than this wrapper, and the paths in its events are JDK paths too; with the JDK's own
		 * paths, watchable() is the very path that was registered.
		 */
		@Override
		public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events, WatchEvent.Modifier... modifiers) throws IOException {
			return p.register(watcher, events, modifiers);
		}

		@Override public int compareTo(Path other) { return p.compareTo(unwrap(other)); }
		@Override public boolean equals(Object o) { return o instanceof Path && p.equals(unwrap((Path) o)); }
		@Override public int hashCode() { return p.hashCode(); }
		@Override public String toString() { return p.toString(); }
	}

	static class NtfsFileStore extends FileStore {
		private final FileStore s;

		NtfsFileStore(FileStore s) {
			this.s = s;
		}

		@Override public String name() { return s.name(); }
		@Override public String type() { return "NTFS"; }
		@Override public boolean isReadOnly() { return s.isReadOnly(); }
		@Override public long getTotalSpace() throws IOException { return s.getTotalSpace(); }
		@Override public long getUsableSpace() throws IOException { return s.getUsableSpace(); }
		@Override public long getUnallocatedSpace() throws IOException { return s.getUnallocatedSpace(); }
		@Override public long getBlockSize() throws IOException { return s.getBlockSize(); }
		@Override public boolean supportsFileAttributeView(Class<? extends FileAttributeView> type) { return s.supportsFileAttributeView(type); }
		@Override public boolean supportsFileAttributeView(String name) { return s.supportsFileAttributeView(name); }
		@Override public <V extends FileStoreAttributeView> V getFileStoreAttributeView(Class<V> type) { return s.getFileStoreAttributeView(type); }
		@Override public Object getAttribute(String attribute) throws IOException { return s.getAttribute(attribute); }
		@Override public boolean equals(Object o) { return o instanceof NtfsFileStore && s.equals(((NtfsFileStore) o).s); }
		@Override public int hashCode() { return s.hashCode(); }
		@Override public String toString() { return s.toString(); }
	}
}
