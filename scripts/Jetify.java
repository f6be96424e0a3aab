// Rewrites a library jar compiled against the old support library so that it uses the AndroidX classes
// instead, as Android's jetifier does for such libraries (used for Caldroid, whose calendar is a support
// DialogFragment that the app's AndroidX screens host). Usage: java Jetify.java in.jar out.jar
import java.io.*;
import java.util.*;
import java.util.zip.*;
import jdk.internal.org.objectweb.asm.*;
import jdk.internal.org.objectweb.asm.commons.*;

public class Jetify {
    /**
     * Rename table of slash-separated internal names, searched in order by the remapper below, and
     * the first matching row wins. A row ending in "/" renames a whole package prefix, subpackages
     * included. Any other row renames only that exact class and its nested classes.
     */
    static final String[][] PACKAGES = {
        {"android/support/v4/app/DialogFragment", "androidx/fragment/app/DialogFragment"},
        {"android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"},
        {"android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"},
        {"android/support/v4/app/FragmentTransaction", "androidx/fragment/app/FragmentTransaction"},
        {"android/support/v4/app/FragmentPagerAdapter", "androidx/fragment/app/FragmentPagerAdapter"},
        {"android/support/v4/app/FragmentStatePagerAdapter", "androidx/fragment/app/FragmentStatePagerAdapter"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] p : PACKAGES) {
                    // For example, "android/support/v4/app/Fragment$SavedState" matches the
                    // Fragment row, because the next character is '$', and becomes
                    // "androidx/fragment/app/Fragment$SavedState".
                    // "android/support/v4/app/FragmentManagerImpl" matches no row and stays
                    // unchanged.
                    if (name.startsWith(p[0]) && (p[0].endsWith("/") || name.length() == p[0].length()
                            || name.charAt(p[0].length()) == '$')) {
                        return p[1] + name.substring(p[0].length());
                    }
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // Only class entries are rewritten, and every other entry is copied byte for byte.
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(data);
                    // Flags 0 keep max stack, max locals and stack map frames as read, which is
                    // enough because only names change.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // A new entry carrying only the name lets ZipOutputStream work out size, CRC and
                // compressed size from the rewritten bytes.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
