/*
 * Host stand-in for Robolectric (not project code): on a device ARouter lists the app's classes
 * through dalvik.system.DexFile; Robolectric has no dex file, so this shadow lists the classes of
 * the class path instead (directories and jars, and the jars a manifest-only jar names).
 */
package host;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexFile.class)
public class ShadowDexFile {
    private static List<String> classNames;

    /**
     * The file name is ignored, so every instance enumerates the same cached list of class-path
     * classes, while DexFile opens the named dex file and lists only the classes in it.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(classNames());
    }

    @Implementation
    protected void close() {
    }

    private static synchronized List<String> classNames() {
        if (classNames == null) {
            Set<String> names = new LinkedHashSet<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                addClasses(new File(entry), names);
            }
            classNames = new ArrayList<>(names);
        }
        return classNames;
    }

    private static void addClasses(File entry, Set<String> names) {
        if (entry.isDirectory()) {
            try (Stream<Path> files = Files.walk(entry.toPath())) {
                files.map(path -> entry.toPath().relativize(path).toString())
                        .filter(name -> name.endsWith(".class"))
                        .forEach(name -> names.add(className(name.replace(File.separatorChar, '/'))));
            } catch (IOException ignored) {
            }
        } else if (entry.isFile()) {
            try (JarFile jar = new JarFile(entry)) {
                for (ZipEntry zipEntry : Collections.list(jar.entries())) {
                    if (zipEntry.getName().endsWith(".class")) names.add(className(zipEntry.getName()));
                }
                String manifestPath = jar.getManifest() == null ? null
                        : jar.getManifest().getMainAttributes().getValue("Class-Path");
                if (manifestPath != null) {
                    for (String url : manifestPath.split(" ")) {
                        if (!url.isEmpty()) addClasses(new File(java.net.URI.create(url)), names);
                    }
                }
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
