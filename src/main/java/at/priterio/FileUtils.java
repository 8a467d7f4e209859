/*
 * Writes Roaster-built class and interface sources into a source tree, with one folder for each
 * package segment, and checks whether a path string can be resolved. classToFile and
 * interfaceToFile do the same steps on different source types.
 */
package at.priterio;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.jboss.forge.roaster.model.source.JavaClassSource;
import org.jboss.forge.roaster.model.source.JavaInterfaceSource;

class FileUtils {
    public static boolean isFilePathValid(String file) {
        File f = new File(file);
        try {
            // Only resolvability is tested, so the path need not exist. False comes only from
            // getCanonicalPath throwing IOException.
            f.getCanonicalPath();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void classToFile(JavaClassSource javaClass, File srcFolder) throws IOException {
        File f = srcFolder;

        // For example, package "at.priterio.generated" gives the folders at/priterio/generated
        // under srcFolder.
        final String[] parts = javaClass.getPackage().split("\\.");
        for(String part :parts)
            f = new File(f, part);

        f = new File(f, javaClass.getName() + ".java");
        Files.createParentDirs(f);
        Files.write(javaClass.toString(), f, Charsets.UTF_8);
    }

    public static void interfaceToFile(JavaInterfaceSource javaInterface, File srcFolder) throws IOException {
        File f = srcFolder;

        final String[] parts = javaInterface.getPackage().split("\\.");
        for (String part : parts)
            f = new File(f, part);

        f = new File(f, javaInterface.getName() + ".java");
        Files.createParentDirs(f);
        Files.write(javaInterface.toString(), f, Charsets.UTF_8);
    }
}
