/*
 * Copies a jar entry by entry, running each .class entry through ASM so that class names starting
 * with a listed support-library prefix are rewritten, and copying other entries byte for byte. The
 * anonymous Remapper holds the mapping, and ClassRemapper applies it while ClassReader streams
 * each class into a ClassWriter.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Rewrites the old support library's class names in a jar to their AndroidX names, as Google's
 * jetifier does: java Jetify.java in.jar out.jar (ASM on the class path).
 */
public class Jetify {
    /**
     * Tried top to bottom and the first match wins, so the RecyclerView-family prefixes must stay
     * above the broader v7 widget prefix, which would otherwise send them to appcompat.
     */
    static final String[][] PREFIXES = {
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
        {"android/support/v4/util/", "androidx/collection/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/", "androidx/core/graphics/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] prefix : PREFIXES) {
                    if (name.startsWith(prefix[0])) {
                        // Keeps the rest of the name, so android/support/v4/view/ViewCompat
                        // becomes androidx/core/view/ViewCompat.
                        return prefix[1] + name.substring(prefix[0].length());
                    }
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // With flags 0 here and in accept, frames and max sizes are copied rather than
                    // recomputed, which works because only names change.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // Only the name is carried over, so the entry keeps its old path even when the
                // class inside it is renamed.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
